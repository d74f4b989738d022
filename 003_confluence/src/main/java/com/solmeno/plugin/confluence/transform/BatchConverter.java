/*
 * Converts a page's or blog post's diagram attachments into new diagram attachments in one
 * transaction, then rewrites the body and comments to reference them. handle first loops over the
 * attachment ids held in pageObject. For each one it derives a target name, skips it if a
 * converted attachment or macro already exists, and otherwise transforms the data, creates the new
 * attachment pair and records a TransformedAttachment. A second phase runs only if something was
 * created. It parses the latest body and comments, inserts a solmeno macro after each matching
 * source macro, and saves new versions. Outcomes are written into conversionState, the static log
 * handler and the three maps passed to the constructor.
 */
package com.solmeno.plugin.confluence.transform;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.labels.Labelable;
import com.atlassian.confluence.labels.Namespace;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.CommentManager;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.core.bean.EntityObject;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.solmeno.plugin.confluence.diagram.ConfluenceDiagramManager;
import com.solmeno.plugin.confluence.diagram.DiagramConversionStatusInfo;
import com.solmeno.plugin.confluence.diagram.SolmenoAttachmentManager;
import com.solmeno.plugin.confluence.diagram.SolmenoPageManager;
import com.solmeno.plugin.confluence.util.BatchConversionState;
import com.solmeno.plugin.confluence.util.BatchStartPageObject;
import com.solmeno.plugin.confluence.util.ConversionStatus;
import com.solmeno.plugin.confluence.util.FormatHelper;
import com.solmeno.transform.TransformerOptions;
import com.solmeno.transform.TransformerService;
import com.solmeno.transform.batchConverter.BatchConverterContext;
import com.solmeno.transform.batchConverter.BatchConverterData;
import com.solmeno.transform.batchConverter.BatchConverterLogHandler;
import com.solmeno.transform.util.mime.MimeType;
import com.solmeno.transform.utils.BatchMessageSummaryFormat;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts the Lucidchart (on-prem or cloud) and draw.io attachments of one page or blog post into
 * Solmeno diagrams. It then inserts a Solmeno macro after each original macro in the body and the
 * comments. Results go into the shared state, the log handler and the three maps passed in.
 */
public class BatchConverter {

    private static final Logger log = LoggerFactory.getLogger(BatchConverter.class);
    /**
     * Both media-type prefixes are compared with startsWith after trim, so a type carrying extra
     * parameters still matches. An attachment matching neither prefix is handled as the
     * LUCIDCHART_CLOUD kind.
     */
    private static final String APPLICATION_VND_LUCID_CONFLUENCE_ONPREM =  "application/vnd.lucid.confluence-onprem";
    private static final String APPLICATION_VND_JGRAPH_MXFILE =  "application/vnd.jgraph.mxfile";

    /**
     * These three values become TransformedAttachment.source and pick the macro selector in phase
     * two. LUCIDCHART_CLOUD is also the default branch of that switch.
     */
    public static final String LUCIDCHART_ONPREM = "lucid-onprem";
    public static final String LUCIDCHART_CLOUD = "lucid-connector";
    public static final String DRAWIO = "drawio";
    /**
     * PAGE and BLOGPOST are the content-type words written into batch data and log messages,
     * chosen by whether the container resolved to a page.
     */
    public static final String PAGE = "Page";
    public static final String BLOGPOST = "BlogPost";

    /**
     * Used for the timestamp values stored in lastConvertedDates. HH is hour-of-day (0–23), and it
     * is combined here with the a marker for AM/PM.
     */
    public  static final String DATE_TIME_PATTERN = "MMM dd, yyyy, HH:mm:ss a";
    /**
     * The %s is filled with a Pattern.quote'd target name, and group 1 captures the whole macro.
     * The name parameter must come before pagePin. Without DOTALL, '.' does not cross line breaks,
     * so the macro has to sit on one line of the stored body to be found.
     */
    private static final String SOLMENO_MACRO_PATTERN = "(<ac:structured-macro.*?ac:name=\"solmeno\" ac:schema-version=\"1\".*?><ac:parameter ac:name=\"name\">%s</ac:parameter>.*?<ac:parameter ac:name=\"pagePin\">.*?</ac:parameter>.*?</ac:structured-macro>)";

    private final TransactionTemplate transactionTemplate;
    private final BatchStartPageObject pageObject;
    private final SolmenoAttachmentManager solmenoAttachmentManager;
    private final SolmenoPageManager solmenoPageManager;
    private final CommentManager commentManager;
    private final ConfluenceDiagramManager diagramManager;
    private final TransformerService transformerService;
    private final LabelManager labelManager;
    private final FormatHelper formatHelper;
    /**
     * Receives per-attachment success, skip and failure counts, user-facing messages, a PARTIAL
     * state on errors, and the collected conversion logs.
     */
    private final BatchConversionState conversionState;
    /**
     * Carries the BatchConverterData used by the transformer. After the loop it also holds the
     * title and type of the last container that was processed.
     */
    private final TransformerOptions options;
    /**
     * Keyed by space key, with every personal space folded under the single key
     * "solmeno-personal-spaces". The values are the ids of the left attachment of each converted
     * pair. The map is written in place.
     */
    private final Map<String, List<Long>> transformedIdsMap;
    /**
     * Maps a space key to the time, formatted with DATE_TIME_PATTERN, at which an attachment in
     * that space was last handled. A later entry for the same space overwrites an earlier one.
     */
    private final Map<String, String> lastConvertedDates;
    /**
     * Maps a source attachment id to its space key and a flag. The flag is true after a normal
     * pass, including skips, and false after any failure.
     */
    private final Map<Long, DiagramConversionStatusInfo> isDiagramConvertedMap;

    /**
     * Both phases run inside one transactionTemplate.execute call. The callback returns a
     * phase-two exception as its result rather than throwing it. handle ignores the value returned
     * by execute, so no exception from phase two reaches its caller.
     */
    public void handle() {
        transactionTemplate.execute(new TransactionCallback() {
            @Override
            public Object doInTransaction() {

                List<TransformedAttachment> transformedAttachments = new ArrayList<>();

                // countOfDiagrams is compared with totalDiagramsInPage after the loop. Only when
                // they are equal is the "all diagrams converted" summary logged.
                int countOfDiagrams = 0;
                int totalDiagramsInPage = pageObject.diagramIds.size();

                DateTimeFormatter formatter = DateTimeFormatter.ofPattern(DATE_TIME_PATTERN);
                // Sets the static batch flag before any transform runs. It is set again for each
                // attachment that has a container.
                BatchConverterContext.setBatchConverterData(true);
                for (Long attachmentId : pageObject.diagramIds) {
                    // A missing or deleted attachment is counted and reported as a success. No
                    // message or map entry is written for it.
                    Attachment attachment = solmenoAttachmentManager.getAttachmentOldWay(attachmentId);

                    if (attachment == null || attachment.getContentStatus().equals("deleted")) {
                        conversionState.reportSuccess();
                        countOfDiagrams++;
                        continue;
                    }

                    // At most one of these flags is true for a given media type. When both are
                    // false, later branches treat the attachment as the cloud kind.
                    boolean isLucidOnPrem = attachment.getMediaType().trim().startsWith(APPLICATION_VND_LUCID_CONFLUENCE_ONPREM);
                    boolean isDrawIo = attachment.getMediaType().trim().startsWith(APPLICATION_VND_JGRAPH_MXFILE);
                    
                    Page targetPage = null;
                    BlogPost targetBlogPost = null;
                    
                    try {
                        String originalFilename = attachment.getFileName();
                        String filename;
                        
                        // A drawio attachment named like "~diagram.tmp" is skipped outright. Its
                        // continue bypasses the counter, both maps and the timestamp at the end of
                        // the loop. A page holding such a draft therefore never satisfies the
                        // count check at the end.
                        if ( isDrawIo ) {
                            if ( StringUtils.startsWith(originalFilename,"~") 
                                    && StringUtils.endsWithIgnoreCase(originalFilename,".tmp") ) {
                                log.debug("Ignoring drawio draft: {}", originalFilename);
                                continue;
                            }
                            log.debug("Trying to convert drawio-diagram: {}",originalFilename);
                        }
                        
                        // Derives the target name. An on-prem file "Flow - 42" becomes "Flow (from
                        // Lucidchart)". With "A - B - C" only the last " - " is cut, giving "A - B
                        // (from Lucidchart)". A drawio file "net" becomes "net (from Draw.io)",
                        // and any other file just gets " (from Lucidchart)" appended.
                        if ( isLucidOnPrem &&  StringUtils.contains(originalFilename," - ") ) {
                            filename = StringUtils.substringBeforeLast(originalFilename, " - ") + " (from Lucidchart)";
                        } else if ( isDrawIo ) {
                            filename = originalFilename + " (from Draw.io)";
                        } else {
                            filename = originalFilename + " (from Lucidchart)";
                        }

                        // The replaced name is what the existing-attachment lookup, the macro
                        // pattern, diagram creation and the inserted macro all use. For example,
                        // "50% Bob's" becomes "50_percent_ Bob_singleQuote_s (from Lucidchart)".
                        filename = filename.replace("%", "_percent_");
                        filename = filename.replace("'", "_singleQuote_");

                        // Without a container the attachment is reported as skipped ("Not in
                        // page"). It is still counted, because countOfDiagrams is incremented
                        // before this check.
                        ContentEntityObject ceo = attachment.getContainer();
                        countOfDiagrams++;
                        if (ceo != null) {
                            // The latest version is used, so the title and body read here reflect
                            // the current content rather than the version the attachment was
                            // fetched from.
                            if (ceo.getTypeEnum().equals(ContentTypeEnum.BLOG)) {
                                targetBlogPost = (BlogPost)ceo.getLatestVersion();
                            } else {
                                targetPage = (Page)ceo.getLatestVersion();
                            }

                            // Fills the shared batch data with this attachment's name, its
                            // container's title and type, and the space title before the transform
                            // runs. The data is then stored back on options.
                            BatchConverterData batchConverterData  = options.getBatchConverterData();
                            batchConverterData.setDiagramName(originalFilename);
                            batchConverterData.setContentTypeName(targetPage != null ? targetPage.getTitle() : targetBlogPost.getTitle());
                            batchConverterData.setContentType(targetPage != null ? PAGE : BLOGPOST);
                            batchConverterData.setBatchConversion(true);
                            batchConverterData.setSpaceName(attachment.getSpace().getDisplayTitle());
                            options.setBatchConverterData(batchConverterData);
                            BatchConverterContext.setBatchConverterData(true);
                            
                            // The body is read once and reused for both the existing-macro check
                            // and the lookup of the original macro's width and height.
                            String pageOrBlogPostContent = targetPage != null ?
                                    (targetPage.getBodyAsString()) : (targetBlogPost.getBodyAsString());
                            String displayTitle = attachment.getDisplayTitle();
                            // If a Solmeno attachment with the derived name already exists, nothing
                            // is converted. Its id is still recorded in transformedIdsMap, once
                            // only.
                            Attachment convertedAttachment = solmenoAttachmentManager.getAttachmentOldWay(ceo, filename);

                            // The id is what phase two searches for in macros. On-prem uses the
                            // attachment id as text and drawio uses the original filename. Cloud
                            // uses the last 36 characters of the display title; a title shorter
                            // than 36 makes substring throw, and that lands in the outer catch as
                            // a failure.
                            String id;
                            if (isLucidOnPrem) {
                                id = "" + attachment.getId();
                            }
                            else if ( isDrawIo  ) {
                                id = originalFilename;
                            }
                            else { //Cloud
                                id = displayTitle.substring(displayTitle.length() - 36);
                            }
                            if (convertedAttachment == null) {
                                // Pattern.quote makes characters such as '.' or '(' in the name
                                // match literally. If a Solmeno macro for this name is already in
                                // the body, the diagram is skipped.
                                Pattern solmenoMacroPattern =  Pattern.compile(String.format(SOLMENO_MACRO_PATTERN, Pattern.quote(filename)));
                                Matcher solmenoMatcher = solmenoMacroPattern.matcher(pageOrBlogPostContent);
                                boolean solmenoPatternMatched = solmenoMatcher.find();
                                if(!solmenoPatternMatched) {
                                    // Reads the source attachment's data, which is then converted
                                    // to SOLMENO_JSON in baos. The input format is chosen by the
                                    // drawio flag.
                                    InputStream stream = solmenoAttachmentManager.getAttachmentDataOldWay(attachment);

                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    try {
                                        if ( isDrawIo ) {
                                            transformerService.transform(stream, MimeType.APPLICATION_DRAWIO, baos, MimeType.SOLMENO_JSON, options);
                                        }
                                        else {
                                            transformerService.transform(stream, MimeType.APPLICATION_LUCIDCHART, baos, MimeType.SOLMENO_JSON, options);
                                        }
                                    } catch (Exception e) {
                                        if(conversionState != null) {
                                            conversionState.setConversionState(ConversionStatus.PARTIAL);
                                        }
                                        conversionState.addMessage(String.format("%s: %s.", attachment.getFileName(), formatHelper.getText("com.solmeno.confluence.batch.failed")));
                                        addConversionLogs(BatchMessageSummaryFormat.TRANSFORM_EXCEPTION_CONVERSION_FAILED.format(new Object[] {e.getMessage(), attachment.getFileName(), targetPage != null ? PAGE : BLOGPOST, targetPage != null ? targetPage.getTitle() : targetBlogPost.getTitle(), attachment.getSpace().getDisplayTitle()}));
                                        addReportLogs(BatchMessageSummaryFormat.TRANSFORM_EXCEPTION_CONVERSION_FAILED.format(new Object[] {e, attachment.getFileName(), targetPage != null ? PAGE : BLOGPOST, targetPage != null ? targetPage.getTitle() : targetBlogPost.getTitle(), attachment.getSpace().getDisplayTitle()}));
                                        conversionState.reportFailed();
                                        lastConvertedDates.put(attachment.getSpaceKey(), LocalDateTime.now().format(formatter));
                                        isDiagramConvertedMap.put(attachment.getId(), new DiagramConversionStatusInfo(attachment.getSpaceKey(), false));

                                        String errorMsg = String.format("Error occurred in converting attachment named '%s' on Space:Page '%s'", attachment.getFileName(),
                                                (targetPage == null && targetBlogPost == null) ? "?" : (targetPage != null ?
                                                        (targetPage.getSpace().getName() + ":" + targetPage.getTitle()) :
                                                        (targetBlogPost.getSpace().getName() + ":" + targetBlogPost.getTitle())))
                                                + e;
                                        log.error(errorMsg);

                                        e.printStackTrace();
                                        logExceptionStacktrace(e);
                                        continue;
                                    }
                                    // The converted JSON bytes become the data stream for the new
                                    // diagram attachment.
                                    byte[] bytes = baos.toByteArray();

                                    InputStream is = new ByteArrayInputStream(bytes);
                                                                        
                                    // Only a "lucidchart" macro whose lcId equals this id, with
                                    // width and height written after it, supplies the preview
                                    // size. For example, width 640 and height 480 give a 640×480
                                    // image. When nothing matches, the 400×300 defaults below are
                                    // used.
                                    Pattern originalMacroSizesPattern = Pattern.compile("<ac:structured-macro.*?ac:name=\"lucidchart\" ac:schema-version=\"1\".*?><ac:parameter ac:name=\"lcId\">" +
                                            Pattern.quote(id) + "</ac:parameter>.*?<ac:parameter ac:name=\"width\">(\\d+)</ac:parameter>.*?<ac:parameter ac:name=\"height\">(\\d+)</ac:parameter>.*?</ac:structured-macro>");
                                    Matcher sizeMatcher = originalMacroSizesPattern.matcher(pageOrBlogPostContent);
                                    boolean sizePatternMatched = sizeMatcher.find();
                                    int previewWidth = 400;
                                    int previewHeight = 300;
                                    if ( sizePatternMatched ) {
                                        previewWidth = Integer.parseInt(sizeMatcher.group(1));
                                        previewHeight = Integer.parseInt(sizeMatcher.group(2));
                                    }
                                    log.debug("Generating preview image with sizes w/h: {} / {}", previewWidth, previewHeight);
                                    // The preview is a blank ARGB image of the chosen size,
                                    // encoded as PNG in memory. Its byte length is passed to
                                    // create together with the stream.
                                    BufferedImage image = new BufferedImage(previewWidth, previewHeight, BufferedImage.TYPE_INT_ARGB);
                                    Graphics2D graphics = image.createGraphics();
                                    graphics.setBackground(Color.white);

                                    ByteArrayOutputStream previewBaos = new ByteArrayOutputStream();
                                    ImageIO.write( image, "png", previewBaos );
                                    byte [] imageBytes = previewBaos.toByteArray();
                                    InputStream imageStream = new ByteArrayInputStream(imageBytes);

                                    // validate runs before create with the same container and
                                    // name. If it throws, the outer catch records the attachment
                                    // as failed and nothing is created.
                                    diagramManager.validate(ceo, filename);
                                    // create returns a pair of new attachments from the JSON
                                    // stream and the PNG stream. The left one is the one whose id
                                    // and space are recorded below.
                                    Pair<Attachment, Attachment> diagramAttachments = diagramManager.create(ceo,
                                            filename, is, imageStream, imageBytes.length, "image/png");

                                    // Both new attachments get the source attachment's last
                                    // modifier as creator and last modifier, instead of the user
                                    // running the batch.
                                    ConfluenceUser originalAttachmentModifier = attachment.getLastModifier();
                                    diagramAttachments.getRight().setCreator(originalAttachmentModifier);
                                    diagramAttachments.getRight().setLastModifier(originalAttachmentModifier);
                                    diagramAttachments.getLeft().setCreator(originalAttachmentModifier);
                                    diagramAttachments.getLeft().setLastModifier(originalAttachmentModifier);

                                    // Both new attachments receive the same global label,
                                    // DRAWIO_CONVERTED or LUCIDCHART_CONVERTED depending on the
                                    // source type.
                                    Label label = isDrawIo ? new Label("DRAWIO_CONVERTED",Namespace.GLOBAL) : new Label("LUCIDCHART_CONVERTED",Namespace.GLOBAL);
                                    labelManager.addLabel((Labelable) diagramAttachments.getRight(), label);
                                    labelManager.addLabel((Labelable) diagramAttachments.getLeft(), label);
                                    
                                    // The later assignments win: drawio overrides on-prem, and
                                    // on-prem overrides the cloud default.
                                    String source = LUCIDCHART_CLOUD;
                                    source =  isLucidOnPrem ? LUCIDCHART_ONPREM : source; 
                                    source =  isDrawIo ? DRAWIO : source;
                                    
                                    
                                    // Only successful conversions are queued for phase two.
                                    // originalFilename is set for drawio only, because only the
                                    // drawio selectors read it.
                                    TransformedAttachment ta = TransformedAttachment.builder()
                                            .id(id)
                                            .filename(filename)
                                            .originalFilename( isDrawIo ? originalFilename : null)
                                            .source(source)
                                            .build();
                                    transformedAttachments.add(ta);
                                    conversionState.addMessage(String.format("%s: %s %s.", ceo.getDisplayTitle(), attachment.getFileName(), formatHelper.getText("com.solmeno.confluence.common.title.success")));
                                    conversionState.reportSuccess();

                                    // The left attachment's id is appended to its space's list,
                                    // creating the list on first use. This path has no duplicate
                                    // check, unlike the existing-conversion branch.
                                    String spaceKey = diagramAttachments.getLeft().getSpace().isPersonal() ? "solmeno-personal-spaces" : diagramAttachments.getLeft().getSpaceKey();
                                    List<Long> list = transformedIdsMap.get(spaceKey);
                                    list = (list != null) ?list : new ArrayList<>();
                                    list.add(diagramAttachments.getLeft().getId());
                                    transformedIdsMap.put(spaceKey, list);
                                }
                                else {
                                    // A solmeno macro with this name is already in the body, so no
                                    // attachment is created, and the diagram is counted as
                                    // skipped.
                                    conversionState.addMessage(String.format("%s: %s %s (Solmeno Macro exists).", ceo.getDisplayTitle(), attachment.getFileName(), formatHelper.getText("com.solmeno.confluence.batch.skipped")));
                                    addConversionAndReportLogs(BatchMessageSummaryFormat.SKIP_SOLMENO_MACRO_EXISTS.format(new Object[] { attachment.getFileName(), targetPage != null ? PAGE : BLOGPOST, ceo.getDisplayTitle(), attachment.getSpace().getDisplayTitle() }));
                                    conversionState.reportSkipped();
                                }
                            } else {
                                // The existing converted attachment's id is added under its space
                                // key, or the personal-spaces key, only if that list does not
                                // already contain it. The diagram is then counted as skipped.
                                String spaceKey = convertedAttachment.getSpace().isPersonal() ? "solmeno-personal-spaces" : convertedAttachment.getSpaceKey();
                                List<Long> list = transformedIdsMap.get(spaceKey);
                                list = (list != null) ?list : new ArrayList<>();
                                if (!list.contains(convertedAttachment.getId())) {
                                    list.add(convertedAttachment.getId());
                                    transformedIdsMap.put(spaceKey, list);
                                }
                                conversionState.addMessage(String.format("%s: %s %s (Conversion exists).", ceo.getDisplayTitle(), attachment.getFileName(), formatHelper.getText("com.solmeno.confluence.batch.skipped")));
                                addConversionAndReportLogs(BatchMessageSummaryFormat.SOLMENO_DIAGRAM_EXISTS.format(new Object[] { attachment.getFileName(), targetPage != null ? PAGE : BLOGPOST, ceo.getDisplayTitle(), attachment.getSpace().getDisplayTitle() }));
                                conversionState.reportSkipped();
                            }
                        } else {
                            conversionState.addMessage(String.format("%s: %s (Not in page).", attachment.getFileName(), formatHelper.getText("com.solmeno.confluence.batch.skipped")));
                            addConversionAndReportLogs(BatchMessageSummaryFormat.DIAGRAM_NOT_FOUND.format(new Object[] { attachment.getFileName() }));
                            conversionState.reportSkipped();
                        }

                        // Reached after a conversion, any skip, or the no-container case. All of
                        // them mark the attachment with status true.
                        lastConvertedDates.put(attachment.getSpaceKey(), LocalDateTime.now().format(formatter));
                        isDiagramConvertedMap.put(attachment.getId(), new DiagramConversionStatusInfo(attachment.getSpaceKey(), true));
                    } catch (Exception e) {
                        // Any other exception for this attachment, including failures in validate,
                        // create or labelling, is recorded as a failure with status false. The
                        // loop then moves on to the next id.
                        if(conversionState != null) {
                            conversionState.setConversionState(ConversionStatus.PARTIAL);
                        }
                        lastConvertedDates.put(attachment.getSpaceKey(), LocalDateTime.now().format(formatter));
                        isDiagramConvertedMap.put(attachment.getId(), new DiagramConversionStatusInfo(attachment.getSpaceKey(), false));
                        conversionState.addMessage(String.format("%s: %s.", attachment.getFileName(), formatHelper.getText("com.solmeno.confluence.batch.failed")));
                        addConversionLogs(BatchMessageSummaryFormat.JOB_EXCEPTION_CONVERSION_FAILED.format(new Object[] {e.getMessage(), attachment.getFileName(), targetPage != null ? PAGE : BLOGPOST, targetPage != null ? targetPage.getTitle() : targetBlogPost.getTitle(), attachment.getSpace().getDisplayTitle()}));
                        addReportLogs(BatchMessageSummaryFormat.JOB_EXCEPTION_CONVERSION_FAILED.format(new Object[] {e, attachment.getFileName(), targetPage != null ? PAGE : BLOGPOST, targetPage != null ? targetPage.getTitle() : targetBlogPost.getTitle(), attachment.getSpace().getDisplayTitle()}));
                        conversionState.reportFailed();

                        String errorMsg = String.format("Error occurred in conversion job for attachment named '%s' on Space:Page '%s'", attachment.getFileName(),
                                (targetPage == null && targetBlogPost == null) ? "?" : (targetPage != null ?
                                        (targetPage.getSpace().getName() + ":" + targetPage.getTitle()) :
                                        (targetBlogPost.getSpace().getName() + ":" + targetBlogPost.getTitle())))
                                + e;
                        log.error(errorMsg);
                        e.printStackTrace();
                        logExceptionStacktrace(e);
                    }
                    // Runs after both the normal path and the outer catch. It is not reached after
                    // the draft or transform-failure continue statements.
                    lastConvertedDates.put(attachment.getSpaceKey(), LocalDateTime.now().format(formatter));
                }
                // Requires every listed id to have been counted, and the batch data to hold a
                // content type and title. The summary names the last container that was processed.
                if (countOfDiagrams == totalDiagramsInPage && options.getBatchConverterData().getContentType() != null
                        && options.getBatchConverterData().getContentTypeName() != null) {
                    addConversionAndReportLogs(BatchMessageSummaryFormat.ALL_DIAGRAM_CONVERTED.format(new Object[] { options.getBatchConverterData().getContentType(), options.getBatchConverterData().getContentTypeName() }));
                }
                // Copies every conversion message collected on options into conversionState.
                conversionState.setConversionLogs(options.getAllConversionMessages());

                try {
                    // The body and comments are rewritten only when at least one new Solmeno
                    // diagram was created in this run.
                    if (!transformedAttachments.isEmpty()) {

                        // The container is reloaded by pageObject.pageId, so phase two edits the
                        // content the batch was started for.
                        ContentEntityObject ceo = solmenoPageManager.getByIdOldWay(pageObject.pageId);

                        BlogPost blogPostVersion = null, oldBlogPostVersion = null;
                        Page pageVersion = null, oldPageVersion = null;
                        List<Comment> commentVersions = null, oldCommentVersions = null;

                        // For both a blog post and a page, the latest version and its comments are
                        // loaded and cloned. The clones keep the pre-edit state and are passed to
                        // each save as the old version.
                        if(ceo.getTypeEnum().equals(ContentTypeEnum.BLOG)){
                            blogPostVersion = (BlogPost)ceo.getLatestVersion();
                            oldBlogPostVersion = (BlogPost)blogPostVersion.clone();
                            // Comments are requested with the container's creation date as the
                            // lower bound.
                            commentVersions = commentManager.getPageComments(pageObject.pageId, ceo.getCreationDate(),null);
                            oldCommentVersions = commentVersions.stream().map(x -> (Comment)x.clone()).collect(Collectors.toList());
                        }else{
                            pageVersion = solmenoPageManager.getLatestByIdOldWay(pageObject.pageId);
                            oldPageVersion = (Page)pageVersion.clone();
                            commentVersions = commentManager.getPageComments(pageObject.pageId, ceo.getCreationDate(),null);
                            oldCommentVersions = commentVersions.stream().map(x -> (Comment)x.clone()).collect(Collectors.toList());
                        }
                        String newPageContent = (pageVersion != null) ? pageVersion.getBodyAsString() : blogPostVersion.getBodyAsString();
                        // Builds a map from comment id to body. Collectors.toMap throws
                        // IllegalStateException if two comments share an id.
                        Map<Long, String> newCommentsContent = commentVersions.stream().collect(Collectors.toMap(EntityObject::getId,
                                ContentEntityObject::getBodyAsString));

                        // Each clone becomes a historical version pointing at its current object.
                        // The comment lookup by id uses get(), which throws if a clone has no
                        // matching current comment. The save loop later finds each clone again
                        // through this original-version link.
                        if(oldPageVersion != null){
                            oldPageVersion.convertToHistoricalVersion();
                            oldPageVersion.setOriginalVersion(pageVersion);

                            for(Comment oldCommentVersion : oldCommentVersions){
                                Comment comment = commentVersions.stream().filter(cv -> cv.getId() == oldCommentVersion.getId()).findAny().get();
                                oldCommentVersion.convertToHistoricalVersion();
                                oldCommentVersion.setOriginalVersion(comment);
                            }
                        }else{
                            oldBlogPostVersion.convertToHistoricalVersion();
                            oldBlogPostVersion.setOriginalVersion(blogPostVersion);

                            for(Comment oldCommentVersion : oldCommentVersions){
                                Comment comment = commentVersions.stream().filter(cv -> cv.getId() == oldCommentVersion.getId()).findAny().get();
                                oldCommentVersion.convertToHistoricalVersion();
                                oldCommentVersion.setOriginalVersion(comment);
                            }
                        }

                        // jsoup wraps each fragment in html and body elements. Pretty printing is
                        // turned off so serializing does not reindent the storage markup.
                        Document doc = Jsoup.parse(newPageContent);
                        Map<Long, Document> commentDocs = newCommentsContent.entrySet().stream()
                                .collect(Collectors.toMap(Map.Entry::getKey, entry -> Jsoup.parse(entry.getValue())));
                        doc.outputSettings().indentAmount(0).prettyPrint(false);
                        commentDocs.values().stream().forEach(document -> document.outputSettings().indentAmount(0).prettyPrint(false));

                        for (TransformedAttachment ta : transformedAttachments) {
                            // selectorForDrawIOBoardDiagram is only given a value in the DRAWIO
                            // case.
                            String selector, selectorForDrawIOBoardDiagram = null;
                            switch (ta.getSource()) {
                                case LUCIDCHART_ONPREM:
                                    // jsoup's :contains matches the parameter's text
                                    // case-insensitively as a substring of it.
                                    selector = String.format("ac|structured-macro[ac:name='lucidchart-onprem']:has(ac|parameter[ac:name='attachmentId']:contains(%s))", ta.getId());
                                    break;

                                case DRAWIO:
                                    // For a name containing a single quote, only the quotes are
                                    // backslash-escaped. The rest of the name goes into :matches
                                    // without Pattern.quote.
                                    if ( ta.getOriginalFilename().contains("'") ) {
                                        selector = String.format("ac|structured-macro[ac:name='drawio']:has(ac|parameter[ac:name='diagramName']:matches(^%s$))", ta.getOriginalFilename().replace("'", "\\'"));
                                        selectorForDrawIOBoardDiagram = String.format("ac|structured-macro[ac:name='drawio-sketch']:has(ac|parameter[ac:name='diagramName']:matches(^%s$))", ta.getOriginalFilename().replace("'", "\\'"));
                                        break;
                                    }
                                    // quote the name so regex metacharacters in it match literally
                                    selector = String.format("ac|structured-macro[ac:name='drawio']:has(ac|parameter[ac:name='diagramName']:matches(^%s$))", Pattern.quote(ta.getOriginalFilename()));
                                    selectorForDrawIOBoardDiagram = String.format("ac|structured-macro[ac:name='drawio-sketch']:has(ac|parameter[ac:name='diagramName']:matches(^%s$))", Pattern.quote(ta.getOriginalFilename()));
                                    break;

                                case LUCIDCHART_CLOUD:
                                default:
                                    // Cloud and any unlisted source are matched by the lcId
                                    // parameter containing the id taken from the display title.
                                    selector = String.format("ac|structured-macro[ac:name='lucidchart']:has(ac|parameter[ac:name='lcId']:contains(%s))", ta.getId());
                                    break;

                            }
                            // This markup must keep the shape SOLMENO_MACRO_PATTERN expects,
                            // including name followed by pagePin. That is how a later run sees
                            // that the macro already exists. Each insertion gets a fresh random
                            // macro-id, and the name is XML-escaped for the storage format.
                            String solmenoMacroBody = "<p><ac:structured-macro ac:name=\"solmeno\" ac:schema-version=\"1\" ac:macro-id=\""+ UUID.randomUUID()
                                    + "\"><ac:parameter ac:name=\"name\">" + StringEscapeUtils.escapeXml10(ta.getFilename())
                                    + "</ac:parameter><ac:parameter ac:name=\"pagePin\">1</ac:parameter><ac:parameter ac:name=\"\" /></ac:structured-macro></p>";
                            // Comment bodies are searched with the main selector only. The
                            // drawio-sketch fallback applies to the page body alone.
                            Elements macros = doc.select(selector);
                            final String selector1 = selector;
                            Map<Long, Elements> commentMacrosList = commentDocs.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().select(selector1)));
                            // When the main selector finds nothing in the body, the drawio-sketch
                            // selector is tried in its place.
                            if ( macros.isEmpty() ) {
                                macros = doc.select(selectorForDrawIOBoardDiagram);
                            }
                            if (!macros.isEmpty()) {
                                for (Element node : macros) {
                                    // The Solmeno macro is inserted after each matching macro, so
                                    // the original macro stays in place.
                                    node.after(solmenoMacroBody);
                                }
                            }

                            // Every comment gets a macro after each match. The same
                            // solmenoMacroBody string, and so the same macro-id, is used for every
                            // insertion of one attachment.
                            if(!commentMacrosList.isEmpty()){
                                for (Map.Entry<Long, Elements> entry : commentMacrosList.entrySet()) {
                                    for (Element node : entry.getValue()) {
                                        node.after(solmenoMacroBody);
                                    }
                                }
                            }
                        }

                        // Only the children of the parsed body are serialized, which drops the
                        // html and body wrappers. Elements.toString joins the children with
                        // newlines, and all newlines are then removed from the result.
                        newPageContent = doc.body().children().toString().replace("\n", "");
                        newCommentsContent = commentDocs.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().body().children().toString().replace("\n", "")));

                        //update page
                        if(pageVersion != null) {
                            // Saving with the cloned old version and BULK_OPERATION records the
                            // edit as a new version with this version comment.
                            pageVersion.setBodyAsString(newPageContent);
                            pageVersion.setVersionComment("Solmeno mass diagram converter");
                            solmenoPageManager.saveContentEntityOldWay(pageVersion, oldPageVersion, DefaultSaveContext.BULK_OPERATION);
                        } else {
                            blogPostVersion.setBodyAsString(newPageContent);
                            blogPostVersion.setVersionComment("Solmeno mass diagram converter");
                            solmenoPageManager.saveContentEntityOldWay(blogPostVersion, oldBlogPostVersion, DefaultSaveContext.BULK_OPERATION);
                        }

                        //update page comments
                        if(commentVersions != null && !commentVersions.isEmpty()){
                            // Every loaded comment is saved again, whether or not a macro was
                            // inserted into it. Its old version is found as the clone whose
                            // original version id equals the comment's id.
                            for(Comment commentVersion : commentVersions){
                                commentVersion.setBodyAsString(newCommentsContent.get(commentVersion.getId()));
                                commentVersion.setVersionComment("Solmeno mass diagram converter");
                                commentManager.saveContentEntity(commentVersion, (ContentEntityObject) oldCommentVersions.stream().filter(ocv -> ocv.getOriginalVersionId() == commentVersion.getId()).findAny().get(), DefaultSaveContext.BULK_OPERATION);
                            }
                        }

                        // The thread-local user is set to the old version's last modifier, and
                        // then set back to the previous user when there was one. If there was
                        // none, the last modifier stays set on the thread.
                        ConfluenceUser oldUser = AuthenticatedUserThreadLocal.get();

                        AuthenticatedUserThreadLocal.set(oldPageVersion != null ? oldPageVersion.getLastModifier() : oldBlogPostVersion.getLastModifier());
                        if (oldUser != null) {
                            AuthenticatedUserThreadLocal.set(oldUser);
                        }

                    }
                } catch(Exception e){
                    // Any exception from phase two is returned as the callback result. Phase-one
                    // results already written to the state and maps are unaffected.
                    return e;
                }

                return null;
            }
        });
    }

    /**
     * Sends the message to the conversion log and also to the report log.
     */
    public static void addConversionAndReportLogs(String message) {
        BatchConverterLogHandler.getInstance().addConversionMessage(message);
        addReportLogs(message);
    }

    public static void addConversionLogs(String message) {
        BatchConverterLogHandler.getInstance().addConversionMessage(message);
    }

    /**
     * Every report message is followed by a separate entry holding the platform line separator.
     */
    public static void addReportLogs(String message) {
        BatchConverterLogHandler.getInstance().addReportMessage(message);
        BatchConverterLogHandler.getInstance().addReportMessage(System.lineSeparator());
    }

    /**
     * The stack trace is captured into memory and added to the report log as one message, decoded
     * with the default charset.
     */
    public static void logExceptionStacktrace(Exception e) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        e.printStackTrace(ps);
        ps.flush();

        addReportLogs(baos.toString());
    }

    @Override
    public String toString() {
        // Lists only the page id and the attachment ids, enough to identify which page's batch
        // this is.
        return "BatchConverter{ pageId=" + pageObject.pageId + " diagramIds=" + pageObject.diagramIds + "}";
    }

    public BatchConverter(
            TransactionTemplate transactionTemplate,
            BatchStartPageObject pageObject,
            SolmenoAttachmentManager solmenoAttachmentManager,
            SolmenoPageManager solmenoPageManager,
            CommentManager commentManager,
            ConfluenceDiagramManager diagramManager,
            TransformerService transformerService,
            LabelManager labelManager,
            FormatHelper formatHelper,
            BatchConversionState conversionState,
            TransformerOptions options,
            Map<String, List<Long>> transformedIdsMap,
            Map<String, String> lastConvertedDates,
            Map<Long, DiagramConversionStatusInfo> isDiagramConvertedMap
    ) {
        // Every argument is stored as given, with no null checks. The three maps are the caller's
        // own objects and are filled in place.
        this.transactionTemplate = transactionTemplate;
        this.pageObject = pageObject;
        this.solmenoAttachmentManager = solmenoAttachmentManager;
        this.solmenoPageManager = solmenoPageManager;
        this.commentManager = commentManager;
        this.diagramManager = diagramManager;
        this.transformerService = transformerService;
        this.labelManager = labelManager;
        this.formatHelper = formatHelper;
        this.conversionState =conversionState;
        this.options = options;
        this.transformedIdsMap = transformedIdsMap;
        this.lastConvertedDates = lastConvertedDates;
        this.isDiagramConvertedMap = isDiagramConvertedMap;
    }
}

/*
 * Implements DiagramManager on top of Confluence attachments. Each diagram is stored as a pair of
 * attachments: the gon data, which is sanitized before every write, and its image. Reads convert
 * the stored data to SOLMENO_JSON through one shared transformerOptions object, which is built in
 * the constructor and locked while in use, and converted XML is cached by attachment id and
 * version. Image maps are computed at most once at a time per key, behind a per-node semaphore.
 * scanConvertibleDiagram is called once per search result and tracks the current space through
 * static fields on ConvertibleDiagramScanner together with this object's creatorName and
 * isPersonal.
 */
package com.solmeno.plugin.confluence.diagram;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheManager;
import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.id.ContentId;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.thumbnail.ThumbnailManager;
import com.atlassian.confluence.search.contentnames.QueryTokenizer;
import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.SearchResults;
import com.atlassian.confluence.search.v2.SearchSort;
import com.atlassian.confluence.search.v2.SiteSearchPermissionsQueryFactory;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.fasterxml.jackson.core.type.TypeReference;
import com.solmeno.plugin.confluence.api.v1.dto.DiagramElement;
import com.solmeno.plugin.confluence.cache.GonCacheEntry;
import com.solmeno.plugin.confluence.exception.SolmenoException;
import com.solmeno.plugin.confluence.exception.ObjectNotFoundException;
import com.solmeno.plugin.confluence.search.SolmenoSearchQuery;
import com.solmeno.plugin.confluence.search.SolmenoSearchResult;
import com.solmeno.plugin.confluence.transform.ConfluenceImageHandler;
import com.solmeno.plugin.confluence.transform.ConvertibleDiagramScanner;
import com.solmeno.plugin.confluence.transform.TransformerServiceManager;
import com.solmeno.plugin.confluence.util.AttachmentUtils;
import com.solmeno.plugin.confluence.util.BatchScanState;
import com.solmeno.plugin.confluence.util.ConfluencePropertyDAO;
import com.solmeno.plugin.confluence.util.FormatHelper;
import com.solmeno.plugin.confluence.util.ImageUtils;
import com.solmeno.plugin.confluence.util.Utils;
import com.solmeno.plugin.confluence.util.XssSanitizerUtil;
import com.solmeno.transform.TransformerOptions;
import com.solmeno.transform.TransformerService;
import com.solmeno.transform.image.DefaultImageHandler;
import com.solmeno.transform.util.mime.MimeType;
import com.google.common.base.Throwables;

import io.atlassian.util.concurrent.ConcurrentOperationMap;
import io.atlassian.util.concurrent.ConcurrentOperationMapImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;

import javax.annotation.Nullable;

import lombok.SneakyThrows;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each id-based entry point resolves its attachment through get(long), so an unknown id fails with
 * ObjectNotFoundException before any other work is done.
 */
public class ConfluenceDiagramManager implements DiagramManager  {

    private static final Logger log = LoggerFactory.getLogger(ConfluenceDiagramManager.class);

    private final CacheManager cacheManager;
    private final TransformerServiceManager transformerServiceManager;
    private final ThumbnailManager thumbnailManager;
    private final FormatHelper formatHelper;
    private final DiagramDraftManager diagramDraftManager;
    private final SearchManager searchManager;
    private final ConfluencePropertyDAO propertyDAO;
    private final TransformerService transformerService;
    private final SolmenoAttachmentManager solmenoAttachmentManager;
    private final SolmenoPageManager solmenoPageManager;
    private final SpaceManager spaceManager;
    private final QueryTokenizer contentNameQueryTokenizer;
    private final SiteSearchPermissionsQueryFactory siteSearchPermissionsQueryFactory;
    
    public static final String DRAWIO_DIAGRAM_MIME_TYPE = "application/vnd.jgraph.mxfile";   
    public static final String LUCIDCHART_DIAGRAM_MIME_TYPE = "application/vnd.lucid.confluence-onprem";
    public static final String LUCIDCHART_CLOUD_DIAGRAM_MIME_TYPE = "application/json";
    /**
     * scanConvertibleDiagram sets creatorName and isPersonal when it reaches a new space and
     * copies them into every result it reports for that space. Both are null until the first space
     * has been seen.
     */
    private String creatorName = null;
    private Boolean isPersonal = null;
    private static final String DEFAULT_CREATOR_NAME = "Anonymous";

    /**
     * This single instance is shared by getContent and importDiagram, and getContent writes the
     * "ceo" property on it. Both methods therefore synchronize on it, so one transform never runs
     * with another caller's container set.
     */
    private TransformerOptions transformerOptions;

    /**
     * Concurrent requests with an equal key list (id, version, map name, scale) wait for a single
     * computation instead of each running the transform.
     */
    private final ConcurrentOperationMap<List<?>, String> operationMap = new ConcurrentOperationMapImpl<List<?>, String>();

    /*
     * Limits the number of concurrent image map computations per node; defaults to the number of available processors.
     */
    static final Integer PERMITS_SIZE = Integer.getInteger("confluence.solmeno.permits.size", Runtime.getRuntime().availableProcessors());
    /**
     * The semaphore is fair, so permits go to waiting threads in arrival order. With the default
     * on an 8-processor node, at most 8 calls are inside getDiagramImageMap at once and the rest
     * block.
     */
    private final Semaphore semaphore = new Semaphore(PERMITS_SIZE, true);
    
    
    public ConfluenceDiagramManager(CacheManager cacheManager, TransformerServiceManager transformerServiceManager, ThumbnailManager thumbnailManager, FormatHelper formatHelper, DiagramDraftManager diagramDraftManager, SearchManager searchManager,
                                    ConfluencePropertyDAO propertyDAO, TransformerService transformerService, SolmenoAttachmentManager solmenoAttachmentManager, BandanaManager bandanaManager, SolmenoPageManager solmenoPageManager, SpaceManager spaceManager, QueryTokenizer contentNameQueryTokenizer, SiteSearchPermissionsQueryFactory siteSearchPermissionsQueryFactory) {
        this.cacheManager = cacheManager;
        this.transformerServiceManager = transformerServiceManager;
        this.thumbnailManager = thumbnailManager;
        this.formatHelper = formatHelper;
        this.diagramDraftManager = diagramDraftManager;
        this.searchManager = searchManager;
        this.propertyDAO = propertyDAO;
        this.transformerService = transformerService;
   		this.solmenoAttachmentManager = solmenoAttachmentManager;
        this.solmenoPageManager = solmenoPageManager;
        this.spaceManager = spaceManager;
        this.contentNameQueryTokenizer = contentNameQueryTokenizer;
        this.siteSearchPermissionsQueryFactory = siteSearchPermissionsQueryFactory;
        // This must run after the fields are assigned, because it reads propertyDAO,
        // solmenoPageManager and solmenoAttachmentManager. It runs only once, so a later change to
        // the allowed protocols property takes effect only when a new manager is built.
        initializeTransformerOptions();
    }

    @Override
    public void validate(ContentEntityObject ceo, String diagramName) {
        validate(diagramName);

        List<Attachment> ceoAttachments = ceo.getAttachments();
        Attachment attachment = ceoAttachments.stream()
                          .filter(att -> att.getFileName().equalsIgnoreCase(diagramName) && !att.isDeleted() && att.isLatestVersion())
                          .findAny()
                          .orElse(null);

        if (attachment != null) {
            throw new SolmenoException(formatHelper.getText("solmeno.addDiagram.alreadyExist", new Object[] {diagramName, ceo.getTitle()}));
        }
        //Edge case: If user creates a non-editable diagram with the <diagramName>.png before creating
        //a diagram with the <name>.solmeno, the .png will be overwritten. Try to warn the user about this.
        Attachment imageAttachment = ceoAttachments.stream()
                                  .filter(att -> att.getFileName().equalsIgnoreCase(diagramName + ".png") && !att.isDeleted() && att.isLatestVersion())
                                  .findAny()
                                  .orElse(null);
        if (imageAttachment != null) {
            throw new SolmenoException(formatHelper.getText("solmeno.addDiagram.alreadyExist.image", new Object[] {diagramName, ceo.getTitle()}));
        }
    }

    @Override
    public void validate(String diagramName) {
        // StringUtils.isBlank is true for null, empty and whitespace-only names, so all three get
        // the nameRequired message.
        if(StringUtils.isBlank(diagramName)) {
            throw new SolmenoException(formatHelper.getText("solmeno.addDiagram.nameRequired"));
        }

        if(!ConfluenceDiagram.validateDiagramName(diagramName)) {
            // The argument is the list of disallowed characters that is shown to the user in the
            // message. The check itself is ConfluenceDiagram.validateDiagramName.
            throw new SolmenoException(formatHelper.getText("solmeno.addDiagram.invalidName", new Object[] { " \" \\ / | : { < & + ? | = ; %" }));
        }
    }

    /**
     * @return pair of the gon attachment and the image attachment
     */
    @Override
    @SneakyThrows
    public Pair<Attachment,Attachment> create(ContentEntityObject ceo, String diagramName, String gon, String image) {
        // Both the stream and its declared length come from the sanitized text, not from the raw
        // gon, so the length passed to createOldWay matches the bytes actually stored.
        String sanitizedGon = XssSanitizerUtil.sanitizeGonHtml(gon);
        InputStream gonStream = new ByteArrayInputStream(sanitizedGon.getBytes(StandardCharsets.UTF_8));
        // The image string is decoded by ImageUtils into both a media type and raw bytes, and the
        // image attachment is stored with that detected type.
        MimeType imageType = ImageUtils.getImageMimeType(image);
        byte[] imageBytes = ImageUtils.getImageBytes(image);
        InputStream imageStream = new ByteArrayInputStream(imageBytes);
        Pair<Attachment, Attachment> diagramAndImageAttachments = solmenoAttachmentManager.createOldWay(
        		ceo, diagramName, MimeType.SOLMENO_JSON, gonStream, sanitizedGon.getBytes(StandardCharsets.UTF_8).length, imageStream, imageBytes.length, imageType);
        // drop the draft saved under the untitled key
        diagramDraftManager.delete(new ConfluenceKey(ceo.getId(), "untitled"));
        
        return diagramAndImageAttachments;
    }

    @Override
    @SneakyThrows
    public Pair<Attachment,Attachment> create(ContentEntityObject ceo, String diagramName, InputStream solmenoData, InputStream pngImage, long pngLength, String contentType) throws SolmenoException {
            // The uploaded stream is sanitized into a String before storing, so the whole gon is
            // held in memory. The png stream is passed on as given, with the caller's length and
            // content type.
            String sanitizedGon = XssSanitizerUtil.sanitizeGonHtml(solmenoData);
            Pair<Attachment,Attachment> diagramAndImageAttachments = solmenoAttachmentManager.createOldWay(
                    ceo, diagramName, MimeType.SOLMENO_JSON, IOUtils.toInputStream(sanitizedGon, StandardCharsets.UTF_8), sanitizedGon.getBytes(StandardCharsets.UTF_8).length, pngImage, pngLength, MimeType.get(contentType));
            // drop the draft saved under the untitled key
            diagramDraftManager.delete(new ConfluenceKey(ceo.getId(), "untitled"));
            return diagramAndImageAttachments;
    }

    @Override
    public String getContent(Attachment attachment) {
        InputStream is = null;
        ByteArrayOutputStream gonOutputStream = new ByteArrayOutputStream();
        try {
            // The lock covers setting "ceo", the transform and the cache access, so the container
            // set here is the one the transform sees.
            synchronized (transformerOptions) {
            transformerOptions.setProperty("ceo", attachment.getContainer());

            // An attachment counts as gon if either its media type or
            // ConfluenceDiagram.getContentType says so. Gon is passed through a JSON-to-JSON
            // transform on every call and is never cached. Everything else is read as Solmeno XML
            // and converted.
            if (MimeType.SOLMENO_JSON.getContentType().equals(attachment.getMediaType()) || MimeType.SOLMENO_JSON.equals(
                    ConfluenceDiagram.getContentType(solmenoAttachmentManager, attachment))){
                log.debug("Attachment is a gon file, returning content...");
                is = solmenoAttachmentManager.getAttachmentDataOldWay(attachment);
                transformerServiceManager.transform(is, MimeType.SOLMENO_JSON, gonOutputStream, MimeType.SOLMENO_JSON, transformerOptions);
                return gonOutputStream.toString(StandardCharsets.UTF_8);
            } else {
                // The cache entry is trusted only when its version equals the attachment's. For
                // example, an entry cached at version 3 is ignored once the attachment is at
                // version 4; the data is converted again and the entry is overwritten.
                Cache cache = cacheManager.getCache("com.solmeno.cache.gon");
                GonCacheEntry cachedObject = (GonCacheEntry) cache.get(attachment.getId());
                if (cachedObject != null && (cachedObject.getVersion() == attachment.getVersion())) {
                    log.debug("Cache hit for {}", cachedObject);
                    return cachedObject.getContent();
                }
                is = solmenoAttachmentManager.getAttachmentDataOldWay(attachment);
                transformerServiceManager.transform(is, MimeType.SOLMENO_XML, gonOutputStream, MimeType.SOLMENO_JSON, transformerOptions);
                GonCacheEntry newCachedObject = new GonCacheEntry(attachment, gonOutputStream.toString(StandardCharsets.UTF_8));
                cache.put(attachment.getId(), newCachedObject);
                log.debug("Added new cache entry for {}", newCachedObject);
                return newCachedObject.getContent();
            }
            }
        } catch (Exception e) {
            // Every failure, including stream and transform errors, reaches the caller as a
            // SolmenoException wrapping the cause. The finally block still closes the data stream.
            throw new SolmenoException(e);
        } finally {
            Utils.closeQuietly(is);
        }
    }

    @Override
    public List<Attachment> getHistory(long attachmentId) {
        // get(long) throws ObjectNotFoundException for an unknown id before the history lookup
        // runs.
        Attachment attachment = get(attachmentId);
        return solmenoAttachmentManager.getAttachmentHistoryOldWay(attachment);
    }

    @Override
    @SneakyThrows
    public Attachment update(long attachmentId, InputStream solmenoData, InputStream pngImage, long pngBytes, String contentType)
        throws SolmenoException {
            String sanitizedGon = XssSanitizerUtil.sanitizeGonHtml(solmenoData);
            Attachment attachment = get(attachmentId);
            // The given id may point to an older version, so it is resolved to the latest one
            // first and the new data is always written on top of the newest version.
            attachment = solmenoAttachmentManager.getLatestAttachmentOldWay(attachment);
            attachment = solmenoAttachmentManager.updateDiagramOldWay(attachment, IOUtils.toInputStream(
                    sanitizedGon, StandardCharsets.UTF_8), sanitizedGon.getBytes(StandardCharsets.UTF_8).length, pngImage, pngBytes, MimeType.SOLMENO_JSON, MimeType.get(contentType));
            // The draft key is built from the attachment returned by updateDiagramOldWay, not from
            // the one that was looked up.
            diagramDraftManager.delete(new ConfluenceKey(attachment));
            return attachment;
    }

    @Override
    public Attachment get(long attachmentId) {
        Attachment attachment = solmenoAttachmentManager.getAttachmentOldWay(attachmentId);
        if (attachment == null)
            throw new ObjectNotFoundException("No attachment with id=" + attachmentId);
        return attachment;
    }

    @Override
    public byte[] getThumbnail(long attachmentId, Integer version) {
        Attachment attachment = get(attachmentId);
        return getThumbnail(attachment,version);
    }

    @Override
    public byte[] getThumbnail(Attachment attachment, Integer version) {
        InputStream is = null;
        try {
            MimeType mimeTypeByContentType = MimeType.get(attachment.getMediaType());
            MimeType mimeTypeByFilename = MimeType.getByFileName(attachment.getFileName());

            if (MimeType.APPLICATION_VISIO_VDX.equals(mimeTypeByContentType) || MimeType.APPLICATION_VISIO_VDX.equals(mimeTypeByFilename) ||
                    MimeType.APPLICATION_VISIO_VSDX.equals(mimeTypeByContentType) || MimeType.APPLICATION_VISIO_VSDX.equals(mimeTypeByFilename)) {
                String path = "/icons/visio_icon.png";
                is = this.getClass().getResourceAsStream(path);
            } else if (!MimeType.SOLMENO_XML.equals(mimeTypeByContentType) && !MimeType.SOLMENO_XML.equals(mimeTypeByFilename)
                    && !MimeType.SOLMENO_JSON.equals(mimeTypeByContentType) && !MimeType.SOLMENO_JSON.equals(mimeTypeByFilename)
                    && ConfluenceDiagram.getContentType(solmenoAttachmentManager, attachment) == null) {
                String message = "Can't generate a thumbnail for this attachment id=" + attachment.getId() + " contentType=" + attachment.getMediaType()+ " fileExtension=" + attachment.getFileExtension();
                // This is thrown inside the try, so the caller receives it wrapped in a
                // SolmenoException.
                throw new IllegalArgumentException(message);
            } else {
                // version is passed on as given, including null, to
                // AttachmentUtils.getImageAttachment.
                Attachment imageAttachment = AttachmentUtils.getImageAttachment(solmenoAttachmentManager, attachment,version);

                if (imageAttachment == null) {
                    String path = "/icons/img-not-found.png";
                    is = this.getClass().getResourceAsStream(path);
                    // If no image attachment exists, the bundled not-found icon is returned early;
                    // the finally block still closes its stream.
                    return IOUtils.toByteArray(is);
                }

                is = ImageUtils.getThumbnail(thumbnailManager, solmenoAttachmentManager, imageAttachment);
            }

            return IOUtils.toByteArray(is);
        }
        catch (Exception e) {
            throw new SolmenoException(e);
        } finally {
            Utils.closeQuietly(is);
        }
    }

    @Override
    public byte[] getPreviewImage(long attachmentId, @Nullable Integer version) {
        Attachment attachment = get(attachmentId);
        return getPreviewImage(attachment,version);
    }

    @Override
    public byte[] getPreviewImage(Attachment attachment, @Nullable Integer version) {
        InputStream is = null;
        try {
            MimeType mimeTypeByContentType = MimeType.get(attachment.getMediaType());
            MimeType mimeTypeByFilename = MimeType.getByFileName(attachment.getFileName());
            if (!MimeType.SOLMENO_XML.equals(mimeTypeByContentType) && !MimeType.SOLMENO_XML.equals(mimeTypeByFilename)
                    && !MimeType.SOLMENO_JSON.equals(mimeTypeByContentType) && !MimeType.SOLMENO_JSON.equals(mimeTypeByFilename)
                    && ConfluenceDiagram.getContentType(solmenoAttachmentManager, attachment) == null) {
                String message = "Can't generate a thumbnail for this attachment id=" + attachment.getId() + " contentType=" + attachment.getMediaType()+ " fileExtension=" + attachment.getFileExtension();
                throw new IllegalArgumentException(message);
            } else {
                // if a version is given, use the png of that version, else show not found
                Attachment imageAttachment ;
                if (version != null) {
                    imageAttachment = AttachmentUtils.getImageAttachment(solmenoAttachmentManager, attachment, version);
                }
                else {
                    // for the latest version
                    imageAttachment = AttachmentUtils.getImageAttachment(solmenoAttachmentManager, attachment);
                }

                if (imageAttachment == null) {
                    String path = "/icons/img-not-found.png";
                    is = this.getClass().getResourceAsStream(path);
                }else {
                	is = solmenoAttachmentManager.getAttachmentDataOldWay(imageAttachment);
                }
            }

            return IOUtils.toByteArray(is);
        }
        catch (Exception e) {
            // Rejections and read failures alike are wrapped in SolmenoException.
            throw new SolmenoException(e);
        } finally {
            Utils.closeQuietly(is);
        }
    }

    public void scanConvertibleDiagram(BatchScanState scanState, SearchResult searchResult){
        // A change of space key counts as finishing the previous space. Results from one space
        // must therefore arrive one after another, or each return to that space is reported as a
        // newly scanned space.
        if (!ConvertibleDiagramScanner.oldSpaceKey.equals(searchResult.getSpaceKey())){
            // On the first result oldSpaceKey is empty, so no previous space is reported as
            // finished.
            if (!StringUtils.isEmpty(ConvertibleDiagramScanner.oldSpaceKey)){
				log.debug("scanConvertibleDiagram(): All the pages in the space: [{}] are scanned successfully",ConvertibleDiagramScanner.oldSpaceName);
                ConvertibleDiagramScanner.updateCurrentScanningLog("All the pages in the space: '%s' are scanned successfully.\n", ConvertibleDiagramScanner.oldSpaceName);
                scanState.reportScannedSpaces();
                scanState.reportSpacesContainingConvertibleDiagrams();
            }
            String spaceKey = searchResult.getSpaceKey();
            Space space = spaceManager.getSpace(spaceKey);
			if(space!=null) {
				// The creator name falls back to DEFAULT_CREATOR_NAME when the space has no
				// creator.
				creatorName = DEFAULT_CREATOR_NAME;
				if (space.getCreator() != null) {
					creatorName = space.getCreator().getFullName();
					Space personalSpace = spaceManager.getPersonalSpace(space.getCreator());
					// isPersonal is true only when this space's key equals the key of its
					// creator's personal space.
					isPersonal = (personalSpace != null && spaceKey.equals(personalSpace.getKey())) ? true : false;
				}

				log.debug("scanConvertibleDiagram(): Started scanning the space: [{}]", searchResult.getSpaceName());
				ConvertibleDiagramScanner.updateCurrentScanningLog("Started processing the space '%s'..........\n", searchResult.getSpaceName());
			} else {
				log.debug("scanConvertibleDiagram(): space for key {} could not be found",spaceKey);
				ConvertibleDiagramScanner.updateScanReportLogs("Space for key '%s' could not be found.\n", spaceKey);
			}
            // The key is recorded even when the space was not found, so the not-found message is
            // logged once per space rather than once per result.
            ConvertibleDiagramScanner.oldSpaceKey = searchResult.getSpaceKey();
            ConvertibleDiagramScanner.oldSpaceName = searchResult.getSpaceName();
        }
        String containerId = (String) searchResult.getExtraFields().get("containingContentId");
        if (containerId == null){
            ConvertibleDiagramScanner.updateCurrentScanningLog("Found a null container Id for draw.io diagram '%s' in the space '%s'.\n", searchResult.getDisplayTitle(), searchResult.getSpaceName());
			log.debug("scanConvertibleDiagram(): Diagram container id is null, skipping the diagram");
            return;
        }
        // containingContentId is stored as a string. A non-numeric value throws
        // NumberFormatException out of this method.
        long pageId = Long.parseLong(containerId);
        Content page = solmenoPageManager.getContent(ContentId.of(pageId));
        if (page == null){
			ConvertibleDiagramScanner.updateCurrentScanningLog("Found a null container for draw.io diagram '%s' in the space '%s'.\n", searchResult.getDisplayTitle(), searchResult.getSpaceName());
			log.debug("scanConvertibleDiagram(): Diagram container is null, skipping the diagram");
            return;
        }
        // The attachment is looked up on the container by the search result's display title.
        Content attachment = solmenoAttachmentManager.getAttachment(page, searchResult.getDisplayTitle());
        String type = null;
        String mimeType = (String) searchResult.getExtraFields().get("attachmentMimeType");
        // startsWith lets values with parameters still match, and a null mimeType matches nothing,
        // so the result is skipped below. For example, "application/json; charset=UTF-8" starts
        // with LUCIDCHART_CLOUD_DIAGRAM_MIME_TYPE and gets the first label.
        if (StringUtils.startsWith(mimeType, LUCIDCHART_DIAGRAM_MIME_TYPE) ||
            StringUtils.startsWith(mimeType, LUCIDCHART_CLOUD_DIAGRAM_MIME_TYPE)) {
            type = "Lucidchart";
        } else if (StringUtils.startsWith(mimeType, DRAWIO_DIAGRAM_MIME_TYPE)) {
            type = "draw.io";
        }
        if (type == null) {
            log.warn("scanConvertibleDiagram(): Unknown Content-Type '{}' for '{}', skipping attachment.", mimeType, searchResult.getDisplayTitle());
            return;
        }

		log.debug("scanConvertibleDiagram(): convert diagram type = "+type );
        if(attachment != null) {
            SolmenoSearchResult solmenoSearchResult = new SolmenoSearchResult(searchResult, creatorName, isPersonal, pageId, attachment.getId().asLong(), type, page.getTitle());
            // Boolean.TRUE.equals also handles isPersonal still being null before any creator has
            // been seen.
            if(Boolean.TRUE.equals(isPersonal)) {
                scanState.reportDiagramsInPersonalSpaces();
            }
            if(type.equals("draw.io")) {
                scanState.reportDrawIoDiagram(solmenoSearchResult);
                ConvertibleDiagramScanner.updateCurrentScanningLog("Found a draw.io diagram '%s' on the %s '%s' in the space '%s'.\n", searchResult.getDisplayTitle(), page.getType().getValue(), page.getTitle(), searchResult.getSpaceName());
			} else if(type.equals("Lucidchart")) {
                scanState.reportLucidChartDiagrams(solmenoSearchResult);
                ConvertibleDiagramScanner.updateCurrentScanningLog("Found a Lucidchart diagram '%s' on the %s '%s' in the space '%s'.\n", searchResult.getDisplayTitle(), page.getType().getValue(), page.getTitle(), searchResult.getSpaceName());
            }
        } else {
            log.warn("scanConvertibleDiagram(): Attachment could not be found for '{}', Type {}", searchResult.getDisplayTitle(), type);
        }
        // Progress is updated for every result that passes the type check, including those whose
        // attachment was not found. The earlier returns skip this update.
        scanState.updateCurrentScanningLog();
        scanState.setCurrentProgress();
    }

    @Override
    public List<SearchResult> find(String spaceKey, String name, Integer index, Integer results, SearchSort sort, String creatorName) {
        SolmenoSearchQuery query = new SolmenoSearchQuery(contentNameQueryTokenizer);

        query.setSpace(spaceKey);
        query.setName(name);
        query.setCreatorName(creatorName);

        log.debug("SolmenoSearchQuery = {}", query);

        int indexVal = index != null ? index.intValue() : 0;
        int resultsVal = results != null ? results.intValue() : Integer.MAX_VALUE;

        SearchQuery siteSearchQuery = BooleanQuery.andQuery(query, siteSearchPermissionsQueryFactory.create());

        ContentSearch search = new ContentSearch(siteSearchQuery, sort, indexVal, resultsVal);

        try {

            SearchResults searchResults = searchManager.search(search);
            return searchResults.getAll();

        } catch (InvalidSearchException e) {
            log.warn("{}", e);
            return new ArrayList<>();
        }
    }

    @Override
    public DiagramElement importDiagram(File tempFile, String fileName) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

		if(!tempFile.exists()){
			throw new IOException("Could not write file input stream to temp file: "+tempFile.getPath());
		}

        // try-with-resources closes the file stream on every branch, including the null return and
        // any exception.
        try (FileInputStream tempFileInputStream = new FileInputStream(tempFile)) {
        // This synchronizes on the same shared options that getContent changes, so an import never
        // runs in the middle of another transform.
        synchronized (transformerOptions) {
        // The extension check ignores case, so "Plan.SOLMENO" is read as gon. Checks run in order,
        // and any other non-empty name reaches the Lucidchart branch.
        if (fileName.toLowerCase().endsWith(".solmeno") || fileName.toLowerCase().endsWith(".gon")) {
            transformerServiceManager.transform(tempFileInputStream, MimeType.SOLMENO_JSON, os, MimeType.SOLMENO_JSON, transformerOptions);
            // getDiagramElement throws a RuntimeException if the transformed output is not a JSON
            // object.
            DiagramElement diagramElement = getDiagramElement(os.toString(StandardCharsets.UTF_8));
            Utils.closeQuietly(os);
            return diagramElement;
        } else if (fileName.toLowerCase().endsWith(".gxml")) {
            transformerServiceManager.transform(tempFileInputStream, MimeType.SOLMENO_XML, os, MimeType.SOLMENO_JSON, transformerOptions);
            DiagramElement diagramElement = getDiagramElement(os.toString(StandardCharsets.UTF_8));
            Utils.closeQuietly(os);
            return diagramElement;
        }  else if (fileName.toLowerCase().endsWith(".vdx")) {
            transformerServiceManager.transform(tempFileInputStream, MimeType.APPLICATION_VISIO_VDX, os, MimeType.SOLMENO_JSON, transformerOptions);
            DiagramElement diagramElement = getDiagramElement(os.toString(StandardCharsets.UTF_8));
            Utils.closeQuietly(os);
            return diagramElement;
        } else if (fileName.toLowerCase().endsWith(".vsdx")) {
            transformerServiceManager.transform(tempFileInputStream, MimeType.APPLICATION_VISIO_VSDX, os, MimeType.SOLMENO_JSON, transformerOptions);
            DiagramElement diagramElement = getDiagramElement(os.toString(StandardCharsets.UTF_8));
            Utils.closeQuietly(os);
            return diagramElement;
        } else if (fileName.toLowerCase().endsWith(".xml") || fileName.toLowerCase().endsWith(".drawio") || fileName.toLowerCase().endsWith(".mxfile")) {  // For xml file import
            transformerServiceManager.transform(tempFileInputStream, MimeType.APPLICATION_DRAWIO, os, MimeType.SOLMENO_JSON, transformerOptions);
            DiagramElement diagramElement = getDiagramElement(os.toString(StandardCharsets.UTF_8));
            Utils.closeQuietly(os);
            return diagramElement;
        } else if (fileName.length() > 0) {
			// any other non-empty file name is treated as a Lucidchart file
            transformerServiceManager.transform(tempFileInputStream, MimeType.APPLICATION_LUCIDCHART, os, MimeType.SOLMENO_JSON, transformerOptions);
            DiagramElement diagramElement = getDiagramElement(os.toString(StandardCharsets.UTF_8));
            Utils.closeQuietly(os);
            return diagramElement;
        } else {
			return null;
		}
        }
        }
    }

    @Override
    public int getDiagramCount() {
        SolmenoSearchQuery query = new SolmenoSearchQuery(contentNameQueryTokenizer);
        ContentSearch search = new ContentSearch(query, null, 0, Integer.MAX_VALUE);
        try {
            SearchResults all = searchManager.search(search);
            return all.size();
        } catch (InvalidSearchException e) {
            log.warn("Error in search {}", e.getMessage());
            return -1;
        }
    }

    @Override
    public String getDiagramImageMap(Attachment attachment, String mapName, float scale) {
        if (attachment == null) {
            return null;
        } else {
            List<?> key = List.of(attachment.getId(), attachment.getVersion(), mapName, scale);
            semaphore.acquireUninterruptibly();
            try {
                return operationMap.runOperation(key, () -> computeDiagramImageMap(attachment, mapName, scale));
            } catch (ExecutionException e) {
                // ExecutionException is unwrapped, and its cause is rethrown: unchecked causes as
                // they are, checked ones wrapped in a RuntimeException by Throwables.propagate.
                throw Throwables.propagate(e.getCause());
            } finally {
                semaphore.release();
            }
        }
    }

    private String computeDiagramImageMap(Attachment attachment, String mapName, float scale) {
        String imageMap = null;
        // This call sits outside the try, so a SolmenoException from reading the diagram reaches
        // the caller. Only failures in the image map transform turn into a null result.
        String content = getContent(attachment);
        InputStream is = null;
        try {
            is = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // A fresh options object is used here, so the map settings never reach the shared
            // transformerOptions and no lock is needed for this transform.
            TransformerOptions imageMapTransformerOptions = new TransformerOptions();
            imageMapTransformerOptions.setProperty("map-name", mapName);
            imageMapTransformerOptions.setProperty("map-scale", scale);
            // This uses transformerService directly rather than transformerServiceManager, turning
            // the gon JSON into TEXT_HTML_MAP output.
            transformerService.transform(is, MimeType.SOLMENO_JSON, baos, MimeType.TEXT_HTML_MAP, imageMapTransformerOptions);
            imageMap = baos.toString(StandardCharsets.UTF_8);
        } catch (Exception e) {
            // a failed transformation yields no image map
        }
        finally {
            Utils.closeQuietly(is);
        }
        return imageMap;
    }

    /**
     * The transformed text is parsed as a JSON object into a map and wrapped with version 0. Any
     * parse failure is logged and rethrown unchecked, so importDiagram callers see a
     * RuntimeException rather than an IOException.
     */
    private DiagramElement getDiagramElement(String str) {
        DiagramElement result;
        try {
            Map<String, Object> objectMap = Utils.OBJECT_MAPPER.readValue(str, new TypeReference<Map<String, Object>>(){});
            result = new DiagramElement();
            result.setGon(objectMap);
            result.setVersion(0);
        } catch (Exception e) {
            log.error("", e);
            throw new RuntimeException(e);
        }
        return result;

    }

    private void initializeTransformerOptions() {
        transformerOptions = new TransformerOptions();
        // images that diagrams name by page and file are read from the attachments
        transformerOptions.setProperty(DefaultImageHandler.OPTION, new ConfluenceImageHandler(solmenoPageManager, solmenoAttachmentManager));
        // The value is trimmed only at its ends before splitting on commas. For example,
        // "http,https" gives ["http","https"], but "http, https" keeps the leading space in "
        // https". A null or empty value leaves the options' own default in place.
        String urlProtocols = propertyDAO.getValue(ConfluencePropertyDAO.KEY_ALLOWED_URL_PROTOCOLS,ConfluencePropertyDAO.DEFAULT_ALLOWED_URL_PROTOCOLS);
        if(urlProtocols!=null && urlProtocols.length()>0){
            transformerOptions.setAllowedUrlProtocols(urlProtocols.trim().split(","));
        }
    }

}

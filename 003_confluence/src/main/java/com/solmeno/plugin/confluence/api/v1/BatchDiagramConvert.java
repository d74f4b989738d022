/*
 * Administrator REST endpoints that start, follow, cancel and report on a batch conversion of
 * diagrams; a scheduled job does the conversion itself. State is shared in two forms. Static
 * currentState fields on the scanner and on the converter job are checked and set here so that
 * runs do not overlap. JSON strings are stored in the global Bandana context under the keys
 * declared below. Starting a run stores a fresh state and enables the job. The progress,
 * converted-diagram and report endpoints read that state back with Gson, and cancelling disables
 * the job and deletes the stored state. The report is written to a temporary file, which is
 * streamed to the caller and then deleted.
 */
package com.solmeno.plugin.confluence.api.v1;

import com.atlassian.annotations.security.XsrfProtectionExcluded;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.schedule.managers.ScheduledJobManager;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.scheduler.config.JobId;
import com.solmeno.plugin.confluence.diagram.SolmenoAttachmentManager;
import com.solmeno.plugin.confluence.jobs.SolmenoMassConverterJob;
import com.solmeno.plugin.confluence.license.SolmenoProduct;
import com.solmeno.plugin.confluence.transform.ConvertibleDiagramScanner;
import com.solmeno.plugin.confluence.util.BatchConversionFeedbackData;
import com.solmeno.plugin.confluence.util.BatchConversionReport;
import com.solmeno.plugin.confluence.util.BatchConversionState;
import com.solmeno.plugin.confluence.util.BatchStartRequestObject;
import com.solmeno.plugin.confluence.util.ConvertedDiagram;
import com.solmeno.plugin.confluence.util.ScanCancelResponse;
import com.solmeno.plugin.confluence.util.StateStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/admin/batch/conversion")
public class BatchDiagramConvert {

    private final PermissionManager permissionManager;
    private final BandanaManager bandanaManager;
    private final ScheduledJobManager scheduledJobManager;
    private final SolmenoAttachmentManager solmenoAttachmentManager;
    private final SolmenoProduct product;
    public static final String CONFLUENCE_USER_KEY = "com.solmeno.scan.state.confluenceUser";
    /**
     * Holds the JSON of the current BatchConversionState; the start endpoint writes it, the cancel
     * endpoint removes it and the other endpoints read it.
     */
    public static final String CONVERSION_STATE_KEY = "com.solmeno.massConverter.state";
    /**
     * Holds JSON that maps a space key to a list of attachment ids, read when converted diagrams
     * are listed.
     */
    public static final String CONVERTED_DIAGRAM_IDS = "com.solmeno.massConverter.convertedDiagrams";
    public static final String SPACE_LAST_CONVERTED_DATES = "com.solmeno.massConverter.spaceLastCovertedDates";
    public static final String CONVERION_STATUS_FOR_DIAGRAMS = "com.solmeno.massConverter.spaceConversionStatus";
    public static final String PREV_CONVERION_STATUS_FOR_DIAGRAMS = "com.solmeno.massConverter.spacePreviousConversionStatus";
    /**
     * Holds the detailed messages for the report; each new run resets it to an empty string.
     */
    public static final String DETAILED_CONVERSION_MESSAGES = "com.solmeno.massConverter.detailedConversionMessages";
    private static final Logger logger = LoggerFactory.getLogger(BatchDiagramConvert.class);

    /**
     * Every endpoint runs this check and answers a caller who is not an administrator with 403 and
     * an empty body.
     */
    private boolean isAdminUser() {
        ConfluenceUser confluenceUser = AuthenticatedUserThreadLocal.get();
        if (confluenceUser == null)
            return false;
        return permissionManager.isConfluenceAdministrator(confluenceUser);
    }

    @Inject
    public BatchDiagramConvert(final PermissionManager permissionManager, final BandanaManager bandanaManager, final SolmenoAttachmentManager solmenoAttachmentManager, final ScheduledJobManager scheduledJobManager, final SolmenoProduct product) {
        this.permissionManager = permissionManager;
        this.bandanaManager = bandanaManager;
        this.solmenoAttachmentManager = solmenoAttachmentManager;
        this.scheduledJobManager = scheduledJobManager;
        this.product = product;
    }

    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes({MediaType.APPLICATION_JSON})
    @XsrfProtectionExcluded
    public Response startBatchConversion(BatchStartRequestObject reqObject) {

        if (!isAdminUser()) {
            return Response.status(403).entity("").build();
        }

        // A scan in progress blocks a start. The refusal comes as 500 with a JSON error message,
        // and nothing is stored or enabled.
        if (ConvertibleDiagramScanner.currentState.equals(StateStatus.IN_PROGRESS)) {
            return Response.status(500).entity(
                    new Gson().toJson(
                            Collections.singletonMap("error", "Scan is already in progress, Please reload the page.")
                    )
            ).build();
        }

        // A second start is refused while the converter is marked IN_PROGRESS; the start below
        // sets that mark itself.
        if (SolmenoMassConverterJob.currentState.equals(StateStatus.IN_PROGRESS)) {
            return Response.status(500).entity(
                    new Gson().toJson(
                            Collections.singletonMap("error", "Conversion is already in progress, Please reload the page.")
                    )
            ).build();
        }

        // The diagram ids of each page are added onto the diagramCount the request already
        // carries; pages with 3 and 2 ids add 5.
        for(int i = 0; i<reqObject.pageObjects.size(); i++) {
            reqObject.diagramCount += reqObject.pageObjects.get(i).diagramIds.size();
        }

        BatchConversionState conversionState = new BatchConversionState(
                reqObject.pageObjects,
                reqObject.diagramCount,
                product,
                reqObject.selectedSpaces);
        conversionState.setCurrentState(StateStatus.IN_PROGRESS);
        // The static state is set before the job is enabled, so a second start request is rejected
        // by the check above; isJobStarted is reset to false for the new run.
        SolmenoMassConverterJob.currentState = StateStatus.IN_PROGRESS;
        SolmenoMassConverterJob.isJobStarted = false;
        // The interval is divided by 1000 and added as seconds, so an interval of 60000 gives a
        // start time 60 seconds from now, shown on a 12-hour clock with an AM/PM marker.
        LocalDateTime dateTimeNow = LocalDateTime.now().plusSeconds(new SolmenoProduct().getMassConverterInterval() / 1000);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm:ss a");
        conversionState.setStartDateTime(dateTimeNow.format(formatter));
        // Clearing the message log means the report later contains only this run's messages.
        bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, DETAILED_CONVERSION_MESSAGES, "");
        // The state is stored through toString, and the other endpoints read it back with
        // Gson.fromJson, so toString must produce JSON that matches BatchConversionState.
        bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, CONVERSION_STATE_KEY, conversionState.toString());
        // The job is enabled only after the state and the cleared message log are in Bandana.
        scheduledJobManager.enable(JobId.of("solmenoMassConverterJobConfig"));
        return Response.status(200).entity(conversionState.toString()).build();
    }

    @GET
    @Path("/progress")
    @Produces({MediaType.APPLICATION_JSON})
    @XsrfProtectionExcluded
    public Response getBatchConversionProgress() {

        if (!isAdminUser()) {
            return Response.status(403).entity("").build();
        }

       String conversionStateString = (String) bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT,
                CONVERSION_STATE_KEY);

       // Gson returns null for a null string, which happens when no state is stored.
       BatchConversionState conversionState = new Gson().fromJson(conversionStateString,BatchConversionState.class);

       // With no stored state (no run started yet, or a run cancelled), the caller still gets 200
       // with an empty placeholder state marked CANCELLED.
       if(conversionState == null) {
           conversionState = new BatchConversionState(new ArrayList<>(), 0, product, new ArrayList<>());
           conversionState.setTodo(new ArrayList<>());
           conversionState.setCurrentState(StateStatus.CANCELLED);
       }

        return Response.status(200).entity(conversionState.toString()).build();
    }

    @POST
    @Path("/cancel")
    @Produces({MediaType.APPLICATION_JSON})
    public Response cancelBatchConversion() {

        if (!isAdminUser()) {
            return Response.status(403).entity("").build();
        }

        scheduledJobManager.disable(JobId.of("solmenoMassConverterJobConfig"));
        // disable is repeated until the job reports itself disabled; the loop has no delay and no
        // limit on tries.
        while(!scheduledJobManager.getScheduledJob(JobId.of("solmenoMassConverterJobConfig")).isDisabled()) {
            scheduledJobManager.disable(JobId.of("solmenoMassConverterJobConfig"));
        }

        // Resetting the static state lets a new start pass its check. With the stored state
        // removed, the progress endpoint then returns the CANCELLED placeholder.
        SolmenoMassConverterJob.currentState = StateStatus.CANCELLED;
        ScanCancelResponse response = new ScanCancelResponse(StateStatus.CANCELLED);
        bandanaManager.removeValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, CONVERSION_STATE_KEY);
        // The entity here is an object rather than a JSON string, so the provider that serializes
        // it also decides the body format.
        return Response.status(200).entity(response).build();
    }

    @GET
    @Path("/converted-diagrams")
    @Produces({MediaType.APPLICATION_JSON})
    @XsrfProtectionExcluded
    public Response getConvertedDiagrams() {

        if (!isAdminUser()) {
            return Response.status(403).entity("").build();
        }

        String conversionStateString = (String) bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT,
                CONVERSION_STATE_KEY);

        BatchConversionState conversionState = new Gson().fromJson(conversionStateString,BatchConversionState.class);

        String transformedIdsString = (String) bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, CONVERTED_DIAGRAM_IDS);

        // A TypeToken is needed because a plain class cannot describe the generic Map<String,
        // List<Long>> to Gson.
        Map<String, List<Long>> transformedIdsMap = new Gson().fromJson(transformedIdsString, new TypeToken<Map<String, List<Long>>>(){}.getType());

        List<ConvertedDiagram> convertedDiagrams = new ArrayList<>();
        // A missing state or an empty or missing id map gives an empty JSON array "[]".
        if (conversionState != null && transformedIdsMap != null && !transformedIdsMap.isEmpty()) {
            // Only the spaces selected for the current run are visited, so ids stored under any
            // other space key are ignored.
            Iterator<String> spaceIterator = conversionState.getSelectedSpaces().iterator();
            while(spaceIterator.hasNext()) {
                String spaceKey = spaceIterator.next();
                if(transformedIdsMap.get(spaceKey)!=null) {
                    transformedIdsMap.get(spaceKey).forEach(transformedId -> {
                        Attachment attachment = solmenoAttachmentManager.getAttachmentOldWay(transformedId);
                        // Ids whose attachment no longer exists or has the content status
                        // "deleted" are skipped without error.
                        if (attachment != null && !attachment.getContentStatus().equals("deleted")) {
                            ContentEntityObject ceo = attachment.getContainer();
                            BlogPost blogPost = null;
                            Page page = null;
                            if(ceo != null) {
                                // A blog container supplies the blog post's title and URL. Any
                                // other content type is cast to Page, and the latest version is
                                // used so the current title is shown.
                                if(ceo.getTypeEnum().equals(ContentTypeEnum.BLOG)){
                                    blogPost = (BlogPost) ceo.getLatestVersion();
                                }
                                else {
                                    page = (Page) ceo.getLatestVersion();
                                }
                            }
                            convertedDiagrams.add(new ConvertedDiagram(
                                    attachment.getTitle(),
                                    blogPost != null ? blogPost.getTitle() : page.getTitle(),
                                    blogPost != null ? blogPost.getUrlPath() : page.getUrlPath(),
                                    attachment.getSpace().getName()
                            ));
                        }
                    });
                }

            }
        }

        return Response.status(200).entity(new Gson().toJson(convertedDiagrams)).build();
    }


    @POST
    @Path("/report")
    @Produces({MediaType.APPLICATION_OCTET_STREAM})
    @Consumes({MediaType.APPLICATION_JSON})
    public Response generateReport(@Context HttpServletRequest request) throws IOException {
        BatchConversionFeedbackData feedbackData = null;
        try {
            // The body is read by hand from the request stream, with lines joined by the system
            // line separator, and parsed with Gson.
            String jsonBody = new BufferedReader(new InputStreamReader(request.getInputStream()))
                    .lines()
                    .collect(Collectors.joining(System.lineSeparator()));
            // An empty body leaves feedbackData null, and it is passed to the report formatter as
            // null.
            if(jsonBody != null && !jsonBody.isEmpty()) {
                feedbackData = new Gson().fromJson(jsonBody, BatchConversionFeedbackData.class);
            }
        } catch (IOException e) {
            logger.error("Error occurred while reading the feedback data for batch conversion report", e);
            return Response.status(500).entity(
                    new Gson().toJson(
                            Collections.singletonMap("error", "Downloading the report is unavailable at this time. Please try again after refreshing.")
                    )
            ).build();
        }

        // The administrator check runs only after the body has been read, so a read failure
        // returns 500 even to a caller who is not an administrator.
        if (!isAdminUser()) {
            return Response.status(403).entity("").build();
        }

        String conversionStateString = (String) bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT,
                CONVERSION_STATE_KEY);

        BatchConversionState conversionState = new Gson().fromJson(conversionStateString,BatchConversionState.class);

        String reportMessage = (String) bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, DETAILED_CONVERSION_MESSAGES);

        // A missing state, for example after a cancel, means there is nothing to report, and the
        // caller gets 500 with an explanatory message.
        if(conversionState == null) {
            return Response.status(500).entity(
                    new Gson().toJson(
                            Collections.singletonMap("error", "A rescan has been triggered by another user. Downloading the report is unavailable at this time. Please try again after refreshing.")
                    )
            ).build();
        }

        String formattedReport = new BatchConversionReport().formatReportData(feedbackData,conversionState,reportMessage);
        logger.info("Batch Conversion report logs: {}", formattedReport);
        // The file has a fixed name in the JVM temp directory, so each report overwrites the
        // previous file at the same path.
        String filePath = System.getProperty("java.io.tmpdir") + "/Batch_Converter_Report.txt";
        logger.debug("temp filePath: {}", filePath);
        try (FileWriter fileWriter = new FileWriter(filePath)) {
            fileWriter.write(formattedReport);
        } catch (IOException e) {
            return Response.status(500).entity(
                    new Gson().toJson(
                            Collections.singletonMap("error", "File creation at location " + filePath + " failed due to Permission issue")
                    )
            ).build();
        }

        File file = new File(filePath);
        if(!file.exists()) {
            return Response.status(500).entity(
                    new Gson().toJson(
                            Collections.singletonMap("error", "File not found at location " + filePath)
                    )
            ).build();
        }

        // The lambda runs while the response is being written. It reads the whole file into
        // memory, writes and flushes it, then deletes the file. A failure is only logged, because
        // the 200 status has already been chosen.
        StreamingOutput fileStream =  output -> {
            try {
                java.nio.file.Path path = file.toPath();
                byte[] data = Files.readAllBytes(path);
                output.write(data);
                output.flush();
                Files.delete(path);
            } catch (IOException e) {
                logger.error("Error while streaming or deleting the batch report file", e);
            }
        };
        // The attachment disposition makes the client save the body as Batch_Converter_Report.txt
        // instead of showing it.
        return Response.status(200).header("Content-Disposition", "attachment; filename=" + "Batch_Converter_Report.txt").entity(fileStream).build();
    }
}

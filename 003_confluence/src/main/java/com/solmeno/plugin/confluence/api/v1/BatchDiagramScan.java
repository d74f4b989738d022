/*
 * Exposes admin-only REST endpoints that start, follow, cancel and report on a scan for diagrams
 * to convert. Every endpoint first checks that the caller is a Confluence administrator and
 * answers 403 otherwise. Shared state lives in the global Bandana context as JSON strings: the
 * current scan state, a previous scan state that cancel restores, raw report logs, and the
 * mass-conversion state, which starting a scan clears. The scan only runs by enabling a scheduled
 * job, and the static currentState fields on the scanner and the converter job serve as in-memory
 * guards checked before starting. Progress and cancel replies for a DONE scan are enriched with
 * per-space conversion dates and outcomes.
 */
package com.solmeno.plugin.confluence.api.v1;

import com.atlassian.annotations.security.XsrfProtectionExcluded;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.schedule.managers.ScheduledJobManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.scheduler.config.JobId;
import com.atlassian.spring.container.ContainerManager;
import com.solmeno.plugin.confluence.diagram.DiagramConversionStatusInfo;
import com.solmeno.plugin.confluence.jobs.SolmenoMassConverterJob;
import com.solmeno.plugin.confluence.license.SolmenoProduct;
import com.solmeno.plugin.confluence.transform.ConvertibleDiagramScanner;
import com.solmeno.plugin.confluence.util.BatchConversionReport;
import com.solmeno.plugin.confluence.util.BatchConversionState;
import com.solmeno.plugin.confluence.util.BatchScanState;
import com.solmeno.plugin.confluence.util.ConversionStatus;
import com.solmeno.plugin.confluence.util.ScanCancelResponse;
import com.solmeno.plugin.confluence.util.StateStatus;
import com.solmeno.plugin.confluence.util.StatusResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Supports APIs used by Confluence administrators to run a scan job that finds diagrams (draw.io and Lucidchart)
 * to be converted, and to follow, cancel and report on that scan.
 */
@Path("/admin/batch/scan")
public class BatchDiagramScan {
    private final BandanaManager bandanaManager;
    private final PermissionManager permissionManager;
    private final SpaceManager spaceManager;

    /**
     * Obtained by bean name from the container in the constructor, not injected; used to enable
     * and disable the scan's scheduled job.
     */
    private final ScheduledJobManager scheduledJobManager;

    /**
     * Bandana key for the current scan state; startScan writes a fresh state here, and cancel
     * overwrites it with the previous state or null.
     */
    public static final String SCAN_STATE_KEY = "com.solmeno.scan.state";
    /**
     * Holds the last completed scan state; it is only read here, and cancelScanProcess restores it
     * into SCAN_STATE_KEY or clears both keys when it is absent.
     */
    public static final String PREVIOUS_SCAN_STATE_KEY = "com.solmeno.previous.scan.state";
    /**
     * Raw log text that generateReport merges with the scan state to build the downloadable
     * report.
     */
    public static final String SCAN_REPORT_LOGS = "com.solmeno.scan.report.logs";
    private static final Logger logger = LoggerFactory.getLogger(BatchDiagramScan.class);

    @Inject
    public BatchDiagramScan(BandanaManager bandanaManager, PermissionManager permissionManager, SpaceManager spaceManager) {
        this.bandanaManager = bandanaManager;
        this.permissionManager = permissionManager;
        this.spaceManager = spaceManager;
        this.scheduledJobManager = (ScheduledJobManager) ContainerManager.getComponent("scheduledJobManager");
    }

    private boolean isAdminUser() {
        ConfluenceUser confluenceUser = AuthenticatedUserThreadLocal.get();
        // With no logged-in user, the request counts as non-admin, so every endpoint answers 403.
        if (confluenceUser == null) return false;
        return permissionManager.isConfluenceAdministrator(confluenceUser);
    }

    @GET
    @Path("/status")
    @Produces(MediaType.APPLICATION_JSON)
    @XsrfProtectionExcluded
    public Response getBatchScanAndConversionStatus() {
        if (!isAdminUser()) {
            return Response.status(Response.Status.FORBIDDEN).entity("").build();
        }
        StatusResponse statusResponse = new StatusResponse();

        // Gson returns null for a null string, so an unset key leaves the matching response field
        // unset instead of failing.
        String conversionStateString = (String) bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.massConverter.state");
        BatchConversionState conversionState = new Gson().fromJson(conversionStateString, BatchConversionState.class);
        if (conversionState != null) {
            statusResponse.conversionStatus = conversionState.getCurrentState();
        }

        String scanStateString = (String) bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, SCAN_STATE_KEY);
        BatchScanState scanState = new Gson().fromJson(scanStateString, BatchScanState.class);
        if (scanState != null) {
            statusResponse.scanStatus = scanState.getCurrentState();
        }

        String resultsJson = new Gson().toJson(statusResponse);
        return Response.status(Response.Status.OK).entity(resultsJson).build();
    }

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response startScan() {
        if (!isAdminUser()) {
            return Response.status(Response.Status.FORBIDDEN).entity("").build();
        }
        // Rejects with a 500 while a scan or a mass conversion is flagged in progress, so this
        // endpoint won't start a scan over either one.
        if(ConvertibleDiagramScanner.currentState.equals(StateStatus.IN_PROGRESS)){
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity(new Gson().toJson(Collections.singletonMap("error", "Scan is already in progress, Please reload the page.")))
                    .build();
        }
        if(SolmenoMassConverterJob.currentState.equals(StateStatus.IN_PROGRESS)){
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity(new Gson().toJson(Collections.singletonMap("error", "Conversion is already in progress, Please reload the page.")))
                    .build();
        }
        // Clears the stored conversion state and resets the converter's in-memory flag, so status
        // stops reporting an old conversion once a new scan begins.
        bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.massConverter.state", null);
        SolmenoMassConverterJob.currentState = StateStatus.NOT_STARTED;

        Integer totalSpaces = spaceManager.getAllSpaces().size();

        BatchScanState scanState = new BatchScanState();
        scanState.setTotalSpaces(totalSpaces);
        scanState.setCurrentState(StateStatus.IN_PROGRESS);
        // Set before the job is enabled, so a second startScan that arrives meanwhile is rejected
        // by the check above.
        ConvertibleDiagramScanner.currentState = StateStatus.IN_PROGRESS;

        // The scan job starts after one job interval
        LocalDateTime dateTimeNow = LocalDateTime.now().plusSeconds(new SolmenoProduct().getScanJobInterval() / 1000);
        // If getScanJobInterval returned 60000 ms, 60 seconds are added, so a request at 2:05:00
        // PM stores a 2:06:00 PM start in this 12-hour pattern; the integer division drops any
        // sub-second remainder.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm:ss a");
        String formattedTime = dateTimeNow.format(formatter);

        scanState.setStartDateTime(formattedTime);
        // Stored through toString and read back elsewhere with Gson.fromJson into BatchScanState,
        // so that string has to stay valid JSON for this class.
        bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, SCAN_STATE_KEY, scanState.toString());

        ConfluenceUser confluenceUser = AuthenticatedUserThreadLocal.get();
        // The requesting user is saved next to the state under SCAN_STATE_KEY plus
        // ".confluenceUser".
        bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, SCAN_STATE_KEY + ".confluenceUser", confluenceUser);

        // Enabling the scheduled job is what starts the scanning; this request does no scanning
        // itself.
        scheduledJobManager.enable(JobId.of("solmenoScanJobConfig"));

        return Response.status(Response.Status.OK).entity(scanState.toString()).build();
    }

    @GET
    @Path("/progress")
    @Produces(MediaType.APPLICATION_JSON)
    @XsrfProtectionExcluded
    public Response getScanProgress() {
        if (!isAdminUser()) {
            return Response.status(Response.Status.FORBIDDEN).entity("").build();
        }

        String scanStateString = (String) bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, SCAN_STATE_KEY);
        BatchScanState scanState = new Gson().fromJson(scanStateString, BatchScanState.class);

        // A stored exception message turns the reply into a 500 carrying it as an "error" field,
        // and this takes precedence over any progress data.
        if (scanState != null && StringUtils.isNotEmpty(scanState.getExceptionMessage())) {
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity(scanState != null ?
                            new Gson().toJson(Collections.singletonMap("error", String.format("%s",scanState.getExceptionMessage()))) : null)
                    .build();
        }
        if (scanState == null) {
            scanState = new BatchScanState();
            // We will get scanState == NULL if source or person canceled the request around the same time.
            scanState.setCurrentState(StateStatus.CANCELLED);
        }
        // A DONE state gets per-space conversion data added before it is returned; other states
        // pass through unchanged.
        return Response.status(Response.Status.OK).entity(setSpaceLastConvertedDate(scanState).toString()).build();
    }

    @POST
    @Path("/cancel")
    @Produces(MediaType.APPLICATION_JSON)
    public Response cancelScanProcess() {
        if (!isAdminUser()) {
            return Response.status(Response.Status.FORBIDDEN).entity("").build();
        }

        // Disabling repeats until the job reports itself disabled, so the state reset below runs
        // only once the job is off, and the request waits until then.
        this.scheduledJobManager.disable(JobId.of("solmenoScanJobConfig"));

        while (!this.scheduledJobManager.getScheduledJob(JobId.of("solmenoScanJobConfig")).isDisabled()) {
            this.scheduledJobManager.disable(JobId.of("solmenoScanJobConfig"));
        }

        // If a completed scan exists, the scanner is marked DONE and that result becomes current
        // again; otherwise both state keys are cleared and the scanner goes back to NOT_STARTED.
        String previouScanStateString = (String) bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, PREVIOUS_SCAN_STATE_KEY);
        BatchScanState previouScanState = new Gson().fromJson(previouScanStateString, BatchScanState.class);
        if (previouScanState != null) {
            ConvertibleDiagramScanner.currentState = StateStatus.DONE;
            bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, SCAN_STATE_KEY, previouScanState.toString());
        } else {
            ConvertibleDiagramScanner.currentState = StateStatus.NOT_STARTED;
            bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, SCAN_STATE_KEY, null);
            bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, PREVIOUS_SCAN_STATE_KEY, null);
        }

        ScanCancelResponse response = new ScanCancelResponse(StateStatus.CANCELLED);

        // setSpaceLastConvertedDate returns null unchanged, so when there is no previous scan the
        // reply is just the CANCELLED response.
        previouScanState = setSpaceLastConvertedDate(previouScanState);

        return Response.status(Response.Status.OK).entity(previouScanState != null ? previouScanState.toString() : response.toString()).build();
    }

    /**
     * Adds to each diagram of a DONE state its space's last conversion date and an overall space
     * outcome, both taken from two maps under massConverter keys. It changes the list items in
     * place and returns the same object; null or non-DONE states come back untouched.
     */
    private BatchScanState setSpaceLastConvertedDate(BatchScanState scanState) {

            if (scanState != null && scanState.getCurrentState().equals(StateStatus.DONE)) {
                String lastConvertedDatesString = (String) bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT,
                        "com.solmeno.massConverter.spaceLastCovertedDates");
                Map<String, String> lastConvertedDates = new Gson().fromJson(lastConvertedDatesString, new TypeToken<Map<String, String>>() {
                }.getType());

                String isDiagramConvertedMapString = (String) bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT,
                        "com.solmeno.massConverter.spacePreviousConversionStatus");
                Map<Long, DiagramConversionStatusInfo> isDiagramConvertedMap = new Gson().fromJson(isDiagramConvertedMapString, new TypeToken<Map<Long, DiagramConversionStatusInfo>>() {
                }.getType());

                // Both maps must be present; if either key is unset, nothing is annotated.
                if (lastConvertedDates != null && isDiagramConvertedMap != null) {
                    Map<String, Long> spacewiseDiagramCount = new HashMap<>();
                    // creating map of spaceKey vs No.of diagrams from isDiagramConvertedMap
                    isDiagramConvertedMap.values().stream().forEach(x -> {
                        if (spacewiseDiagramCount.get(x.getSpaceKey()) == null) {
                            spacewiseDiagramCount.put(x.getSpaceKey(), 1L);
                        } else {
                            spacewiseDiagramCount.put(x.getSpaceKey(), spacewiseDiagramCount.get(x.getSpaceKey()) + 1);
                        }
                    });

                    // create space conversion status map from spacewiseDiagramCount , isDiagramConvertedMap
                    Map<String, ConversionStatus> spaceConversionStatusMap = new HashMap<>();
                    // Example: a space with 3 diagrams gets SUCCESS when all 3 are converted,
                    // FAILED when all 3 are not, and PARTIAL for 2 converted and 1 not. Each space
                    // filters the whole map twice.
                    spacewiseDiagramCount.entrySet().stream().forEach(x -> {
                        Long succededDiagrams = isDiagramConvertedMap.values().stream().filter(p -> p.getSpaceKey().equals(x.getKey())
                                && p.getIsDiagramConverted().equals(true)).count();
                        Long failedDiagrams = isDiagramConvertedMap.values().stream().filter(p -> p.getSpaceKey().equals(x.getKey())
                                && p.getIsDiagramConverted().equals(false)).count();
                        if (x.getValue().equals(succededDiagrams)) {
                            spaceConversionStatusMap.put(x.getKey(), ConversionStatus.SUCCESS);
                        } else if (x.getValue().equals(failedDiagrams)) {
                            spaceConversionStatusMap.put(x.getKey(), ConversionStatus.FAILED);
                        } else spaceConversionStatusMap.put(x.getKey(), ConversionStatus.PARTIAL);
                    });

                    // Diagrams in spaces missing from the conversion map get a null status, and
                    // keep their existing last-converted value when the space has no date; the
                    // maps are only read here.
                    scanState.getDrawIoDiagrams().parallelStream().forEach(solmenoSearchResult -> {
                        if (lastConvertedDates.get(solmenoSearchResult.getSpaceKey()) != null) {
                            solmenoSearchResult.setSpaceLastConverted(lastConvertedDates.get(solmenoSearchResult.getSpaceKey()));
                        }
                        solmenoSearchResult.setSpaceConversionStatus(spaceConversionStatusMap.get(solmenoSearchResult.getSpaceKey()));
                    });

                    // Same annotation for the second diagram list.
                    scanState.getLucidChartDiagrams().parallelStream().forEach(solmenoSearchResult -> {
                        if (lastConvertedDates.get(solmenoSearchResult.getSpaceKey()) != null) {
                            solmenoSearchResult.setSpaceLastConverted(lastConvertedDates.get(solmenoSearchResult.getSpaceKey()));
                        }

                        solmenoSearchResult.setSpaceConversionStatus(spaceConversionStatusMap.get(solmenoSearchResult.getSpaceKey()));
                    });

                }
            }
            return scanState;
        }

    @POST
    @Path("/report")
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    @Consumes(MediaType.APPLICATION_JSON)
    public Response generateReport() throws IOException {
        if (!isAdminUser()) {
            return Response.status(Response.Status.FORBIDDEN).entity("").build();
        }
        String scanStateString = (String) bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, SCAN_STATE_KEY);
        BatchScanState scanState = new Gson().fromJson(scanStateString, BatchScanState.class);
        // An absent state, either never started or cleared by a cancel with no previous scan,
        // yields a 500 with an explanatory error.
        if (scanState == null) {
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity(new Gson().toJson(Collections.singletonMap("error", "A cancel request has been triggered by another user. Downloading the logs is unavailable at this time. Please try again after refreshing.")))
                    .build();
        }

        String scanReportLogs = (String) bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, SCAN_REPORT_LOGS);

        // Combines the scan state and the raw logs into the report text, which is also written to
        // the info log.
        String formattedReport = new BatchConversionReport().formatScanLogsData(scanState, scanReportLogs);
        logger.info("Batch Conversion report logs: {}", formattedReport);

        // The report is written to a fixed file name under the JVM temp directory and then
        // streamed back.
        String filePath = System.getProperty("java.io.tmpdir") + "/Batch_Scan_Report.txt";
        logger.debug("temp filePath: {}", filePath);
        try (FileWriter fileWriter = new FileWriter(filePath)) {
            fileWriter.write(formattedReport);
        } catch (IOException e) {
            // Every IOException during the write is answered with the same permission message,
            // including the file path.
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity(new Gson().toJson(Collections.singletonMap("error", "File creation at location " + filePath + " failed due to Permission issue")))
                    .build();
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity(new Gson().toJson(Collections.singletonMap("error", "File not found at location " + filePath)))
                    .build();
        }

        // Streams the report file and deletes it afterwards
        StreamingOutput fileStream = output -> {
            try {
                java.nio.file.Path path = file.toPath();
                // Reads the whole file into memory, then deletes it only after the write and flush
                // succeed; an IOException is printed and not rethrown.
                byte[] data = Files.readAllBytes(path);
                output.write(data);
                output.flush();
                Files.delete(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        };

        // Content-Disposition tells clients to save the body as Batch_Scan_Report.txt; the
        // streaming lambda runs when the framework writes the response.
        return Response
                .status(Response.Status.OK)
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=Batch_Scan_Report.txt")
                .entity(fileStream)
                .build();
    }
}

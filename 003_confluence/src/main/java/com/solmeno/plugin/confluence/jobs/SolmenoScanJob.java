/*
 * Scheduled job that runs a scan for convertible diagrams through ConvertibleDiagramScanner, with
 * the scan state stored as JSON in the global Bandana context. With no stored state the job
 * disables itself and returns. When the scan throws, it restores the previous scan state if one is
 * stored, or otherwise resets the current state to NOT_STARTED and clears the previous one. In
 * both failure cases it appends a timestamped entry to the scan report log and disables the
 * schedule. After a scan that does not throw, it reads the state again and disables the job once
 * that state is no longer IN_PROGRESS.
 */
package com.solmeno.plugin.confluence.jobs;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.schedule.managers.ScheduledJobManager;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SiteSearchPermissionsQueryFactory;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.scheduler.JobRunner;
import com.atlassian.scheduler.JobRunnerRequest;
import com.atlassian.scheduler.JobRunnerResponse;
import com.atlassian.scheduler.config.JobId;
import com.solmeno.plugin.confluence.diagram.ConfluenceDiagramManager;
import com.solmeno.plugin.confluence.transform.ConvertibleDiagramScanner;
import com.solmeno.plugin.confluence.util.BatchScanState;
import com.solmeno.plugin.confluence.util.StateStatus;
import com.google.gson.Gson;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SolmenoScanJob implements JobRunner {
    private static final Logger log = LoggerFactory.getLogger(SolmenoScanJob.class);
    public static final String SOLMENO_SCAN_JOB_KEY = "solmenoScanJobConfig";

    private final ScheduledJobManager scheduledJobManager;
    private final TransactionTemplate transactionTemplate;
    private final ConfluenceDiagramManager diagramManager;
    private final BandanaManager bandanaManager;
    private final SearchManager searchManager;
    private final SiteSearchPermissionsQueryFactory siteSearchPermissionsQueryFactory;

    public SolmenoScanJob(ConfluenceDiagramManager diagramManager, TransactionTemplate transactionTemplate, BandanaManager bandanaManager, SearchManager searchManager, SiteSearchPermissionsQueryFactory siteSearchPermissionsQueryFactory, ScheduledJobManager scheduledJobManager) {
        this.transactionTemplate = transactionTemplate;
        this.diagramManager = diagramManager;
        this.bandanaManager = bandanaManager;
        this.searchManager = searchManager;
        this.siteSearchPermissionsQueryFactory = siteSearchPermissionsQueryFactory;
        this.scheduledJobManager = scheduledJobManager;
    }

    public JobRunnerResponse runJob(JobRunnerRequest request) {
        String scanStateString = (String) bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.scan.state");
        // Gson returns null for a missing value, which the check below treats as no scan having
        // been requested.
        BatchScanState scanState = new Gson().fromJson(scanStateString, BatchScanState.class);
        JobId jobKey = JobId.of(SOLMENO_SCAN_JOB_KEY);

        if(scanState == null){
            scheduledJobManager.disable(jobKey);
            return null;
        }
        log.debug("runJob(): scan job, starting state {}", scanState.toString());
        // A new scanner is built on every run with this job's managers, so it holds no state of
        // its own from one trigger to the next.
        ConvertibleDiagramScanner convertibleDiagramScanner = new ConvertibleDiagramScanner(transactionTemplate, diagramManager, bandanaManager, searchManager, siteSearchPermissionsQueryFactory);
        try {
            convertibleDiagramScanner.scanAllConvertibleDiagrams();
        } catch (Exception e) {
            // The schedule is turned off first so that a failed scan is not repeated on the next
            // trigger.
            scheduledJobManager.disable(jobKey);
            String previouScanStateString = (String) bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.previous.scan.state");
            BatchScanState previouScanState = new Gson().fromJson(previouScanStateString, BatchScanState.class);
            String scanReportLogs = (String) bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.scan.report.logs");
            // A stored previous state means a rescan failed: that state becomes current again with
            // an error message, and the scanner's shared status is set to DONE.
            if(previouScanState!=null){
                ConvertibleDiagramScanner.currentState = StateStatus.DONE;
                previouScanState.setExceptionMessage("Failed to rescan");
                bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.scan.state", previouScanState.toString());
                scanReportLogs = scanReportLogs + "\n[" + ConvertibleDiagramScanner.getCurrentTimestamp() + "] Exception occured while rescanning the spaces, hence rolled back to previous state " + e + "\n";
            }else{
                // Without a previous state the first scan failed, so the current state is reset to
                // NOT_STARTED with an error message and the previous-state entry is set to null.
                ConvertibleDiagramScanner.currentState = StateStatus.NOT_STARTED;
                String startScanStateString = (String) bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.scan.state");
                // Read again here because the scanner may have replaced the state stored before it
                // threw.
                BatchScanState startScanState = new Gson().fromJson(startScanStateString, BatchScanState.class);
                startScanState.setCurrentState(StateStatus.NOT_STARTED);
                startScanState.setExceptionMessage("Failed to start scan");
                bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.scan.state", startScanState.toString());
                bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.previous.scan.state", null);
                scanReportLogs = scanReportLogs + "\n[" + ConvertibleDiagramScanner.getCurrentTimestamp() + "] Exception occured while scanning the spaces, hence rolled back to previous state " + e + "\n";
            }
            log.error("runJob(): Error occured while running the scan job : {}", e);
            // The updated log is stored for both failure branches, after the state changes above.
            bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.scan.report.logs", scanReportLogs);
            return null;
        }
        // The state is read again so the decision below uses whatever the scan left in Bandana
        // rather than the value read before it.
        scanStateString = (String) bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.scan.state");
        scanState = new Gson().fromJson(scanStateString, BatchScanState.class);
        // A state still IN_PROGRESS keeps the schedule so the scan continues on the next trigger;
        // any other state ends it.
        if (!scanState.getCurrentState().equals(StateStatus.IN_PROGRESS)) {
            scheduledJobManager.disable(jobKey);
        }
        log.debug("runJob(): scan job, ending state {}", scanState.toString());
        return null;
    }

}

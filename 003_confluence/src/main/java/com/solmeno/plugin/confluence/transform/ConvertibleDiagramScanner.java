/*
 * Walks through site search results in batches and hands each attachment whose MIME type matches a
 * convertible diagram format to ConfluenceDiagramManager, one transaction per result. Progress
 * lives in a BatchScanState that is read from Bandana as JSON at the start and written back after
 * every result, together with a timestamped report log. The static currentState acts as the run
 * switch: the loop continues only while it is IN_PROGRESS, and it is set to DONE once the last
 * page of results has been processed. The search runs as a user stored in Bandana, and the
 * previous thread-local user is always restored at the end.
 */
package com.solmeno.plugin.confluence.transform;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.SearchResults;
import com.atlassian.confluence.search.v2.SearchSort;
import com.atlassian.confluence.search.v2.SiteSearchPermissionsQueryFactory;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.solmeno.plugin.confluence.diagram.ConfluenceDiagramManager;
import com.solmeno.plugin.confluence.search.BatchSearchQuery;
import com.solmeno.plugin.confluence.util.BatchScanState;
import com.solmeno.plugin.confluence.util.SpaceKeySort;
import com.solmeno.plugin.confluence.util.StateStatus;
import com.google.gson.Gson;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConvertibleDiagramScanner {

    private static final Logger log = LoggerFactory.getLogger(ConvertibleDiagramScanner.class);

    private final TransactionTemplate transactionTemplate;

    private final ConfluenceDiagramManager diagramManager;

    private final BandanaManager bandanaManager;
    private final SearchManager searchManager;

    private final SiteSearchPermissionsQueryFactory siteSearchPermissionsQueryFactory;
    /**
     * Both logs are static and shared by every scanner instance: stringBuilder holds plain
     * messages, scanReportLogs holds timestamped ones, and both are replaced with empty builders
     * when a scan finishes.
     */
    public static StringBuilder stringBuilder = new StringBuilder();
    public static StringBuilder scanReportLogs = new StringBuilder();
    public static String oldSpaceKey = "";
    public static String oldSpaceName = "";
    /**
     * Public and static, so it can be changed from outside a running scan; the loop re-reads it
     * after every result and stops once it is no longer IN_PROGRESS.
     */
    public static StateStatus currentState = StateStatus.NOT_STARTED;

    @SuppressWarnings("unchecked")
    public void scanAllConvertibleDiagrams() throws InvalidSearchException {
        log.debug("scanAllConvertibleDiagrams(): Searching for all convertible diagrams (draw.io and lucidchart)");
        BatchScanState scanState;
        // The user saved under this Bandana key becomes the authenticated user for the whole scan.
        ConfluenceUser confluenceUser = 
        (ConfluenceUser) bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.scan.state.confluenceUser");
        // The current user is kept here so that the finally block can restore it even when a
        // search throws.
        ConfluenceUser previousUser = AuthenticatedUserThreadLocal.get();
        AuthenticatedUserThreadLocal.set(confluenceUser);
        try {
        boolean hasResults = true;
        int startOffset = 0;
        // Batches of 5 results; with this limit startOffset goes 0, 5, 10 and so on.
        int maxResults = 5;
        // Built after the user switch, so the permissions part of the query is created while the
        // stored user is the current one.
        SearchQuery siteSearchQuery = getSeachQueryByUser();
        SpaceKeySort sort = new SpaceKeySort(SearchSort.Order.ASCENDING);
        String scanStateString = (String)bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.scan.state");
        // The batch state is restored from the JSON stored under "com.solmeno.scan.state"; every
        // later write stores scanState.toString() under the same key.
        scanState = new Gson().fromJson(scanStateString, BatchScanState.class);

        // Update scanning logs in the stringBuilder and scanReportLogs
        updateCurrentScanningLog("Started the scanning Process for all convertible diagrams..........\n");
        scanState.updateCurrentScanningLog();

        // Persist the scan state if the scan is in progress
        if (currentState.equals(StateStatus.IN_PROGRESS)) {
            bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.scan.state", scanState.toString());
        }
        bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.scan.report.logs",  scanReportLogs.toString());

       // Iterate through each attachment and check the mime type associated with the attachment
        while (hasResults) {
            log.debug("scanAllConvertibleDiagrams(): running a database query to fetch diagrams with offset = " + startOffset + ", max results = " + maxResults);
            ContentSearch search = new ContentSearch(siteSearchQuery, sort, startOffset, maxResults);
            SearchResults searchResults = searchManager.search(search);
            // The offset advances by the search limit before the batch is processed, e.g. from 5
            // to 10.
            startOffset = search.getLimit() + startOffset;
            log.debug("scanAllConvertibleDiagrams(): processing search result batch");

            for (SearchResult searchResult: searchResults) {
                String mimeType = (String) searchResult.getExtraFields().get("attachmentMimeType");
                // Only these three MIME prefixes count as convertible; StringUtils.startsWith
                // returns false for a null MIME type, so results without one are skipped.
                if (StringUtils.startsWith(mimeType, "application/vnd.lucid.confluence-onprem") || StringUtils.startsWith(mimeType, "application/json") || StringUtils.startsWith(mimeType, "application/vnd.jgraph.mxfile")) {
                    // Each diagram is scanned in its own transaction.
                    transactionTemplate.execute(new TransactionCallback() {
                        @Override
                        public Object doInTransaction() {
                            diagramManager.scanConvertibleDiagram(scanState, searchResult);
                            return null;
                        }
                    });
                }

                // Checking before inserting new data
                if (!currentState.equals(StateStatus.IN_PROGRESS)) {
                    // If the state is not IN_PROGRESS when the scan starts, at most the first
                    // result is scanned before both loops end.
                    break;
                }

                // Insert BatchScanState object into the database.
                bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.scan.state", scanState.toString());
                // Update scanning logs in the database after each search result
                bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.scan.report.logs", scanReportLogs.toString());
            }

            // Stop if the scan is no longer in progress
            if (!currentState.equals(StateStatus.IN_PROGRESS)) {
                break;
            }

            // Update the state to Completed
            if (searchResults.isLastPage()) {

                // The closing message names the space of the last result on the final page, and is
                // written only when oldSpaceKey is set.
                if (StringUtils.isNotEmpty(oldSpaceKey)) {
                    log.debug("scanAllConvertibleDiagrams(): All the pages in the space: [{}] are scanned successfully", searchResults.getAll().get(searchResults.size() - 1).getSpaceName());
                    updateCurrentScanningLog("All the pages in the space: '%s' are scanned successfully.\n", searchResults.getAll().get(searchResults.size() - 1).getSpaceName());
                }


                LocalDateTime dateTimeNow = LocalDateTime.now();
                // 12-hour clock with an AM/PM marker, the same pattern that getCurrentTimestamp
                // uses.
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm:ss a");
                String completionDateTime = dateTimeNow.format(formatter);

                updateCurrentScanningLog("All confluence spaces are processed. Process finished %s.", completionDateTime);

                // Update logs about the scanning into scan state object
                scanState.updateCurrentScanningLog();
                // Completion order matters: the state is marked DONE and its progress recalculated
                // before it is persisted, so the stored JSON shows the finished scan.
                scanState.reportSpacesContainingConvertibleDiagrams();
                scanState.setScannedSpaces(scanState.getTotalSpaces());
                scanState.setCurrentState(StateStatus.DONE);
                currentState = StateStatus.DONE;
                scanState.setCurrentProgress();

                bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.scan.state", scanState.toString());
                // A copy is kept under a separate key as the result of the last completed scan.
                bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.previous.scan.state", scanState.toString());
                bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.scan.report.logs",  scanReportLogs.toString());

                // Only a last page ends the loop normally; every other exit is a break on
                // currentState.
                hasResults = false;
            }
        }

        // Clear the logs and the last space key once the scan ends
        stringBuilder = new StringBuilder();
        // The state is reset here and not in the finally block, so a scan that throws leaves the
        // logs and oldSpaceKey as they were.
        scanReportLogs = new StringBuilder();
        oldSpaceKey = "";
        } finally {
            // Restoring the user in finally stops the scan user from leaking into later work on
            // this thread.
            AuthenticatedUserThreadLocal.set(previousUser);
        }
    }

    /**
     * msg is a format string, so a literal percent sign in it must be written as "%%"; the same
     * arguments are also passed on to the timestamped log.
     */
    public static void updateCurrentScanningLog(String msg, Object... variables) {
        stringBuilder.append(String.format(msg, variables));
        updateScanReportLogs(msg, variables);
    }

    /**
     * The timestamp is joined in front of the format string before formatting, so the arguments
     * fill only the placeholders in msg.
     */
    public static void updateScanReportLogs(String msg, Object... variables) {
        String messageWithTimestamp = "[" + getCurrentTimestamp() + "] " + msg;
        scanReportLogs.append(String.format(messageWithTimestamp, variables));
    }

    /**
     * Both queries must match, so the batch search is limited by the site's permission query.
     */
    private SearchQuery getSeachQueryByUser() {
        BatchSearchQuery query = new BatchSearchQuery();
        return BooleanQuery.andQuery(query, siteSearchPermissionsQueryFactory.create());
    }

    /**
     * Uses the local date and time of the server, formatted for display.
     */
    public static String getCurrentTimestamp() {
        LocalDateTime currentDateTime = LocalDateTime.now();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm:ss a");
        return currentDateTime.format(formatter);
    }

    public ConvertibleDiagramScanner(TransactionTemplate transactionTemplate, ConfluenceDiagramManager diagramManager, BandanaManager bandanaManager, SearchManager searchManager, SiteSearchPermissionsQueryFactory siteSearchPermissionsQueryFactory) {
        this.transactionTemplate = transactionTemplate;
        this.diagramManager = diagramManager;
        this.bandanaManager = bandanaManager;
        this.searchManager = searchManager;
        this.siteSearchPermissionsQueryFactory = siteSearchPermissionsQueryFactory;
    }
}

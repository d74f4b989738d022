/*
 * Scheduled job that converts diagrams page by page in batches, keeping all progress as JSON
 * strings in the global Bandana context so each run continues where the last one stopped. Each run
 * reads the batch state, the per-space last conversion dates, the per-diagram conversion status
 * and the converted id lists, hands up to BATCH_SIZE pending pages to a BatchConverter along with
 * those objects, and writes them all back after every page. The public static currentState is
 * checked after each page, so a cancellation stops the run mid-batch. The job disables its own
 * schedule when no state is stored, when the state leaves IN_PROGRESS, or on any error.
 */
package com.solmeno.plugin.confluence.jobs;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.pages.CommentManager;
import com.atlassian.confluence.schedule.managers.ScheduledJobManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.scheduler.JobRunner;
import com.atlassian.scheduler.JobRunnerRequest;
import com.atlassian.scheduler.JobRunnerResponse;
import com.atlassian.scheduler.config.JobId;
import com.solmeno.plugin.confluence.diagram.ConfluenceDiagramManager;
import com.solmeno.plugin.confluence.diagram.DiagramConversionStatusInfo;
import com.solmeno.plugin.confluence.diagram.SolmenoAttachmentManager;
import com.solmeno.plugin.confluence.diagram.SolmenoPageManager;
import com.solmeno.plugin.confluence.license.SolmenoProduct;
import com.solmeno.plugin.confluence.transform.BatchConverter;
import com.solmeno.plugin.confluence.util.BatchConversionState;
import com.solmeno.plugin.confluence.util.BatchStartPageObject;
import com.solmeno.plugin.confluence.util.ConversionStatus;
import com.solmeno.plugin.confluence.util.FormatHelper;
import com.solmeno.plugin.confluence.util.StateStatus;
import com.solmeno.transform.TransformerOptions;
import com.solmeno.transform.TransformerService;
import com.solmeno.transform.batchConverter.BatchConverterData;
import com.solmeno.transform.batchConverter.BatchConverterLogHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SolmenoMassConverterJob implements JobRunner {

    private static final Logger log = LoggerFactory.getLogger(SolmenoMassConverterJob.class);
    /**
     * Static yet assigned in the constructor from the product's batch size setting, so the value
     * from the most recently constructed job applies to every instance.
     */
    private static int BATCH_SIZE;
    /**
     * False until a run finishes without cancellation or error; while false, runJob drops status
     * entries for the selected spaces before converting.
     */
    public static Boolean isJobStarted = false;
    public static final String SOLMENO_CONVERTER_JOB_KEY = "solmenoMassConverterJobConfig";
    /* Estimated time in seconds to convert one diagram */
    public static final Integer AVG_TIME_FOR_CONVERTING_DIAGRAM = 1;

    private final TransactionTemplate transactionTemplate;
    private final BandanaManager bandanaManager;
    private final SolmenoAttachmentManager solmenoAttachmentManager;
    private final SolmenoPageManager solmenoPageManager;
    private final CommentManager commentManager;
    private final ConfluenceDiagramManager diagramManager;
    private final TransformerService transformerService;
    private final LabelManager labelManager;
    private final FormatHelper formatHelper;
    private final ScheduledJobManager scheduledJobManager;
    public static StateStatus currentState = StateStatus.NOT_STARTED;
    /**
     * The same options object is passed to every BatchConverter of this instance, and it is the
     * source of the report and conversion messages saved to Bandana.
     */
    TransformerOptions options = new TransformerOptions();

    public SolmenoMassConverterJob(
            SolmenoAttachmentManager solmenoAttachmentManager,
            SolmenoPageManager solmenoPageManager,
            CommentManager commentManager,
            TransactionTemplate transactionTemplate,
            SolmenoProduct solmenoProduct,
            BandanaManager bandanaManager,
            ConfluenceDiagramManager diagramManager,
            TransformerService transformerService,
            LabelManager labelManager,
            FormatHelper formatHelper,
            ScheduledJobManager scheduledJobManager) {
        this.transactionTemplate = transactionTemplate;
        this.bandanaManager = bandanaManager;
        this.solmenoAttachmentManager = solmenoAttachmentManager;
        this.solmenoPageManager = solmenoPageManager;
        this.commentManager = commentManager;
        this.diagramManager = diagramManager;
        this.transformerService = transformerService;
        this.labelManager = labelManager;
        this.formatHelper = formatHelper;
        this.scheduledJobManager = scheduledJobManager;
        BATCH_SIZE = solmenoProduct.getMassConverterBatchSize();
    }

    public JobRunnerResponse runJob(JobRunnerRequest request) {
        JobId jobKey = JobId.of(SOLMENO_CONVERTER_JOB_KEY);
        Gson gson = new Gson();
        // Progress lives only in these global-context JSON entries, so apart from the static
        // fields and the options object the job holds nothing between runs.
        String conversionStateJson = (String) bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.massConverter.state");
        log.debug("runJob(): converter job, starting state " + conversionStateJson);
        // Gson returns null for null JSON, hence the null check before marking the state STARTED.
        BatchConversionState state = gson.fromJson(conversionStateJson, BatchConversionState.class);
        if (state != null)
            state.setConversionState(ConversionStatus.STARTED);
        try {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm:ss a");
            // With no saved state there is nothing to convert, so the job switches its own
            // schedule off.
            if (conversionStateJson == null) {
                scheduledJobManager.disable(jobKey);
                return null;
            }

            List<BatchStartPageObject> todo = state.getTodo();
            // With 25 pending pages and a batch size of 10, this run handles the first 10 pages
            // and then removes those 10 from the front of the list.
            int pageCount = Math.min(todo.size(), BATCH_SIZE);
            String lastConvertedDatesString = (String) bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.massConverter.spaceLastCovertedDates");
            // A missing entry parses to null and is replaced by an empty map; each map read below
            // is handled the same way.
            Map<String, String> lastConvertedDatesMap = new Gson().fromJson(lastConvertedDatesString, new TypeToken<Map<String, String>>() {
            }.getType());
            lastConvertedDatesMap = lastConvertedDatesMap != null ? lastConvertedDatesMap : new HashMap<>();
            String isDiagramConvertedMapString = (String) bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.massConverter.spaceConversionStatus");
            Map<Long, DiagramConversionStatusInfo> isDiagramConvertedMap = new Gson().fromJson(isDiagramConvertedMapString, new TypeToken<Map<Long, DiagramConversionStatusInfo>>() {
            }.getType());
            isDiagramConvertedMap = isDiagramConvertedMap != null ? isDiagramConvertedMap : new HashMap<>();
            // The status map is written back at once, which stores an empty JSON object the first
            // time no entry exists.
            bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.massConverter.spaceConversionStatus", gson.toJson(isDiagramConvertedMap));

            if (!isJobStarted) {
                // On a first run, status entries whose space is among the selected spaces are
                // dropped from the in-memory copy only; the copy written just above still holds
                // them until the first page's write.
                isDiagramConvertedMap = isDiagramConvertedMap.entrySet().stream().filter(x -> !state.getSelectedSpaces().contains(x.getValue().getSpaceKey())).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
            }

            String transformedIdsMapString = (String) bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.massConverter.convertedDiagrams");
            Map<String, List<Long>> transformedIdsMap = new Gson().fromJson(transformedIdsMapString, new TypeToken<Map<String, List<Long>>>() {
            }.getType());
            transformedIdsMap = transformedIdsMap != null ? transformedIdsMap : new HashMap<>();

            for (int i = 0; i < pageCount; i++) {
                BatchConverterData batchConverterData = new BatchConverterData();
                options.setBatchConverterData(batchConverterData);
                // The estimate allows AVG_TIME_FOR_CONVERTING_DIAGRAM seconds per remaining
                // diagram: with total 120 and done 20 the expected completion is 100 seconds from
                // now, formatted with the month/day/year pattern above.
                state.setExpectCompletion(LocalDateTime.now().plusSeconds(((state.getTotal() - state.getDone()) * AVG_TIME_FOR_CONVERTING_DIAGRAM)).format(formatter));
                // The state and the three maps passed here are the same objects that are
                // serialized after this page, so what the converter leaves in them is what gets
                // stored.
                BatchConverter batchConverter = new BatchConverter(transactionTemplate, todo.get(i), solmenoAttachmentManager, solmenoPageManager, commentManager, diagramManager, transformerService, labelManager, formatHelper, state, options, transformedIdsMap, lastConvertedDatesMap, isDiagramConvertedMap);
                batchConverter.handle();
                if(currentState.equals(StateStatus.CANCELLED)) {
                    bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.massConverter.detailedConversionMessages", options.getAllReportMessages().toString(StandardCharsets.UTF_8));
                    BatchConverterLogHandler.getInstance().clearMessages();
                    return null;
                }
                // When every diagram so far has failed the overall result becomes FAILED, and the
                // later SUCCESS step only replaces STARTED, so it cannot undo this.
                if (state.getTotal().equals(state.getFailed())) {
                    state.setConversionState(ConversionStatus.FAILED);
                }
                // More done than total means the counts are inconsistent; the exception is caught
                // below, which marks the run FAILED and disables the job.
                if (state.getTotal() < state.getDone()) {
                    log.error("runJob(): Total number converted diagrams is more than total number of convertible diagrams");
                    BatchConverter.addConversionAndReportLogs("Total number converted diagrams is more than total number of convertible diagrams");
                    throw new RuntimeException("Total number converted diagrams is more than total number of convertible diagrams");
                }

                bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.massConverter.state", state.toString());
                bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.massConverter.convertedDiagrams", gson.toJson(transformedIdsMap));
                bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.massConverter.spaceConversionStatus", gson.toJson(isDiagramConvertedMap));
                bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.massConverter.spaceLastCovertedDates", gson.toJson(lastConvertedDatesMap));
                String reportLogs = options.getAllReportMessages() != null
                        ? options.getAllReportMessages().toString(StandardCharsets.UTF_8) : "";
                bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.massConverter.detailedConversionMessages", reportLogs);
            }

            // Processed pages are removed from the front, one per page handled, so the next run
            // starts at the first page not yet handled.
            for (int i = 0; i < pageCount; i++) {
                todo.remove(todo.get(0));
            }
            // An empty list ends the whole conversion: SUCCESS is set only if nothing earlier set
            // FAILED, and the final status map is also kept under the previous-status key.
            if (todo.isEmpty()) {
                state.setCurrentState(StateStatus.DONE);
                state.setDoneTime();
                BatchConverter.addReportLogs(String.format("Process finished. %s", state.getDoneTime()));
                if (state.getConversionState().equals(ConversionStatus.STARTED))
                    state.setConversionState(ConversionStatus.SUCCESS);
                bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.massConverter.spacePreviousConversionStatus", gson.toJson(isDiagramConvertedMap));
                currentState = StateStatus.DONE;
                String reportLogs = options.getAllReportMessages() != null
                        ? options.getAllReportMessages().toString(StandardCharsets.UTF_8) : "";
                bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.massConverter.detailedConversionMessages", reportLogs);
                // The handler's messages are cleared only here, on cancellation and on error, so
                // messages from earlier runs of one conversion stay in it until then.
                BatchConverterLogHandler.getInstance().clearMessages();
            }
            log.debug("runJob(): converter job, ending state " + state.toString());
            // A cancellation recorded after the last page's check skips the final state write.
            if(currentState.equals(StateStatus.CANCELLED)) {
                return null;
            } else {
                bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.massConverter.state", state.toString());
            }
            // The schedule keeps firing only while the state remains IN_PROGRESS; any other state
            // turns it off.
            if (!state.getCurrentState().equals(StateStatus.IN_PROGRESS)) {
                scheduledJobManager.disable(jobKey);
            }
            // Set only on a run that reached this point, so later runs keep the entries for the
            // selected spaces.
            isJobStarted = true;
            return null;
        } catch (Exception e) {
            // On any error the run is recorded as DONE and FAILED, its messages are saved and then
            // cleared, and the schedule is disabled, so the job does not run again on its own.
            BatchConverter.addConversionAndReportLogs(String.format("Error occurred while running conversion job: %s", e));
            state.setConversionLogs(options.getAllConversionMessages());
            currentState = StateStatus.DONE;
            state.setCurrentState(StateStatus.DONE);
            state.setConversionState(ConversionStatus.FAILED);
            bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.massConverter.state", state.toString());
            String reportLogs = options.getAllReportMessages() != null
                    ? options.getAllReportMessages().toString(StandardCharsets.UTF_8) : "";
            bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "com.solmeno.massConverter.detailedConversionMessages", reportLogs);
            BatchConverterLogHandler.getInstance().clearMessages();
            log.error("runJob(): Error occurred while running conversion job: ", e);
            e.printStackTrace();
            scheduledJobManager.disable(jobKey);
            return null;
        }
    }
}

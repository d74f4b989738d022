/*
 * Builds and runs the searches that find attachments whose indexed text contains the marker
 * string, and controls the scheduled removal job through its trigger id.
 * searchConfluenceForStaticContent feeds the removal job with a bounded, newest-first list of
 * attachments. searchConfluenceForStaticContentForCount runs a site search and backs
 * getStaticContentsCount. The batch size and the completion flag live in ConfluencePropertyDAO,
 * and the cron schedule and enable state live in ScheduledJobManager under the same job id.
 */
package com.solmeno.plugin.confluence.jobs;

import com.atlassian.bonnie.Searchable;
import com.atlassian.confluence.impl.logging.admin.LoggingConfigEntry;
import com.atlassian.confluence.schedule.managers.ScheduledJobManager;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.service.PredefinedSearchBuilder;
import com.atlassian.confluence.search.service.SearchQueryParameters;
import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.SearchSort;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.ContentTypeQuery;
import com.atlassian.confluence.search.v2.query.TextQuery;
import com.atlassian.confluence.search.v2.sort.ModifiedSort;
import com.atlassian.scheduler.config.JobId;
import com.solmeno.plugin.confluence.util.ConfluencePropertyDAO;

import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Searches for, counts and schedules removal of attachments whose text contains
 * SOLMENO_STATIC_CONTENT_ATTACHMENT_COMMENT.
 */
public class StaticContentRemoverJobManager
{
    private static final Logger logger = LoggerFactory.getLogger(StaticContentRemoverJobManager.class);

    /**
     * Trigger id shared by the cron update, enable and disable calls. It must match the id the job
     * is registered under.
     */
    private static final String SOLMENO_SCHEDULEJOB_KEY = "solmenoStaticContentRemoverJobTrigger";
    private static final String SOLMENO_STATIC_CONTENT_REMOVER_JOB_PACKAGE_NAME = "com.solmeno.plugin.confluence.jobs";
    /**
     * Both searches match this text, so attachments must contain it in their indexed content to be
     * found.
     */
    public static final String SOLMENO_STATIC_CONTENT_ATTACHMENT_COMMENT = "SOLMENO STATIC CONTENT";

    private final ScheduledJobManager scheduledJobManager;
    private final SearchManager searchManager;
    private final ConfluencePropertyDAO propertyDAO;
    private final PredefinedSearchBuilder predefinedSearchBuilder;

    public StaticContentRemoverJobManager(SearchManager searchManager,ConfluencePropertyDAO propertyDAO,
                                          PredefinedSearchBuilder predefinedSearchBuilder, ScheduledJobManager scheduledJobManager)
    {
        this.searchManager = searchManager;
        this.propertyDAO = propertyDAO;
        this.scheduledJobManager = scheduledJobManager;
        this.predefinedSearchBuilder = predefinedSearchBuilder;

    }

    /**
     * Counts with Integer.MAX_VALUE as the limit, so the total is not capped by the batch size. If
     * the search is invalid, the error is logged and 0 is returned.
     */
    public int getStaticContentsCount(){
        int staticContentFileCount = 0;
        try {
            List searchResultForStaticContent = searchConfluenceForStaticContentForCount(Integer.MAX_VALUE);
            staticContentFileCount = searchResultForStaticContent.size();
        } catch (InvalidSearchException e) {
            logger.error( e.getMessage());
        }
        return staticContentFileCount;
    }

    /**
     * Builds a Quartz-style daily expression with seconds fixed at 0. For example, hours=2 and
     * minutes=30 give "0 30 2 1/1 * ? *", which fires at 02:30 every day. The values are not
     * range-checked here.
     */
    public void updateCronExpression(int hours, int minutes){
        logger.info("Cron expression before update:" + scheduledJobManager.getCronExpression(getSolmenoScheduleJobKey()));
        scheduledJobManager.updateCronJobSchedule(getSolmenoScheduleJobKey(),"0 " + minutes + " " + hours +" 1/1 * ? *");
        logger.info("Cron expression after update:" + scheduledJobManager.getCronExpression(getSolmenoScheduleJobKey()));
    }

    public void enableInfoLevelLogging(){
        LoggingConfigEntry configEntry = new LoggingConfigEntry(SOLMENO_STATIC_CONTENT_REMOVER_JOB_PACKAGE_NAME, "");
        // Forces INFO on the package logger named by the config entry, so the job's info lines are
        // written.
        LogManager.getLogger(configEntry.getClazz()).setLevel(Level.INFO);
    }

    public void disableInfoLevelLogging(){
        LoggingConfigEntry configEntry = new LoggingConfigEntry(SOLMENO_STATIC_CONTENT_REMOVER_JOB_PACKAGE_NAME, "");
        // A null level makes the log4j logger inherit its parent's level again.
        LogManager.getLogger(configEntry.getClazz()).setLevel(null);
    }

    public void disableContentRemovalJob(){
        logger.debug("disabling solmenoStaticContentRemoverJobTrigger");
        scheduledJobManager.disable(getSolmenoScheduleJobKey());
        logger.debug("disabled solmenoStaticContentRemoverJobTrigger");
    }

    public void enableContentRemovalJob(){
        logger.debug("enabling solmenoStaticContentRemoverJobTrigger");
        scheduledJobManager.enable(getSolmenoScheduleJobKey());
        logger.debug("enabled solmenoStaticContentRemoverJobTrigger");
    }

    /**
     * Runs the predefined site search, which is not limited to attachments. A limit of -1 means
     * the configured batch size.
     */
    public List<SearchResult> searchConfluenceForStaticContentForCount(int maxResultLimit)
            throws InvalidSearchException
    {
        return searchManager.search(predefinedSearchBuilder.buildSiteSearch(
                new SearchQueryParameters(SOLMENO_STATIC_CONTENT_ATTACHMENT_COMMENT), 0
                , maxResultLimit == -1 ? getResultLimit() : maxResultLimit)).getAll();

    }

    public List<Searchable> searchConfluenceForStaticContent(int maxResultLimit) throws InvalidSearchException
    {
        // Restricts matches to attachments that contain the marker text, unlike the site search
        // used for counting.
        SearchQuery query = BooleanQuery.andQuery(new SearchQuery[] {
                new ContentTypeQuery(ContentTypeEnum.ATTACHMENT),
                new TextQuery(SOLMENO_STATIC_CONTENT_ATTACHMENT_COMMENT) });

        // Most recently modified attachments come first, so each batch takes the newest remaining
        // ones.
        ModifiedSort sort = new ModifiedSort(SearchSort.Order.DESCENDING);
        ContentSearch search = new ContentSearch(query, sort, 0 , maxResultLimit == -1 ? getResultLimit() : maxResultLimit);
        logger.info("Starting search for Solmeno Static Content");
        // Returns entities at their indexed version. The job deletes these by id.
        List<Searchable> staticContentResultSet = searchManager.searchEntities(search, SearchManager.EntityVersionPolicy.INDEXED_VERSION);
        logger.info("Total number of results: " + staticContentResultSet.size());
        return staticContentResultSet;
    }

    private JobId getSolmenoScheduleJobKey()
    {
        return JobId.of( SOLMENO_SCHEDULEJOB_KEY );
    }

    public int getResultLimit(){
        // Falls back to 0 when the batch-size property is missing, so a -1 request then searches
        // with a limit of 0.
        return propertyDAO.getInteger(ConfluencePropertyDAO.KEY_BATCH_SIZE_STATIC_CONTENT_HTML, 0 );
    }

    public void setAllContentRemoveFlag(){
        // Marks removal as complete. The job sets this just before disabling its trigger.
        propertyDAO.setValue(ConfluencePropertyDAO.KEY_STATIC_CONTENT_HTML_REMOVAL_COMPLETE, true );
    }


}

/*
 * Deletes attachments found by the static-content search in batches, one batch per scheduled run,
 * and switches its own trigger off once a batch is smaller than the configured limit. runJob asks
 * StaticContentRemoverJobManager for up to getResultLimit() matches. It passes each match's id to
 * removeStaticContent, which re-checks the attachment's name and deletes it in its own
 * transaction. When the batch falls short of the limit, the job records completion in the property
 * store and disables the trigger, so later runs stop.
 */
package com.solmeno.plugin.confluence.jobs;

import com.atlassian.bonnie.Searchable;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.scheduler.JobRunner;
import com.atlassian.scheduler.JobRunnerRequest;
import com.atlassian.scheduler.JobRunnerResponse;
import com.solmeno.plugin.confluence.diagram.SolmenoAttachmentManager;
import com.solmeno.plugin.confluence.license.SolmenoProduct;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scheduled job that deletes Solmeno static HTML attachments one batch per run and disables its own
 * trigger once a batch comes back smaller than the configured limit.
 */
public class SolmenoStaticContentRemoverJob
        implements JobRunner
{

    private static final Logger log = LoggerFactory.getLogger(SolmenoStaticContentRemoverJob.class);
    private final SolmenoAttachmentManager solmenoAttachmentManager;
    private final TransactionTemplate transactionTemplate;
    private final StaticContentRemoverJobManager staticContentRemoverJobManager;
    private final SolmenoProduct solmenoProduct;

    public SolmenoStaticContentRemoverJob(SolmenoAttachmentManager solmenoAttachmentManager,  TransactionTemplate transactionTemplate,
                                         StaticContentRemoverJobManager staticContentRemoverJobManager,
                                         SolmenoProduct solmenoProduct)
    {
        this.solmenoAttachmentManager = solmenoAttachmentManager;
        this.transactionTemplate = transactionTemplate;
        this.staticContentRemoverJobManager = staticContentRemoverJobManager;
        this.solmenoProduct = solmenoProduct;
    }

    /**
     * Does nothing but log when the product flag is off. The trigger stays enabled in that case,
     * so the job keeps firing and skipping.
     */
    @Override
    public JobRunnerResponse runJob(JobRunnerRequest request) {
        log.info("Static Content Removal Enabled :" + solmenoProduct.staticContentRemovalEnabled());
        if(solmenoProduct.staticContentRemovalEnabled()){
            log.info("Starting SolmenoStaticContentRemoverJob:");
            try {
                    // -1 searches with the configured result limit
                    List<Searchable> staticContentResultSet = staticContentRemoverJobManager.searchConfluenceForStaticContent(-1);
                    // Each id is removed in a separate transaction, so a failure on one attachment
                    // ends the loop but leaves earlier deletions committed.
                    for(Searchable staticContentToRemove : staticContentResultSet) {
                        removeStaticContent(staticContentToRemove.getId());

                    }
                    log.info("staticContentResultSet.size():" + staticContentResultSet.size());
                log.info("staticContentRemoverJobManager.getResultLimit():" + staticContentRemoverJobManager.getResultLimit());
                    // A full batch means more may remain, so the trigger stays on. With a limit of
                    // 50, a run finding 50 keeps the job scheduled, while one finding 30 disables
                    // it. With the property unset the limit is 0, and no list size is below 0, so
                    // this branch is never taken.
                    if(staticContentResultSet.size() < staticContentRemoverJobManager.getResultLimit()){
                        log.info("All static content deleted. Will disable the job now. In the future, if this job runs and if no static HTML content is found, " +
                                "it will be disabled immediately.");
                        // The completion flag is written before the trigger is disabled, so the
                        // flag is already set if disabling throws.
                        staticContentRemoverJobManager.setAllContentRemoveFlag();
                        staticContentRemoverJobManager.disableContentRemovalJob();
                    }

            } catch (InvalidSearchException e) {
                // Search failures are only logged. The trigger stays enabled, so the next
                // scheduled run tries again.
                log.error(e.getMessage());
            }catch (Exception e) {
                log.error(e.getMessage());
            }
            log.info("Finishing SolmenoStaticContentRemoverJob");
        }
        // Returns null instead of a JobRunnerResponse on every path, including after an exception.
        return null;
    }

    /**
     * Returns the attachment looked up by id, whether or not it was deleted. The caller in runJob
     * ignores this value.
     */
    public Attachment removeStaticContent(long id) {
        log.info("ID of Static Content to remove : " + id);
        return transactionTemplate.execute(new TransactionCallback<Attachment>()
        {
            public Attachment doInTransaction()
            {
                Attachment staticHTMLAtt = solmenoAttachmentManager.getAttachmentOldWay(id);
                // The check is case-insensitive, so "Diagram.HTML" is deleted while "diagram.svg"
                // is logged and kept. getAttachmentOldWay's result is dereferenced without a null
                // check.
                if (staticHTMLAtt.getDisplayTitle().toLowerCase().endsWith(".html")) {
                    log.info("Removing attachment : " + staticHTMLAtt.getDisplayTitle() + " "+ staticHTMLAtt.getAttachmentsUrlPath());
                    solmenoAttachmentManager.removeAttachmentWithoutNotificationsOldWay(staticHTMLAtt);
                } else {
                  // if something gets by the searchConfluenceForStaticContent(): query, we dont want it to be deleted.
                    log.info("Did not remove attachment : "
                            + staticHTMLAtt.getDisplayTitle()
                            + " as the file name is " + staticHTMLAtt.getDisplayTitle()
                            + " and hence not a valid file. File path is:"
                            + staticHTMLAtt.getAttachmentsUrlPath()
                    );
                }
                return staticHTMLAtt;
            }
        });
    }

}

/*
 * Drives the host from HostTestBase over HTTP as the administrator, the plain user or anonymously,
 * covering the plug-in's admin pages, static content cleanup, batch scan and conversion, and its
 * install and enable listeners. Scheduled jobs are never waited for: each is run at once on the
 * test thread, and its result is then read back through the REST endpoints and admin pages.
 */
package com.atlassian.confluence.standin.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.atlassian.confluence.event.events.plugin.PluginInstallEvent;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.SavableAttachment;
import com.atlassian.confluence.standin.IntervalScheduledJobManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.event.PluginEventManager;
import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.atlassian.scheduler.JobRunner;
import com.atlassian.scheduler.config.JobId;
import com.solmeno.plugin.confluence.jobs.SolmenoMassConverterJob;
import com.solmeno.plugin.confluence.jobs.SolmenoScanJob;
import com.solmeno.plugin.confluence.jobs.SolmenoStaticContentRemoverJob;
import com.solmeno.plugin.confluence.jobs.StaticContentRemoverJobManager;
import com.solmeno.plugin.confluence.util.ConfluencePropertyDAO;

import java.io.ByteArrayInputStream;
import java.net.http.HttpResponse;
import java.util.List;

import org.junit.Test;

/** The admin pages, the static content cleanup, the batch scan and conversion with their jobs, and the start events, through the started host. */
public class AdminAndJobsTest extends HostTestBase {

    private static final JobId REMOVAL = JobId.of("solmenoStaticContentRemoverJobTrigger");

    private static IntervalScheduledJobManager jobs() {
        return host.site.getComponent("scheduledJobManager");
    }

    /** One run of a scheduled job, now rather than at its interval. */
    private static void run(Class<? extends JobRunner> job) {
        // Unlike the atlassian-scheduler, which calls runJob on its own thread with a
        // JobRunnerRequest, the job runs here on the test's thread with a null request; the
        // thread's user is then cleared so that none a job leaves set reaches the test's later
        // direct calls to plug-in beans.
        host.plugin.getBean(job).runJob(null);
        AuthenticatedUserThreadLocal.set(null);
    }

    @Test
    public void savingTheSettingsSchedulesTheStaticContentRemoval() throws Exception {
        String off = "staticContentRemoval=false&jobScheduledHrs=4&jobScheduledMins=0";
        saveSettings(off);
        assertEquals("0 0 4 1/1 * ? *", jobs().getCronExpression(REMOVAL));
        assertTrue(jobs().getScheduledJob(REMOVAL).isDisabled());
        String page = saveSettings("staticContentRemoval=true&batchSizeStaticContentHTML=600&jobScheduledHrs=3&jobScheduledMins=15");
        assertEquals("0 15 3 1/1 * ? *", jobs().getCronExpression(REMOVAL));
        assertFalse(jobs().getScheduledJob(REMOVAL).isDisabled());
        // at most 500 attachments a run
        assertTrue(page, page.contains("name=\"batchSizeStaticContentHTML\" value=\"500\""));
        saveSettings(off);
        assertTrue(jobs().getScheduledJob(REMOVAL).isDisabled());
    }

    @Test
    public void adminPagesShowTheirLinksToAdministratorsOnly() throws Exception {
        String actions = "/plugins/solmeno/";
        assertTrue(get(actions + "adminallexternallink.action", "admin").body().contains("href=\"/confluence/rest/solmeno/1.0/marketplace/1.0\""));
        assertTrue(get(actions + "adminlucidchartbatchconverter.action", "admin").body().contains("action=\"/confluence/rest/solmeno/1.0/admin/batch/scan\""));
        assertTrue(get(actions + "install.action?type=Upgrade", "admin").body().contains("<title>Solmeno is upgraded"));
        assertTrue(get(actions + "install.action", "admin").body().contains("<title>Solmeno is installed"));
        assertTrue(get(actions + "postinstall.action", "admin").body().contains("<a href=\"/confluence/plugins/solmeno/showsolmenoadmin.action\">Configure it</a>"));
        for (String action : List.of("showsolmenoadmin", "adminallexternallink", "adminlucidchartbatchconverter", "install", "postinstall")) {
            assertEquals(action, 403, get(actions + action + ".action", "user").statusCode());
        }
    }

    @Test
    public void staticContentCleanupKeepsTheRemovedFilesAndTheFinishedState() throws Exception {
        String cleanup = R + "/admin/static-content";
        assertEquals(200, post(cleanup + "/remove?attId=77&attName=old.html&pageName=Diagram%20page&spaceName=Demo", "", "admin").statusCode());
        assertTrue(get(cleanup + "/files", "admin").body().contains("\"attId\":\"77\""));
        assertEquals("[]", get(cleanup + "/files?offset=1", "admin").body());
        assertEquals("{\"count\":1}", get(cleanup + "/counts", "admin").body());
        assertEquals("{\"state\":\"UNFINISHED\"}", get(cleanup + "/finished", "admin").body());
        post(cleanup + "/finish", "", "admin");
        assertEquals("{\"state\":\"FINISHED\"}", get(cleanup + "/finished", "admin").body());
        // administrators only
        assertEquals(403, get(cleanup + "/files", "user").statusCode());
        assertEquals(403, get(cleanup + "/counts", null).statusCode());
        assertEquals(403, post(cleanup + "/remove?attId=78", "", "user").statusCode());
        assertEquals(403, post(cleanup + "/finish", "", "user").statusCode());
    }

    private static void attach(String name, String type) throws Exception {
        byte[] data = "<html></html>".getBytes();
        Attachment attachment = new Attachment(name, type, data.length, StaticContentRemoverJobManager.SOLMENO_STATIC_CONTENT_ATTACHMENT_COMMENT);
        attachment.setContainer(host.page);
        ((AttachmentManager) host.site.getComponent("attachmentManager")).saveAttachments(
                List.of(new SavableAttachment(attachment, null, new ByteArrayInputStream(data))));
    }

    @Test
    public void removerJobDeletesTheStaticHtmlAndThenStops() throws Exception {
        attach("static.html", "text/html");
        attach("static.png", "image/png");
        String settings = saveSettings("staticContentRemoval=true&batchSizeStaticContentHTML=10&jobScheduledHrs=2&jobScheduledMins=0");
        assertTrue(settings, settings.contains("found: 2</p>"));
        run(SolmenoStaticContentRemoverJob.class);
        AttachmentManager attachments = host.site.getComponent("attachmentManager");
        assertNull(attachments.getAttachment(host.page, "static.html"));
        // only HTML files go
        assertNotNull(attachments.getAttachment(host.page, "static.png"));
        // fewer found than a run may remove: all are removed and the job stops
        assertTrue(jobs().getScheduledJob(REMOVAL).isDisabled());
        settings = get("/plugins/solmeno/showsolmenoadmin.action", "admin").body();
        assertTrue(settings, settings.contains("found: 1, all removed</p>"));
    }

    @Test
    public void scanJobFindsTheDrawioDiagram() throws Exception {
        String scan = R + "/admin/batch/scan";
        assertEquals(403, post(scan, "", "user").statusCode());
        assertTrue(post(scan, "", "admin").body().contains("\"currentState\":\"IN_PROGRESS\""));
        HttpResponse<String> again = post(scan, "", "admin");
        assertEquals(500, again.statusCode());
        assertTrue(again.body(), again.body().contains("Scan is already in progress"));
        // The same direct call as run() but without clearing the user, so the assertion below
        // checks that the scan itself left the thread with no user.
        host.plugin.getBean(SolmenoScanJob.class).runJob(null);
        // the scan runs as the administrator who started it and leaves the thread as it found it
        assertNull(AuthenticatedUserThreadLocal.get());
        String progress = get(scan + "/progress", "admin").body();
        assertTrue(progress, progress.contains("\"attachmentId\":" + host.drawio.getId() + ",\"type\":\"draw.io\""));
        assertTrue(progress, progress.contains("\"currentState\":\"DONE\""));
        assertEquals("{\"scanStatus\":\"DONE\"}", get(scan + "/status", "admin").body());
        String report = post(scan + "/report", "{}", "admin").body();
        assertTrue(report, report.contains("Found a draw.io diagram 'flow' on the page 'Diagram page'"));
        // the job stops once done; a cancel brings back the last finished scan
        assertTrue(jobs().getScheduledJob(JobId.of(SolmenoScanJob.SOLMENO_SCAN_JOB_KEY)).isDisabled());
        assertTrue(post(scan + "/cancel", "", "admin").body().contains("\"currentState\":\"DONE\""));
    }

    @Test
    public void conversionJobConvertsTheDrawioDiagram() throws Exception {
        String conversion = R + "/admin/batch/conversion";
        String request = "{\"pageObjects\":[{\"pageId\":" + host.page.getId() + ",\"diagramIds\":[%d]}],\"selectedSpaces\":[\"DEMO\"]}";
        // the converter page scans first
        post(R + "/admin/batch/scan", "", "admin");
        run(SolmenoScanJob.class);
        assertEquals(403, post(conversion, String.format(request, host.drawio.getId()), "user").statusCode());
        assertTrue(post(conversion, String.format(request, host.drawio.getId()), "admin").body().contains("\"currentState\":\"IN_PROGRESS\""));
        HttpResponse<String> again = post(conversion, String.format(request, host.drawio.getId()), "admin");
        assertEquals(500, again.statusCode());
        assertTrue(again.body(), again.body().contains("Conversion is already in progress"));
        run(SolmenoMassConverterJob.class);
        String progress = get(conversion + "/progress", "admin").body();
        assertTrue(progress, progress.contains("\"done\":1,\"skipped\":0,\"failed\":0,\"currentState\":\"DONE\"") && progress.contains("\"conversionState\":\"SUCCESS\""));
        assertTrue(get(conversion + "/converted-diagrams", "admin").body().contains("\"diagramName\":\"flow (from Draw.io)\""));
        assertTrue(get("/pages/viewpage.action?pageId=" + host.page.getId(), null).body().contains("/flow%20%28from%20Draw.io%29.png"));
        assertTrue(get(R + "/admin/batch/scan/progress", "admin").body().contains("\"spaceConversionStatus\":\"SUCCESS\""));
        assertTrue(post(conversion + "/report", "{}", "admin").body().contains("Success: 1"));

        // a diagram of no format it converts fails, and with it the whole conversion
        post(conversion, String.format(request, host.diagram.getId()), "admin");
        run(SolmenoMassConverterJob.class);
        progress = get(conversion + "/progress", "admin").body();
        assertTrue(progress, progress.contains("\"failed\":1") && progress.contains("\"conversionState\":\"FAILED\""));
        // after a cancel there is nothing to report
        assertEquals("{\"status\":\"CANCELLED\"}", post(conversion + "/cancel", "", "admin").body());
        assertEquals(500, post(conversion + "/report", "{}", "admin").statusCode());
    }

    @Test
    public void startEventsReachTheListeners() throws Exception {
        // installing the plug-in, and no other, stops the static content removal
        jobs().enable(REMOVAL);
        EventPublisher publisher = host.site.getComponent("eventPublisher");
        publisher.publish(new PluginInstallEvent("other.plugin"));
        assertFalse(jobs().getScheduledJob(REMOVAL).isDisabled());
        publisher.publish(new PluginInstallEvent(Main.PLUGIN_KEY));
        assertTrue(jobs().getScheduledJob(REMOVAL).isDisabled());
        // enabling this plug-in, and no other, forgets the editor window setting
        ConfluencePropertyDAO properties = host.plugin.getBean(ConfluencePropertyDAO.class);
        properties.setValue(ConfluencePropertyDAO.KEY_EDITOR_OWN_WINDOW, true);
        PluginEventManager events = host.site.getComponent("pluginEventManager");
        events.broadcast(new PluginEnabledEvent(() -> "other.plugin"));
        assertTrue(properties.getBoolean(ConfluencePropertyDAO.KEY_EDITOR_OWN_WINDOW));
        events.broadcast(new PluginEnabledEvent(() -> Main.PLUGIN_KEY));
        assertFalse(properties.getBoolean(ConfluencePropertyDAO.KEY_EDITOR_OWN_WINDOW));
    }
}

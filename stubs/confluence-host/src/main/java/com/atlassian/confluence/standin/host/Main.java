// Stand-in for the wiki host program: loads the plug-in into the in-memory host (stubs/confluence) and serves it on 127.0.0.1.
package com.atlassian.confluence.standin.host;

import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.event.events.plugin.PluginInstallEvent;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.pages.SavableAttachment;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.standin.CurrentRequest;
import com.atlassian.confluence.standin.EntityManagerActiveObjects;
import com.atlassian.confluence.standin.IntervalScheduledJobManager;
import com.atlassian.confluence.standin.MemorySearchManager;
import com.atlassian.confluence.standin.Site;
import com.atlassian.confluence.standin.SiteUser;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.event.PluginEventManager;
import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.atlassian.scheduler.config.JobId;
import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;
import com.solmeno.plugin.confluence.api.v1.ShapeServlet;
import com.solmeno.plugin.confluence.api.v1.ao.CustomLibraryEntity;
import com.solmeno.plugin.confluence.api.v1.ao.CustomShapeEntity;
import com.solmeno.plugin.confluence.api.v1.ao.DiagramDraftCollaborator;
import com.solmeno.plugin.confluence.api.v1.ao.DiagramDraftEntity;
import com.solmeno.plugin.confluence.api.v1.ao.DraftContentEntity;
import com.solmeno.plugin.confluence.api.v1.ao.EmbDiagramEntity;
import com.solmeno.plugin.confluence.api.v1.ao.StaticContentRemoved;
import com.solmeno.plugin.confluence.api.v1.ao.StaticContentState;
import com.solmeno.plugin.confluence.api.v1.ao.UserEntity;
import com.solmeno.plugin.confluence.api.v1.ao.UserToLibraryEntity;
import com.solmeno.plugin.confluence.api.v1.mapper.AuthorizationExceptionMapper;
import com.solmeno.plugin.confluence.api.v1.mapper.ObjectNotFoundExceptionMapper;
import com.solmeno.plugin.confluence.api.v1.mapper.WebApplicationExceptionMapper;
import com.solmeno.plugin.confluence.diagram.DiagramManager;
import com.solmeno.plugin.confluence.jobs.SolmenoMassConverterJob;
import com.solmeno.plugin.confluence.jobs.SolmenoScanJob;
import com.solmeno.plugin.confluence.jobs.SolmenoStaticContentRemoverJob;
import com.solmeno.plugin.confluence.license.SolmenoProduct;
import com.solmeno.plugin.confluence.search.SolmenoDiagramExtractor;
import com.solmeno.plugin.confluence.spring.SpringBeans;
import com.solmeno.template.TemplateManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import net.java.ao.EntityManager;
import net.java.ao.atlassian.AtlassianFieldNameConverter;
import net.java.ao.atlassian.AtlassianIndexNameConverter;
import net.java.ao.atlassian.AtlassianSequenceNameConverter;
import net.java.ao.atlassian.AtlassianTableNameConverter;
import net.java.ao.atlassian.AtlassianTriggerNameConverter;
import net.java.ao.atlassian.AtlassianUniqueNameConverter;
import net.java.ao.builder.EntityManagerBuilder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.ServerProperties;
import org.glassfish.jersey.servlet.ServletContainer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Does the host's part for the plug-in: the host's services (with ActiveObjects over an in-memory
 * H2 database) in ContainerManager, the plug-in's Spring context, its scheduled jobs, extractor and
 * start events, and a seeded site, served at http://127.0.0.1:PORT/confluence (-Dport, default 1990).
 * The request's user is named by the X-User header or the os_username parameter; none is anonymous.
 */
public class Main {
    private static final Logger log = LoggerFactory.getLogger(Main.class);

    public static final String CONTEXT_PATH = "/confluence";
    public static final String PLUGIN_KEY = "com.solmeno.integration.confluence";
    public static final String DIAGRAM = "diagram";
    public static final String DRAWIO = "flow";
    // Jersey takes the resources, registered as instances, for providers too and warns of each
    private static final java.util.logging.Logger JERSEY_PROVIDERS = java.util.logging.Logger.getLogger("org.glassfish.jersey.internal.inject.Providers");

    public final Site site;
    public final AnnotationConfigApplicationContext plugin;
    public final Server server;
    public Page page;
    public BlogPost blogPost;
    public Attachment diagram;
    public Attachment drawio;

    public Main(int port) throws Exception {
        JERSEY_PROVIDERS.setLevel(Level.SEVERE);
        site = new Site("http://127.0.0.1:" + port + CONTEXT_PATH, CONTEXT_PATH);
        // Each start opens a fresh in-memory H2 database under a random name, so all ActiveObjects
        // data is lost when the process ends, unlike the real host, which keeps the plug-in's
        // tables in its own database; DB_CLOSE_DELAY=-1 keeps the database alive while no
        // connection is open.
        EntityManager entityManager = EntityManagerBuilder.url("jdbc:h2:mem:solmeno-" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1")
                .username("sa").password("").schema("PUBLIC").none()
                .tableNameConverter(new AtlassianTableNameConverter(name -> "AO_SOLM_" + name))
                .fieldNameConverter(new AtlassianFieldNameConverter())
                .sequenceNameConverter(new AtlassianSequenceNameConverter())
                .triggerNameConverter(new AtlassianTriggerNameConverter())
                .indexNameConverter(new AtlassianIndexNameConverter())
                .uniqueNameConverter(new AtlassianUniqueNameConverter())
                .build();
        entityManager.migrate(CustomLibraryEntity.class, CustomShapeEntity.class, DiagramDraftCollaborator.class,
                DiagramDraftEntity.class, DraftContentEntity.class, EmbDiagramEntity.class, StaticContentRemoved.class,
                StaticContentState.class, UserEntity.class, UserToLibraryEntity.class);
        site.registerComponents(Map.of("activeObjects", new EntityManagerActiveObjects(entityManager)));
        plugin = new AnnotationConfigApplicationContext(SpringBeans.class);

        // the plug-in's modules that the host runs: scheduled jobs, the attachment text extractor, the start events' listeners
        SolmenoProduct product = plugin.getBean(SolmenoProduct.class);
        IntervalScheduledJobManager jobs = site.getComponent("scheduledJobManager");
        jobs.register(JobId.of("solmenoScanJobConfig"), plugin.getBean(SolmenoScanJob.class), product.getScanJobInterval(), false);
        jobs.register(JobId.of("solmenoMassConverterJobConfig"), plugin.getBean(SolmenoMassConverterJob.class), product.getMassConverterInterval(), false);
        jobs.registerCron(JobId.of("solmenoStaticContentRemoverJobTrigger"), plugin.getBean(SolmenoStaticContentRemoverJob.class), "0 0 2 1/1 * ? *", false);
        ((MemorySearchManager) site.getComponent("searchManager")).addExtractor(create(SolmenoDiagramExtractor.class));
        ((EventPublisher) site.getComponent("eventPublisher")).publish(new PluginInstallEvent(PLUGIN_KEY));
        ((PluginEventManager) site.getComponent("pluginEventManager")).broadcast(new PluginEnabledEvent(() -> PLUGIN_KEY));

        seed();
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);
        server.setHandler(handler());
        server.start();
    }

    /** A new instance of one of the plug-in's classes, its constructor's arguments taken from the plug-in's beans. */
    @SuppressWarnings("unchecked")
    <T> T create(Class<T> type) {
        return (T) plugin.getAutowireCapableBeanFactory().createBean(type, AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR, false);
    }

    /** An administrator, a plain user, a space with a page holding a diagram (shown by its macro) and a draw.io diagram, and a blog post showing the page's diagram in wiki markup beside two macros that fail. */
    private void seed() throws IOException {
        SiteUser admin = site.addUser("admin", "Administrator", "admin@example.com");
        site.addToGroup("admin", Site.ADMINISTRATORS);
        site.addUser("user", "Plain User", "user@example.com");
        site.grant(null, Site.ANYONE, "USECONFLUENCE");
        AuthenticatedUserThreadLocal.set(admin);
        try {
            Space space = ((SpaceManager) site.getComponent("spaceManager")).createSpace("DEMO", "Demo", "The seeded space", admin);
            site.grant("DEMO", Site.ANYONE, "VIEWSPACE");
            site.grant("DEMO", "user", Site.SPACE_PERMISSIONS.toArray(new String[0]));
            PageManager pageManager = site.getComponent("pageManager");
            page = new Page();
            page.setSpace(space);
            page.setTitle("Diagram page");
            page.setBodyAsString("<p>The seeded diagram:</p><ac:structured-macro ac:name=\"solmeno\" ac:schema-version=\"1\" ac:macro-id=\""
                    + UUID.nameUUIDFromBytes(DIAGRAM.getBytes()) + "\"><ac:parameter ac:name=\"name\">" + DIAGRAM + "</ac:parameter></ac:structured-macro>"
                    + "<p>A draw.io diagram for the batch converter:</p><ac:structured-macro ac:name=\"drawio\" ac:schema-version=\"1\">"
                    + "<ac:parameter ac:name=\"diagramName\">" + DRAWIO + "</ac:parameter></ac:structured-macro>");
            pageManager.saveContentEntity(page, DefaultSaveContext.DEFAULT);
            // the diagram is the template library's flowchart, stored by the plug-in's diagram manager
            TemplateManager templates = plugin.getBean(TemplateManager.class);
            String png = "data:image/png;base64," + Base64.getEncoder().encodeToString(templates.getPreviewImage("basic-flowchart").readAllBytes());
            diagram = plugin.getBean(DiagramManager.class).create(page, DIAGRAM, templates.getTemplateContent("basic-flowchart"), png).getLeft();
            // a draw.io attachment as that app stores it (the batch scan finds it by its comment)
            byte[] drawioData = ("<mxfile><diagram id=\"d\" name=\"Page-1\"><mxGraphModel><root><mxCell id=\"0\"/><mxCell id=\"1\" parent=\"0\"/>"
                    + "<mxCell id=\"2\" value=\"Start\" style=\"rounded=1;\" vertex=\"1\" parent=\"1\"><mxGeometry x=\"20\" y=\"20\" width=\"120\" height=\"60\" as=\"geometry\"/></mxCell>"
                    + "</root></mxGraphModel></diagram></mxfile>").getBytes(StandardCharsets.UTF_8);
            drawio = new Attachment(DRAWIO, "application/vnd.jgraph.mxfile", drawioData.length, "draw.io diagram");
            drawio.setContainer(page);
            ((AttachmentManager) site.getComponent("attachmentManager")).saveAttachments(
                    List.of(new SavableAttachment(drawio, null, new ByteArrayInputStream(drawioData))));
            blogPost = new BlogPost();
            blogPost.setSpace(space);
            blogPost.setTitle("Seeded blog post");
            blogPost.setBodyAsString("<p>The page's diagram, in wiki markup:</p><ac:structured-macro ac:name=\"unmigrated-wiki-markup\">"
                    + "<ac:plain-text-body><![CDATA[{solmeno:name=" + DIAGRAM + "|pageid=" + page.getId() + "}]]></ac:plain-text-body></ac:structured-macro>"
                    + "<p>A diagram that is not there, and a name that is not allowed:</p>"
                    + "<ac:structured-macro ac:name=\"solmeno\"><ac:parameter ac:name=\"name\">missing</ac:parameter></ac:structured-macro>"
                    + "<ac:structured-macro ac:name=\"solmeno\"><ac:parameter ac:name=\"name\">bad/name</ac:parameter></ac:structured-macro>");
            pageManager.saveContentEntity(blogPost, DefaultSaveContext.DEFAULT);
        } finally {
            AuthenticatedUserThreadLocal.set(null);
        }
    }

    private ServletContextHandler handler() {
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath(CONTEXT_PATH);
        context.addFilter(new FilterHolder((Filter) (request, response, chain) -> {
            HttpServletRequest req = (HttpServletRequest) request;
            // Unlike the real host, no password or session is checked: the X-User header names the
            // user, else the os_username parameter, and the name alone is enough to act as that
            // user.
            String name = req.getHeader("X-User") != null ? req.getHeader("X-User") : req.getParameter("os_username");
            SiteUser user = site.getUser(name);
            // An unknown name is refused with 401 before any servlet runs, rather than going on as
            // anonymous.
            if (name != null && user == null) {
                ((HttpServletResponse) response).sendError(HttpServletResponse.SC_UNAUTHORIZED, "No user " + name);
                return;
            }
            AuthenticatedUserThreadLocal.set(user);
            CurrentRequest.set(req);
            try {
                chain.doFilter(request, response);
            } finally {
                AuthenticatedUserThreadLocal.set(null);
                CurrentRequest.set(null);
            }
        }), "/*", EnumSet.of(DispatcherType.REQUEST));

        ResourceConfig rest = new ResourceConfig(JsonProvider.class, AuthorizationExceptionMapper.class,
                ObjectNotFoundExceptionMapper.class, WebApplicationExceptionMapper.class)
                .property(ServerProperties.WADL_FEATURE_DISABLE, true)
                .property(ServerProperties.RESPONSE_SET_STATUS_OVER_SEND_ERROR, true);
        plugin.getBeansWithAnnotation(Path.class).values().forEach(rest::register);
        context.addServlet(new ServletHolder(new ServletContainer(rest)), "/rest/solmeno/1.0/*");
        context.addServlet(new ServletHolder(plugin.getBean(ShapeServlet.class)), "/plugins/servlet/com.solmeno.plugin/*");
        context.addServlet(new ServletHolder(new HostServlet(this)), "/");
        return context;
    }

    /** JSON, by the DTOs' JAXB annotations; also for entities whose resource method names no media type. */
    @Produces(MediaType.APPLICATION_JSON)
    public static class JsonProvider extends JacksonJaxbJsonProvider {
    }

    public void stop() throws Exception {
        server.stop();
        ((IntervalScheduledJobManager) site.getComponent("scheduledJobManager")).shutdown();
        plugin.close();
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("port", 1990);
        Main main = new Main(port);
        log.info("Site at http://127.0.0.1:{}{} with users admin (an administrator) and user; space DEMO: page {} ('{}', diagram '{}' attachment {}, "
                + "draw.io attachment {}), blog post {}", port, CONTEXT_PATH, main.page.getId(), main.page.getTitle(), DIAGRAM, main.diagram.getId(),
                main.drawio.getId(), main.blogPost.getId());
    }
}

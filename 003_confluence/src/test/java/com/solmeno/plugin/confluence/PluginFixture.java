/*
 * Builds a fresh plug-in for each test: a new H2 database under a random name gets the
 * ActiveObjects tables, is registered on the site as "activeObjects", and only then is the Spring
 * context of SpringBeans started. After that, the diagram extractor is assembled from two of the
 * context's beans and handed to the site search. Tests reach beans through bean, act as a user
 * after logIn, and must call close, which unbinds the thread's user, stops the context and
 * disposes the database provider. Because every fixture has its own database name, no rows are
 * shared between fixtures.
 */
package com.solmeno.plugin.confluence;

import com.atlassian.confluence.standin.EntityManagerActiveObjects;
import com.atlassian.confluence.standin.MemorySearchManager;
import com.atlassian.confluence.standin.Site;
import com.atlassian.confluence.standin.SiteUser;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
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
import com.solmeno.plugin.confluence.diagram.SolmenoAttachmentManager;
import com.solmeno.plugin.confluence.search.SolmenoDiagramExtractor;
import com.solmeno.plugin.confluence.spring.SpringBeans;
import com.solmeno.plugin.confluence.transform.TransformerServiceManager;

import java.util.Map;
import java.util.UUID;

import net.java.ao.EntityManager;
import net.java.ao.atlassian.AtlassianFieldNameConverter;
import net.java.ao.atlassian.AtlassianTableNameConverter;
import net.java.ao.builder.EntityManagerBuilder;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The plug-in as the host starts it, for tests: an in-memory site (the host stand-in) whose
 * components and ActiveObjects (over a private in-memory H2) fill ContainerManager first, then the
 * Spring context of SpringBeans and OsgiBeans; the plug-in's text extractor is given to the
 * site's search. The licence manager answers no licence.
 */
public class PluginFixture implements AutoCloseable {

    public final Site site = new Site("http://127.0.0.1:8090/confluence", "/confluence");
    public final AnnotationConfigApplicationContext context;
    private final EntityManager entityManager;

    public PluginFixture() throws Exception {
        // The random UUID gives each fixture a separate in-memory database. DB_CLOSE_DELAY=-1
        // tells H2 to keep that database open while no connection is held, so stored rows survive
        // between the provider's connections.
        entityManager = EntityManagerBuilder.url("jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1")
                .username("sa").password("").schema("PUBLIC").auto()
                .tableNameConverter(new AtlassianTableNameConverter(name -> "AO_501E70_" + name))
                .fieldNameConverter(new AtlassianFieldNameConverter())
                .build();
        // Tables exist only for the entities listed here, and they are created before any bean of
        // the context can run a query. An entity left off this list has no table in the test
        // database.
        entityManager.migrate(CustomLibraryEntity.class, CustomShapeEntity.class, UserToLibraryEntity.class, UserEntity.class,
                DiagramDraftEntity.class, DraftContentEntity.class, DiagramDraftCollaborator.class, EmbDiagramEntity.class,
                StaticContentRemoved.class, StaticContentState.class);
        // The site's components are filled before the context is built, so ActiveObjects is
        // already there when the plug-in's beans start.
        site.registerComponents(Map.of("activeObjects", new EntityManagerActiveObjects(entityManager)));
        context = new AnnotationConfigApplicationContext(SpringBeans.class);
        // The extractor takes two beans of the context, so it can only be added once the context
        // exists. From then on, content indexed by the site's search passes through the plug-in's
        // extraction.
        site.<MemorySearchManager>getComponent("searchManager").addExtractor(
                new SolmenoDiagramExtractor(bean(SolmenoAttachmentManager.class), bean(TransformerServiceManager.class)));
    }

    /**
     * Spring's getBean by type throws when no bean of the type exists, or when more than one fits.
     */
    public <T> T bean(Class<T> type) {
        return context.getBean(type);
    }

    /** Adds a user and lets this thread work for them. */
    public SiteUser logIn(String name) {
        SiteUser user = site.addUser(name, name.toUpperCase(), name + "@example.com");
        // Only the calling thread acts as this user; any other thread stays anonymous.
        AuthenticatedUserThreadLocal.set(user);
        return user;
    }

    @Override
    public void close() {
        // The thread's user is cleared first, so a later test on the same thread starts anonymous.
        // The context is then closed while the database is still reachable, and the provider is
        // disposed last.
        AuthenticatedUserThreadLocal.set(null);
        context.close();
        entityManager.getProvider().dispose();
    }
}

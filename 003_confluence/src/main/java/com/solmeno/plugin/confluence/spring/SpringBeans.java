/*
 * Declares the plugin's Spring wiring. Most @Bean methods build one object with new and take their
 * collaborators as parameters, which Spring resolves by type from this class, the three imported
 * configurations and the rest of the context. Data flows from host services such as Bandana,
 * ActiveObjects and the page, attachment and search managers, through shared helpers like the
 * property store, the format helper and the page and attachment managers, and on into the diagram
 * managers, scheduled jobs, macros and REST resources. No method sets a scope, so every bean is a
 * singleton shared by all its consumers. Build order follows the parameters: Spring creates a
 * method's dependencies before calling it, whatever the order of declaration.
 */
package com.solmeno.plugin.confluence.spring;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.cache.CacheManager;
import com.atlassian.confluence.api.service.content.AttachmentService;
import com.atlassian.confluence.api.service.content.ContentService;
import com.atlassian.confluence.api.service.content.SpaceService;
import com.atlassian.confluence.api.service.permissions.OperationService;
import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContextPathHolder;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.CommentManager;
import com.atlassian.confluence.pages.DraftManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.pages.thumbnail.ThumbnailManager;
import com.atlassian.confluence.plugin.services.VelocityHelperService;
import com.atlassian.confluence.schedule.managers.ScheduledJobManager;
import com.atlassian.confluence.search.contentnames.QueryTokenizer;
import com.atlassian.confluence.search.service.PredefinedSearchBuilder;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SiteSearchPermissionsQueryFactory;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.setup.settings.GlobalSettingsManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.i18n.I18NBeanFactory;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.event.PluginEventManager;
import com.atlassian.plugins.osgi.javaconfig.configs.beans.ModuleFactoryBean;
import com.atlassian.plugins.osgi.javaconfig.configs.beans.PluginAccessorBean;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.solmeno.plugin.confluence.api.v1.BandanaToolController;
import com.solmeno.plugin.confluence.api.v1.BatchDiagramConvert;
import com.solmeno.plugin.confluence.api.v1.BatchDiagramScan;
import com.solmeno.plugin.confluence.api.v1.ContentEntityObjectResource;
import com.solmeno.plugin.confluence.api.v1.DiagramResource;
import com.solmeno.plugin.confluence.api.v1.EmbeddedDiagramResource;
import com.solmeno.plugin.confluence.api.v1.ImageResource;
import com.solmeno.plugin.confluence.api.v1.MarketplaceDebugResource;
import com.solmeno.plugin.confluence.api.v1.PageResource;
import com.solmeno.plugin.confluence.api.v1.PropertyResource;
import com.solmeno.plugin.confluence.api.v1.QAResources;
import com.solmeno.plugin.confluence.api.v1.ShapeLibraryResource;
import com.solmeno.plugin.confluence.api.v1.ShapeResource;
import com.solmeno.plugin.confluence.api.v1.ShapeServlet;
import com.solmeno.plugin.confluence.api.v1.SpaceResource;
import com.solmeno.plugin.confluence.api.v1.StaticContentCleanup;
import com.solmeno.plugin.confluence.api.v1.StencilResource;
import com.solmeno.plugin.confluence.api.v1.TemplateLibraryResource;
import com.solmeno.plugin.confluence.api.v1.TemplateResource;
import com.solmeno.plugin.confluence.api.v1.TransformerResource;
import com.solmeno.plugin.confluence.api.v1.ao.EmbDiagramEntityManager;
import com.solmeno.plugin.confluence.api.v1.ao.EmbDiagramEntityManagerImpl;
import com.solmeno.plugin.confluence.api.v1.ao.UserEntityManager;
import com.solmeno.plugin.confluence.api.v1.ao.UserEntityManagerImpl;
import com.solmeno.plugin.confluence.api.v1.customshapelibrary.ConfluenceShapeLibraryInitializer;
import com.solmeno.plugin.confluence.conditions.PluginStateListener;
import com.solmeno.plugin.confluence.conditions.SolmenoAnalyticsEnabledCondition;
import com.solmeno.plugin.confluence.conditions.SolmenoDocumentCondition;
import com.solmeno.plugin.confluence.diagram.ConfluenceDiagramDraftManager;
import com.solmeno.plugin.confluence.diagram.ConfluenceDiagramManager;
import com.solmeno.plugin.confluence.diagram.ConfluenceSolmenoAccessDescriptor;
import com.solmeno.plugin.confluence.diagram.DiagramDraftDAO;
import com.solmeno.plugin.confluence.diagram.DiagramDraftDAOActiveObjects;
import com.solmeno.plugin.confluence.diagram.DiagramDraftManager;
import com.solmeno.plugin.confluence.diagram.DiagramManager;
import com.solmeno.plugin.confluence.diagram.SolmenoAttachmentManager;
import com.solmeno.plugin.confluence.diagram.SolmenoPageManager;
import com.solmeno.plugin.confluence.draft.DraftDAO;
import com.solmeno.plugin.confluence.draft.DraftDAOBandana;
import com.solmeno.plugin.confluence.jobs.SolmenoMassConverterJob;
import com.solmeno.plugin.confluence.jobs.SolmenoScanJob;
import com.solmeno.plugin.confluence.jobs.SolmenoStaticContentRemoverJob;
import com.solmeno.plugin.confluence.jobs.StaticContentRemoverJobManager;
import com.solmeno.plugin.confluence.license.SolmenoLicenseManager;
import com.solmeno.plugin.confluence.license.SolmenoProduct;
import com.solmeno.plugin.confluence.listener.SolmenoPluginListener;
import com.solmeno.plugin.confluence.macro.SolmenoMacro;
import com.solmeno.plugin.confluence.macro.SolmenoMacroClassic;
import com.solmeno.plugin.confluence.macro.SolmenoMacroUtil;
import com.solmeno.plugin.confluence.macro.SolmenoMacroUtilXHTML;
import com.solmeno.plugin.confluence.macro.SolmenoMacroXHTML;
import com.solmeno.plugin.confluence.search.SolmenoSearchManager;
import com.solmeno.plugin.confluence.shape.CustomShapeLibraryDAO;
import com.solmeno.plugin.confluence.shape.CustomShapeLibraryDAOActiveObjects;
import com.solmeno.plugin.confluence.transform.TransformerServiceManager;
import com.solmeno.plugin.confluence.user.ConfluenceUserManager;
import com.solmeno.plugin.confluence.user.UserManager;
import com.solmeno.plugin.confluence.util.ConfluencePropertyDAO;
import com.solmeno.plugin.confluence.util.ContentPermissionUtils;
import com.solmeno.plugin.confluence.util.FormatHelper;
import com.solmeno.plugin.confluence.util.SolmenoAnalyticsUtils;
import com.solmeno.plugin.confluence.util.SolmenoPermissionHelper;
import com.solmeno.plugin.confluence.util.LocaleUtils;
import com.solmeno.plugin.confluence.util.StaticContentManager;
import com.solmeno.plugin.confluence.util.StaticContentManagerImpl;
import com.solmeno.plugin.confluence.util.UserAgentUtils;
import com.solmeno.shape.DefaultShapeLibraryManager;
import com.solmeno.shape.ShapeLibraryManager;
import com.solmeno.template.DefaultTemplateInitializer;
import com.solmeno.template.DefaultTemplateManager;
import com.solmeno.template.TemplateManager;
import com.solmeno.transform.StandardTransformerService;
import com.solmeno.transform.TransformerService;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({OsgiBeans.class, ModuleFactoryBean.class, PluginAccessorBean.class})
public class SpringBeans {

    // Shared by solmenoAnalyticsUtils, solmenoPermissionHelper, solmenoMacro and transformerResource,
    // so license checks go through one instance.
    @Bean
    public SolmenoLicenseManager solmenoLicenseManager(
        PluginLicenseManager pluginLicenseManager,
        ContextPathHolder contextPathHolder) {
        // pluginStateListener also takes this license manager, so five methods here share the one
        // instance.
        return new SolmenoLicenseManager(pluginLicenseManager, contextPathHolder);
    }

    @Bean
    public ConfluencePropertyDAO confluencePropertyDAO(BandanaManager bandanaManager) {
        // Several other beans take BandanaManager directly rather than through this wrapper:
        // confluenceDiagramManager, draftDAO, solmenoMassConverterJob, solmenoScanJob,
        // bandanaToolController, batchDiagramConvert and batchDiagramScan. They all reach the same
        // BandanaManager.
        return new ConfluencePropertyDAO(bandanaManager);
    }

    @Bean
    public SolmenoAnalyticsUtils solmenoAnalyticsUtils(
        ConfluencePropertyDAO confluencePropertyDAO,
        SolmenoLicenseManager solmenoLicenseManager) {
        // Ten methods here take confluencePropertyDAO. They range from this analytics helper and
        // pluginStateListener to the diagram managers, the static content job manager and several
        // REST resources.
        return new SolmenoAnalyticsUtils(confluencePropertyDAO, solmenoLicenseManager);
    }

    @Bean
    public TransformerServiceManager transformerServiceManager(
        SolmenoAttachmentManager solmenoAttachmentManager,
        TransformerService transformerService) {
        // Five methods take this manager: diagramDraftManager, confluenceDiagramManager,
        // diagramResource, templateResource and transformerResource. Building it forces
        // solmenoAttachmentManager, and formatHelper before that, to exist first.
        return new TransformerServiceManager(solmenoAttachmentManager, transformerService);
    }

    // Declared with the DiagramDraftManager return type, which is the type its consumers ask for.
    // Its drafts go through the Bandana-backed DraftDAO from draftDAO. solmenoMacro and
    // diagramResource use the ActiveObjects-backed DiagramDraftDAO instead.
    @Bean
    public DiagramDraftManager diagramDraftManager(
        DraftDAO draftDAO,
        ConfluencePropertyDAO confluencePropertyDAO,
        TransformerServiceManager transformerServiceManager,
        SolmenoPageManager solmenoPageManager,
        TransactionTemplate transactionTemplate) {
        // Every argument except the TransactionTemplate is built in this class. The
        // TransactionTemplate is resolved from the context.
        return new ConfluenceDiagramDraftManager(draftDAO, confluencePropertyDAO, transformerServiceManager, solmenoPageManager, transactionTemplate);
    }

    @Bean
    public DraftDAO draftDAO(BandanaManager bandanaManager) {
        // diagramDraftManager is the only method here that takes this DraftDAO.
        return new DraftDAOBandana(bandanaManager);
    }

    // Reads its state through solmenoAnalyticsUtils, which in turn depends on the Bandana-backed
    // property store and the license manager.
    @Bean
    public SolmenoAnalyticsEnabledCondition solmenoAnalyticsEnabledCondition(
        SolmenoAnalyticsUtils solmenoAnalyticsUtils) {
        return new SolmenoAnalyticsEnabledCondition(solmenoAnalyticsUtils);
    }

    @Bean
    public SolmenoAttachmentManager solmenoAttachmentManager(
        AttachmentManager attachmentManager,
        AttachmentService attachmentService,
        FormatHelper formatHelper,
        GlobalSettingsManager globalSettingsManager) {
        // It needs formatHelper, so Spring builds formatHelper first. Thirteen methods take this
        // one instance, including transformerServiceManager, both scheduled jobs, solmenoMacro,
        // solmenoMacroXHTML, batchDiagramConvert and six REST resources.
        return new SolmenoAttachmentManager(attachmentManager, attachmentService, formatHelper, globalSettingsManager);
    }

    @Bean
    public SolmenoProduct solmenoProduct() {
        // Has no constructor arguments. The one instance is shared by pluginStateListener,
        // solmenoMacro, solmenoStaticContentRemoverJob, solmenoMassConverterJob,
        // batchDiagramConvert and templateResource.
        return new SolmenoProduct();
    }

    @Bean
    public SolmenoPageManager solmenoPageManager(PageManager pageManager, DraftManager draftManager, SpaceManager spaceManager, @Qualifier("contentEntityManager") ContentEntityManager contentEntityManager, ContentService contentService, SpaceService spaceService) {
        // The @Qualifier picks the ContentEntityManager bean named contentEntityManager, so other
        // beans of that type do not make the match ambiguous. The other five arguments are matched
        // by type alone.
        return new SolmenoPageManager(pageManager, draftManager, spaceManager, contentEntityManager, contentService, spaceService);
    }

    @Bean
    public StaticContentRemoverJobManager staticContentRemoverJobManager(SearchManager searchManager, ConfluencePropertyDAO confluencePropertyDAO, PredefinedSearchBuilder predefinedSearchBuilder, ScheduledJobManager scheduledJobManager) {
        // It needs the scheduledJobManager bean, which the last method in this class fetches from
        // the host container, so that lookup runs before this bean exists. solmenoPluginListener
        // and solmenoStaticContentRemoverJob both take this one job manager.
        return new StaticContentRemoverJobManager(searchManager, confluencePropertyDAO, predefinedSearchBuilder, scheduledJobManager);
    }

    // Takes diagramDraftManager, so it works with the Bandana-backed drafts. It receives both
    // transformerServiceManager and the bare transformerService, and the manager was itself built
    // around that same TransformerService instance.
    @Bean
    public ConfluenceDiagramManager confluenceDiagramManager(
        CacheManager cacheManager,
        TransformerServiceManager transformerServiceManager,
        ThumbnailManager thumbnailManager,
        FormatHelper formatHelper,
        DiagramDraftManager diagramDraftManager,
        SearchManager searchManager,
        ConfluencePropertyDAO confluencePropertyDAO,
        TransformerService transformerService,
        SolmenoAttachmentManager solmenoAttachmentManager,
        BandanaManager bandanaManager,
        SolmenoPageManager solmenoPageManager,
        SpaceManager spaceManager,
        QueryTokenizer contentNameQueryTokenizer,
        SiteSearchPermissionsQueryFactory siteSearchPermissionsQueryFactory) {
        // If the context holds more than one QueryTokenizer bean, Spring falls back to the
        // parameter name contentNameQueryTokenizer to choose one. Renaming that parameter can
        // change or break the match.
        return new ConfluenceDiagramManager(
            cacheManager,
            transformerServiceManager,
            thumbnailManager,
            formatHelper,
            diagramDraftManager,
            searchManager,
            confluencePropertyDAO,
            transformerService,
            solmenoAttachmentManager,
            bandanaManager,
            solmenoPageManager,
            spaceManager,
            contentNameQueryTokenizer,
            siteSearchPermissionsQueryFactory);
    }

    @Bean
    public FormatHelper formatHelper(UserAccessor userAccessor, FormatSettingsManager formatSettingsManager, LocaleManager localeManager, I18NBeanFactory i18NBeanFactory) {
        // Needs no bean built in this class, only host services. Seventeen methods take this one
        // instance, among them solmenoAttachmentManager, solmenoMacro, diagramDraftDAO and nine
        // REST resources.
        return new FormatHelper(userAccessor, formatSettingsManager, localeManager, i18NBeanFactory);
    }

    // Wraps the SolmenoMacro singleton rather than building its own. Both macros therefore share
    // the same collaborators.
    @Bean
    public SolmenoMacroClassic solmenoMacroClassic(SolmenoMacro solmenoMacro) {
        return new SolmenoMacroClassic(solmenoMacro);
    }

    @Bean
    public SolmenoMacroXHTML solmenoMacroXHTML(SolmenoMacro solmenoMacro, SolmenoAttachmentManager solmenoAttachmentManager, FormatHelper formatHelper) {
        // The attachment manager and format helper passed here are the same singletons that
        // solmenoMacro was built with.
        return new SolmenoMacroXHTML(solmenoMacro, solmenoAttachmentManager, formatHelper);
    }

    // Registers the standard and the custom shape library resolvers with the shape manager.
    @Bean
    public ConfluenceShapeLibraryInitializer confluenceShapeLibraryInitializer(ShapeLibraryManager shapeLibraryManager, CustomShapeLibraryDAO customShapeLibraryDAO) {
        // Receives the same ShapeLibraryManager singleton that shapeLibraryResource,
        // shapeResource, shapeServlet and stencilResource read from.
        return new ConfluenceShapeLibraryInitializer(shapeLibraryManager, customShapeLibraryDAO);
    }

    @Bean
    public PluginStateListener pluginStateListener(PluginEventManager pluginEventManager, SolmenoLicenseManager solmenoLicenseManager, ConfluencePropertyDAO confluencePropertyDAO, SolmenoProduct solmenoProduct) {
        // Building this listener forces solmenoLicenseManager, confluencePropertyDAO and
        // solmenoProduct to exist first. PluginEventManager comes from the context.
        return new PluginStateListener(pluginEventManager, solmenoLicenseManager, confluencePropertyDAO, solmenoProduct);
    }

    @Bean
    public SolmenoPluginListener solmenoPluginListener(EventPublisher eventPublisher, StaticContentRemoverJobManager staticContentRemoverJobManager) {
        // Takes the same StaticContentRemoverJobManager that solmenoStaticContentRemoverJob holds,
        // so both work against one job manager.
        return new SolmenoPluginListener(eventPublisher, staticContentRemoverJobManager);
    }

    @Bean
    public SolmenoMacroUtilXHTML solmenoMacroUtilXHTML(SolmenoPageManager solmenoPageManager, FormatHelper formatHelper) {
        // Needs only the page manager and the format helper, unlike the fourteen collaborators of
        // solmenoMacro.
        return new SolmenoMacroUtilXHTML(solmenoPageManager, formatHelper);
    }

    @Bean
    public UserAgentUtils userAgentUtils() {
        return new UserAgentUtils();
    }

    @Bean
    public DiagramDraftDAO diagramDraftDAO(ActiveObjects activeObjects, FormatHelper formatHelper, SolmenoPageManager solmenoPageManager) {
        // Besides ActiveObjects it needs formatHelper and solmenoPageManager, so those two beans
        // are built before it.
        return new DiagramDraftDAOActiveObjects(activeObjects, formatHelper, solmenoPageManager);
    }

    @Bean
    public ContentPermissionUtils contentPermissionUtils(OperationService operationService, PermissionManager permissionManager) {
        // solmenoPermissionHelper and contentEntityObjectResource both take this one instance.
        return new ContentPermissionUtils(operationService, permissionManager);
    }

    @Bean
    public SolmenoPermissionHelper solmenoPermissionHelper( AttachmentService attachmentService,  ContentService contentService,  SpaceService spaceService,  ContentPermissionUtils contentPermissionUtils,  SolmenoLicenseManager solmenoLicenseManager,  FormatHelper formatHelper,  SolmenoPageManager solmenoPageManager) {
        // Combines three host API services with four beans from this class. Because it takes
        // solmenoLicenseManager, permission checks use the same license manager as solmenoMacro
        // and transformerResource. Seven methods take it: solmenoMacro and six REST resources.
        return new SolmenoPermissionHelper(attachmentService, contentService, spaceService, contentPermissionUtils, solmenoLicenseManager, formatHelper, solmenoPageManager);
    }

    @Bean
    public SolmenoMacro solmenoMacro(SolmenoAttachmentManager solmenoAttachmentManager,  SolmenoPermissionHelper solmenoPermissionHelper,  ContextPathHolder contextPathHolder,  ConfluencePropertyDAO confluencePropertyDAO,  FormatHelper formatHelper,  SolmenoLicenseManager solmenoLicenseManager,  UserAgentUtils userAgentUtils,  TransformerService transformerService,  TemplateManager templateManager,  DiagramManager diagramManager,  DiagramDraftDAO diagramDraftDAO,  SolmenoProduct solmenoProduct,  SolmenoPageManager solmenoPageManager,  VelocityHelperService velocityHelperService) {
        // DiagramManager and TemplateManager are requested by interface. Spring must find one
        // unambiguous bean of each type, or the context fails to start. Arguments are passed in
        // parameter order.
        return new SolmenoMacro(solmenoAttachmentManager, solmenoPermissionHelper, contextPathHolder, confluencePropertyDAO, formatHelper, solmenoLicenseManager, userAgentUtils, transformerService, templateManager, diagramManager, diagramDraftDAO, solmenoProduct, solmenoPageManager, velocityHelperService);
    }

    @Bean
    public SolmenoStaticContentRemoverJob solmenoStaticContentRemoverJob(SolmenoAttachmentManager solmenoAttachmentManager, TransactionTemplate transactionTemplate, StaticContentRemoverJobManager staticContentRemoverJobManager, SolmenoProduct solmenoProduct) {
        // Shares StaticContentRemoverJobManager with solmenoPluginListener, and takes the same
        // attachment manager and SolmenoProduct as solmenoMassConverterJob.
        return new SolmenoStaticContentRemoverJob(solmenoAttachmentManager, transactionTemplate, staticContentRemoverJobManager, solmenoProduct);
    }

    @Bean
    public SolmenoMassConverterJob solmenoMassConverterJob(SolmenoAttachmentManager solmenoAttachmentManager, SolmenoPageManager solmenoPageManager, CommentManager commentManager, TransactionTemplate transactionTemplate, SolmenoProduct solmenoProduct, BandanaManager bandanaManager, ConfluenceDiagramManager confluenceDiagramManager, TransformerService transformerService, LabelManager labelManager, FormatHelper formatHelper, ScheduledJobManager scheduledJobManager ) {
        // Takes ConfluenceDiagramManager by its concrete type, plus CommentManager and
        // LabelManager from the host. Its ScheduledJobManager is the one fetched by the last
        // method in this class.
        return new SolmenoMassConverterJob(solmenoAttachmentManager, solmenoPageManager, commentManager, transactionTemplate, solmenoProduct, bandanaManager, confluenceDiagramManager, transformerService, labelManager, formatHelper, scheduledJobManager );
    }

    // Takes ConfluenceDiagramManager by its concrete type, like solmenoMassConverterJob.
    @Bean
    public SolmenoScanJob solmenoScanJob(ConfluenceDiagramManager confluenceDiagramManager, TransactionTemplate transactionTemplate, BandanaManager bandanaManager, SearchManager searchManager, SiteSearchPermissionsQueryFactory siteSearchPermissionsQueryFactory, ScheduledJobManager scheduledJobManager) {
        // Shares BandanaManager, SearchManager and SiteSearchPermissionsQueryFactory with
        // confluenceDiagramManager, so both search through the same host services.
        return new SolmenoScanJob(confluenceDiagramManager, transactionTemplate, bandanaManager, searchManager, siteSearchPermissionsQueryFactory, scheduledJobManager);
    }

    @Bean
    public EmbDiagramEntityManagerImpl embDiagramEntityManagerImpl(ActiveObjects activeObjects) {
        // Declared with its concrete return type. embeddedDiagramResource asks for the
        // EmbDiagramEntityManager type, which Spring matches by type.
        return new EmbDiagramEntityManagerImpl(activeObjects);
    }

    @Bean
    public ConfluenceSolmenoAccessDescriptor confluenceSolmenoAccessDescriptor() {
        return new ConfluenceSolmenoAccessDescriptor();
    }

    @Bean
    public SolmenoSearchManager solmenoSearchManager() {
        // Has no injected collaborators. solmenoDocumentCondition is the only method here that
        // takes it.
        return new SolmenoSearchManager();
    }

    @Bean
    public SolmenoDocumentCondition solmenoDocumentCondition(SolmenoSearchManager solmenoSearchManager) {
        return new SolmenoDocumentCondition(solmenoSearchManager);
    }

    @Bean
    public ConfluenceUserManager confluenceUserManager(UserAccessor userAccessor) {
        // Wraps UserAccessor. Several resources and customShapeLibraryDAOActiveObjects ask for
        // UserManager by type rather than for this concrete type.
        return new ConfluenceUserManager(userAccessor);
    }

    @Bean
    public StaticContentManagerImpl ataticContentManagerImpl(ActiveObjects activeObjects) {
        // Spring registers this bean under the method name exactly as spelled,
        // ataticContentManagerImpl. Parameters here are matched by type, so that name matters only
        // to lookups by name.
        return new StaticContentManagerImpl(activeObjects);
    }

    @Bean
    public UserEntityManagerImpl userEntityManagerImpl(ActiveObjects activeObjects) {
        // Gets the same ActiveObjects instance used by diagramDraftDAO,
        // embDiagramEntityManagerImpl and the static content and custom shape stores.
        return new UserEntityManagerImpl(activeObjects);
    }

    @Bean
    public CustomShapeLibraryDAOActiveObjects customShapeLibraryDAOActiveObjects(ActiveObjects activeObjects, UserManager userManager, UserEntityManager userEntityManager, ContextPathHolder contextPathHolder) {
        // Needs UserManager and UserEntityManager, both matched by type, so the beans that satisfy
        // them are built first. confluenceShapeLibraryInitializer and shapeLibraryResource ask for
        // CustomShapeLibraryDAO.
        return new CustomShapeLibraryDAOActiveObjects(activeObjects, userManager, userEntityManager, contextPathHolder);
    }

    @Bean
    public LocaleUtils localeUtils(UserAccessor userAccessor, LocaleManager localeManager) {
        // Takes the same UserAccessor and LocaleManager that formatHelper receives.
        return new LocaleUtils(userAccessor, localeManager);
    }



    @Bean
    public PropertyResource propertyResource(SpacePermissionManager spacePermissionManager, FormatHelper formatHelper, ConfluencePropertyDAO confluencePropertyDAO, UserManager userManager) {
        // The REST resources from here down are singletons like every other bean. Most of them
        // take SpacePermissionManager or PermissionManager from the host.
        return new PropertyResource(spacePermissionManager, formatHelper, confluencePropertyDAO, userManager);
    }

    @Bean
    public BandanaToolController bandanaToolController(BandanaManager bandanaManager, PermissionManager permissionManager, ActiveObjects activeObjects) {
        // Gets raw BandanaManager and ActiveObjects access plus PermissionManager, without
        // confluencePropertyDAO or any DAO built in this class.
        return new BandanaToolController(bandanaManager, permissionManager, activeObjects);
    }

    @Bean
    public BatchDiagramConvert batchDiagramConvert(PermissionManager permissionManager, BandanaManager bandanaManager, SolmenoAttachmentManager solmenoAttachmentManager, ScheduledJobManager scheduledJobManager, SolmenoProduct solmenoProduct) {
        // Shares ScheduledJobManager, SolmenoProduct, BandanaManager and the attachment manager
        // with solmenoMassConverterJob.
        return new BatchDiagramConvert(permissionManager, bandanaManager, solmenoAttachmentManager, scheduledJobManager, solmenoProduct);
    }

    @Bean
    public BatchDiagramScan batchDiagramScan(BandanaManager bandanaManager, PermissionManager permissionManager, SpaceManager spaceManager) {
        // The BandanaManager passed here is the same one solmenoScanJob receives.
        return new BatchDiagramScan(bandanaManager, permissionManager, spaceManager);
    }

    // SolmenoMacroUtil is matched by type, because no method here declares it as its return type.
    @Bean
    public ContentEntityObjectResource contentEntityObjectResource(SpacePermissionManager spacePermissionManager, SolmenoPageManager solmenoPageManager, FormatHelper formatHelper,  ContextPathHolder contextPathHolder,  SolmenoMacroUtil solmenoMacroUtil,  SolmenoAttachmentManager solmenoAttachmentManager,  SolmenoPermissionHelper solmenoPermissionHelper,  ThumbnailManager thumbnailManager,  ActiveObjects activeObjects,  UserManager userManager, DiagramManager diagramManager, ContentPermissionUtils contentPermissionUtils) {
        // DiagramManager is requested by interface here, as in solmenoMacro and diagramResource,
        // while embeddedDiagramResource takes ConfluenceDiagramManager directly.
        return new ContentEntityObjectResource(spacePermissionManager, solmenoPageManager, formatHelper, contextPathHolder, solmenoMacroUtil, solmenoAttachmentManager, solmenoPermissionHelper, thumbnailManager, activeObjects, userManager, diagramManager, contentPermissionUtils);
    }

    @Bean
    public DiagramResource diagramResource(SpacePermissionManager spacePermissionManager, DiagramManager diagramManager, TransformerServiceManager transformerServiceManager, FormatHelper formatHelper,  DiagramDraftDAO diagramDraftDAO,  UserManager userManager,  SolmenoAttachmentManager solmenoAttachmentManager,  SolmenoPermissionHelper solmenoPermissionHelper,  SolmenoPageManager solmenoPageManager,  SpaceManager spaceManager,  ConfluencePropertyDAO confluencePropertyDAO,  TransactionTemplate transactionTemplate) {
        // Uses the ActiveObjects-backed diagramDraftDAO together with transactionTemplate and
        // transformerServiceManager. Its twelve arguments are passed in parameter order.
        return new DiagramResource(spacePermissionManager, diagramManager, transformerServiceManager, formatHelper, diagramDraftDAO, userManager, solmenoAttachmentManager, solmenoPermissionHelper, solmenoPageManager, spaceManager, confluencePropertyDAO, transactionTemplate);
    }

    @Bean
    public EmbeddedDiagramResource embeddedDiagramResource(PermissionManager permissionManager, SpacePermissionManager spacePermissionManager, SolmenoPermissionHelper solmenoPermissionHelper, SolmenoPageManager solmenoPageManager, SolmenoAttachmentManager solmenoAttachmentManager, FormatHelper formatHelper, ActiveObjects activeObjects, GlobalSettingsManager globalSettingsManager, ConfluenceDiagramManager confluenceDiagramManager, ConfluencePropertyDAO confluencePropertyDAO, EmbDiagramEntityManager embDiagramEntityManager, UserManager userManager) {
        // Takes both ActiveObjects and the EmbDiagramEntityManager type. It also takes
        // GlobalSettingsManager, as solmenoAttachmentManager and shapeServlet do.
        return new EmbeddedDiagramResource(permissionManager, spacePermissionManager, solmenoPermissionHelper, solmenoPageManager, solmenoAttachmentManager, formatHelper, activeObjects, globalSettingsManager, confluenceDiagramManager, confluencePropertyDAO, embDiagramEntityManager, userManager);
    }

    @Bean
    public ImageResource imageResource(SpacePermissionManager spacePermissionManager,  SolmenoAttachmentManager solmenoAttachmentManager,  SolmenoPermissionHelper solmenoPermissionHelper,  FormatHelper formatHelper,  UserManager userManager) {
        return new ImageResource(spacePermissionManager, solmenoAttachmentManager, solmenoPermissionHelper, formatHelper, userManager);
    }

    @Bean
    public MarketplaceDebugResource marketplaceDebugResource(SpacePermissionManager spacePermissionManager, FormatHelper formatHelper, UserManager userManager) {
        return new MarketplaceDebugResource(spacePermissionManager, formatHelper, userManager);
    }

    @Bean
    public PageResource pageResource(SpacePermissionManager spacePermissionManager, SolmenoAttachmentManager solmenoAttachmentManager, SolmenoPermissionHelper solmenoPermissionHelper, SolmenoPageManager solmenoPageManager, SearchManager searchManager, FormatHelper formatHelper,  SiteSearchPermissionsQueryFactory siteSearchPermissionsQueryFactory, UserManager userManager) {
        // Uses the same SearchManager and SiteSearchPermissionsQueryFactory as
        // confluenceDiagramManager and solmenoScanJob.
        return new PageResource(spacePermissionManager, solmenoAttachmentManager, solmenoPermissionHelper, solmenoPageManager, searchManager, formatHelper, siteSearchPermissionsQueryFactory, userManager);
    }

    @Bean
    public QAResources qAResources(PermissionManager permissionManager, ConfluencePropertyDAO confluencePropertyDAO) {
        return new QAResources(permissionManager, confluencePropertyDAO);
    }

    @Bean
    public ShapeLibraryResource shapeLibraryResource(ShapeLibraryManager shapeLibraryManager, CustomShapeLibraryDAO customShapeLibraryDAO) {
        // Gets the same shapeLibraryManager and CustomShapeLibraryDAO pair that
        // confluenceShapeLibraryInitializer receives.
        return new ShapeLibraryResource(shapeLibraryManager, customShapeLibraryDAO);
    }

    @Bean
    public ShapeResource shapeResource( ShapeLibraryManager shapeLibraryManager) {
        return new ShapeResource(shapeLibraryManager);
    }

    @Bean
    public ShapeServlet shapeServlet(  GlobalSettingsManager globalSettingsManager, ShapeLibraryManager shapeLibraryManager) {
        return new ShapeServlet(globalSettingsManager, shapeLibraryManager);
    }

    @Bean
    public SpaceResource spaceResource(SpacePermissionManager spacePermissionManager, SpaceManager spaceManager,  SolmenoPageManager solmenoPageManager,  FormatHelper formatHelper,  UserManager userManager) {
        return new SpaceResource(spacePermissionManager, spaceManager, solmenoPageManager, formatHelper, userManager);
    }

    @Bean
    public StaticContentCleanup staticContentCleanup(StaticContentManager staticContentManager,  PermissionManager permissionManager) {
        // StaticContentManager is matched by type, because no method here declares it as its
        // return type.
        return new StaticContentCleanup(staticContentManager, permissionManager);
    }

    @Bean
    public StencilResource stencilResource(ShapeLibraryManager shapeLibraryManager) {
        return new StencilResource(shapeLibraryManager);
    }

    @Bean
    public TemplateLibraryResource templateLibraryResource(TemplateManager templateManager, SpacePermissionManager spacePermissionManager, LocaleManager localeManager, UserManager userManager) {
        // Takes LocaleManager directly, the same one that formatHelper and localeUtils receive.
        return new TemplateLibraryResource(templateManager, spacePermissionManager, localeManager, userManager);
    }

    @Bean
    public TemplateResource templateResource(TemplateManager templateManager, TransformerServiceManager transformerServiceManager, SolmenoAttachmentManager solmenoAttachmentManager, SolmenoProduct solmenoProduct, SolmenoPermissionHelper solmenoPermissionHelper) {
        return new TemplateResource(templateManager, transformerServiceManager, solmenoAttachmentManager, solmenoProduct, solmenoPermissionHelper);
    }

    @Bean
    public TransformerResource transformerResource(SpacePermissionManager spacePermissionManager, TransformerServiceManager transformerServiceManager, SolmenoLicenseManager solmenoLicenseManager, FormatHelper formatHelper, UserManager userManager) {
        return new TransformerResource(spacePermissionManager, transformerServiceManager, solmenoLicenseManager, formatHelper, userManager);
    }

    // One StandardTransformerService serves transformerServiceManager, confluenceDiagramManager,
    // solmenoMacro and solmenoMassConverterJob. Replacing it here changes transformation for all of
    // them.
    @Bean
    public TransformerService transformerService() {
        return new StandardTransformerService();
    }

    // Single template store shared by defaultTemplateInitializer, solmenoMacro, templateResource
    // and templateLibraryResource.
    @Bean
    public TemplateManager templateManager() { return new DefaultTemplateManager(); }

    // Takes templateManager as a parameter, so it gets the same singleton as the other template
    // consumers. Spring builds templateManager before calling this method.
    @Bean
    public DefaultTemplateInitializer defaultTemplateInitializer( TemplateManager templateManager) { return new DefaultTemplateInitializer(templateManager);}

    // Built with no arguments. The one instance is shared by confluenceShapeLibraryInitializer,
    // shapeLibraryResource, shapeResource, shapeServlet and stencilResource.
    @Bean
    public ShapeLibraryManager shapeLibraryManager() { return new DefaultShapeLibraryManager(); }

    // Constructs nothing. It looks the component up by name in the host container at the moment
    // Spring calls this method. The cast throws ClassCastException, stopping startup, if that
    // component has another type. Four methods take the result: staticContentRemoverJobManager,
    // solmenoMassConverterJob, solmenoScanJob and batchDiagramConvert.
    @Bean
    public ScheduledJobManager scheduledJobManager() { return  (ScheduledJobManager) ContainerManager.getComponent("scheduledJobManager"); }
}

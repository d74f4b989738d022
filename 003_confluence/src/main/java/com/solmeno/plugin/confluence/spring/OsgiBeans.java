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
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.upm.api.license.PluginLicenseManager;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The host's services as beans for SpringBeans. Each is the instance the host registered in
 * ContainerManager under the bean's name, so the plugin's beans and its ContainerManager look-ups
 * share one instance. The host fills ContainerManager before this context starts.
 */
@Configuration
public class OsgiBeans {

    private static <T> T component(String name, Class<T> type) {
        return type.cast(ContainerManager.getComponent(name));
    }

    @Bean
    public ActiveObjects activeObjects() {
        return component("activeObjects", ActiveObjects.class);
    }

    @Bean
    public BandanaManager bandanaManager() {
        return component("bandanaManager", BandanaManager.class);
    }

    @Bean
    public CacheManager cacheManager() {
        return component("cacheManager", CacheManager.class);
    }

    @Bean
    public AttachmentService attachmentService() {
        return component("attachmentService", AttachmentService.class);
    }

    @Bean
    public ContentService contentService() {
        return component("contentService", ContentService.class);
    }

    @Bean
    public SpaceService spaceService() {
        return component("spaceService", SpaceService.class);
    }

    @Bean
    public OperationService operationService() {
        return component("operationService", OperationService.class);
    }

    @Bean
    public ContentEntityManager contentEntityManager() {
        return component("contentEntityManager", ContentEntityManager.class);
    }

    @Bean
    public ContextPathHolder contextPathHolder() {
        return component("contextPathHolder", ContextPathHolder.class);
    }

    @Bean
    public FormatSettingsManager formatSettingsManager() {
        return component("formatSettingsManager", FormatSettingsManager.class);
    }

    @Bean
    public LabelManager labelManager() {
        return component("labelManager", LabelManager.class);
    }

    @Bean
    public LocaleManager localeManager() {
        return component("localeManager", LocaleManager.class);
    }

    @Bean
    public AttachmentManager attachmentManager() {
        return component("attachmentManager", AttachmentManager.class);
    }

    @Bean
    public CommentManager commentManager() {
        return component("commentManager", CommentManager.class);
    }

    @Bean
    public DraftManager draftManager() {
        return component("draftManager", DraftManager.class);
    }

    @Bean
    public PageManager pageManager() {
        return component("pageManager", PageManager.class);
    }

    @Bean
    public ThumbnailManager thumbnailManager() {
        return component("thumbnailManager", ThumbnailManager.class);
    }

    @Bean
    public VelocityHelperService velocityHelperService() {
        return component("velocityHelperService", VelocityHelperService.class);
    }

    @Bean
    public QueryTokenizer contentNameQueryTokenizer() {
        return component("contentNameQueryTokenizer", QueryTokenizer.class);
    }

    @Bean
    public PredefinedSearchBuilder predefinedSearchBuilder() {
        return component("predefinedSearchBuilder", PredefinedSearchBuilder.class);
    }

    @Bean
    public SearchManager searchManager() {
        return component("searchManager", SearchManager.class);
    }

    @Bean
    public SiteSearchPermissionsQueryFactory siteSearchPermissionsQueryFactory() {
        return component("siteSearchPermissionsQueryFactory", SiteSearchPermissionsQueryFactory.class);
    }

    @Bean
    public PermissionManager permissionManager() {
        return component("permissionManager", PermissionManager.class);
    }

    @Bean
    public SpacePermissionManager spacePermissionManager() {
        return component("spacePermissionManager", SpacePermissionManager.class);
    }

    @Bean
    public GlobalSettingsManager settingsManager() {
        return component("settingsManager", GlobalSettingsManager.class);
    }

    @Bean
    public SpaceManager spaceManager() {
        return component("spaceManager", SpaceManager.class);
    }

    @Bean
    public UserAccessor userAccessor() {
        return component("userAccessor", UserAccessor.class);
    }

    @Bean
    public I18NBeanFactory i18NBeanFactory() {
        return component("i18NBeanFactory", I18NBeanFactory.class);
    }

    @Bean
    public TransactionTemplate transactionTemplate() {
        return component("transactionTemplate", TransactionTemplate.class);
    }

    @Bean
    public PluginLicenseManager pluginLicenseManager() {
        return component("pluginLicenseManager", PluginLicenseManager.class);
    }
}

// Stand-in for the host itself: the in-memory site (content, spaces, users, groups, permissions) and its components.
package com.atlassian.confluence.standin;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.ContextPathHolder;
import com.atlassian.confluence.core.SpaceContentEntityObject;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.setup.settings.Settings;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.util.Option;
import com.atlassian.user.Group;
import com.atlassian.user.User;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The whole host in memory. Content objects are live: the stored object is the latest version,
 * older versions are historical clones kept per id, attachment data per id and version.
 * Permissions come from a table: members of {@link #ADMINISTRATORS} may do everything, anyone
 * else what {@link #grant} gave them (by user name, or {@link #ANYONE}) in a space.
 */
public class Site {
    public static final String ADMINISTRATORS = "confluence-administrators";
    public static final String USERS = "confluence-users";
    /** Grantee that stands for every user, the anonymous one included. */
    public static final String ANYONE = "*";
    /** Space permissions the table knows; a space's creator gets all of them. */
    public static final List<String> SPACE_PERMISSIONS = List.of("VIEWSPACE", "EDITSPACE", "REMOVEPAGE", "CREATEATTACHMENT", "REMOVEATTACHMENT");

    private final AtomicLong ids = new AtomicLong(1000);
    final Map<String, Space> spaces = new ConcurrentHashMap<>();
    final Map<Long, ContentEntityObject> contents = new ConcurrentHashMap<>();
    final Map<Long, List<ContentEntityObject>> history = new ConcurrentHashMap<>();
    final Map<String, byte[]> data = new ConcurrentHashMap<>();
    private final Map<String, SiteUser> users = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> groups = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Set<String>>> grants = new ConcurrentHashMap<>();
    private final Settings settings = new Settings();
    private final Locale defaultLocale = Locale.US;
    private final Map<String, Object> components = new LinkedHashMap<>();

    /** baseUrl: the site's address (e.g. http://127.0.0.1:8090/confluence); contextPath: its path part ("" at the root). */
    public Site(String baseUrl, String contextPath) {
        settings.setBaseUrl(baseUrl);
        groups.put(ADMINISTRATORS, ConcurrentHashMap.newKeySet());
        groups.put(USERS, ConcurrentHashMap.newKeySet());
        SitePageManager pageManager = new SitePageManager(this);
        SiteSpaceManager spaceManager = new SiteSpaceManager(this, pageManager);
        SitePermissions permissions = new SitePermissions(this);
        SiteContentServices contentServices = new SiteContentServices(this, permissions);
        MemorySearchManager searchManager = new MemorySearchManager(this, permissions);
        Listeners listeners = new Listeners();
        components.put("pageManager", pageManager);
        components.put("contentEntityManager", (com.atlassian.confluence.core.ContentEntityManager) this::getById);
        components.put("attachmentManager", new SiteAttachmentManager(this));
        components.put("commentManager", new SiteCommentManager(this, pageManager));
        components.put("draftManager", new SiteDraftManager(this));
        components.put("spaceManager", spaceManager);
        components.put("labelManager", (com.atlassian.confluence.labels.LabelManager) (object, label) -> {
            object.getLabels().add(label);
            return 1;
        });
        components.put("contentService", contentServices.contentService());
        components.put("attachmentService", contentServices.attachmentService());
        components.put("spaceService", contentServices.spaceService());
        components.put("operationService", permissions.operationService());
        components.put("permissionManager", permissions.permissionManager());
        components.put("spacePermissionManager", permissions.spacePermissionManager());
        components.put("userAccessor", new SiteUserAccessor(this));
        components.put("localeManager", (com.atlassian.confluence.languages.LocaleManager) this::getLocale);
        // The date-time pattern is fixed here; the host's FormatSettingsManager reads it from the
        // site's settings.
        components.put("formatSettingsManager", (com.atlassian.confluence.core.FormatSettingsManager) () -> "MMM dd, yyyy HH:mm");
        components.put("settingsManager", (SettingsManager) () -> settings);
        components.put("contextPathHolder", (ContextPathHolder) () -> contextPath);
        components.put("searchManager", searchManager);
        components.put("predefinedSearchBuilder", searchManager.predefinedSearchBuilder());
        components.put("siteSearchPermissionsQueryFactory", searchManager.siteSearchPermissionsQueryFactory());
        components.put("contentNameQueryTokenizer", searchManager.contentNameQueryTokenizer());
        components.put("thumbnailManager", new SiteThumbnailManager(this));
        components.put("bandanaManager", new MemoryBandanaManager());
        components.put("cacheManager", new MemoryCacheManager());
        components.put("transactionTemplate", new TransactionTemplate() {
            @Override
            public <T> T execute(TransactionCallback<T> callback) {
                // The callback runs directly, with no transaction around it, so nothing is rolled
                // back when it throws, unlike SAL's TransactionTemplate.
                return callback.doInTransaction();
            }
        });
        // getLicense always gives none, as if no licence were installed for the plug-in.
        components.put("pluginLicenseManager", (PluginLicenseManager) Option::none);
        components.put("i18NBeanFactory", new BundleI18NBeanFactory(BundleI18NBeanFactory.BUNDLE));
        components.put("velocityHelperService", (com.atlassian.confluence.plugin.services.VelocityHelperService) VelocityUtils::getRenderedTemplate);
        components.put("eventPublisher", listeners);
        components.put("pluginEventManager", listeners);
        components.put("scheduledJobManager", new IntervalScheduledJobManager());
    }

    @SuppressWarnings("unchecked")
    public <T> T getComponent(String name) {
        return (T) components.get(name);
    }

    /** Puts every component (and any extra one, e.g. "activeObjects") into ContainerManager. */
    public void registerComponents(Map<String, Object> extra) {
        components.putAll(extra);
        components.forEach(ContainerManager::register);
    }

    long nextId() {
        return ids.incrementAndGet();
    }

    // ---- users, groups and permissions

    public SiteUser addUser(String name, String fullName, String email) {
        UserKey key = new UserKey(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
        SiteUser user = new SiteUser(key, name, fullName, email);
        users.put(name, user);
        addToGroup(name, USERS);
        return user;
    }

    public void addToGroup(String userName, String groupName) {
        groups.computeIfAbsent(groupName, g -> ConcurrentHashMap.newKeySet()).add(userName);
    }

    /** Grants space permissions (see {@link #SPACE_PERMISSIONS}) to a user name or {@link #ANYONE}; spaceKey null: site-wide ones such as USECONFLUENCE. */
    public void grant(String spaceKey, String grantee, String... permissions) {
        grants.computeIfAbsent(spaceKey == null ? "" : spaceKey, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(grantee, g -> ConcurrentHashMap.newKeySet()).addAll(List.of(permissions));
    }

    public SiteUser getUser(String name) {
        return name == null ? null : users.get(name);
    }

    public SiteUser getUser(UserKey key) {
        return users.values().stream().filter(u -> u.getKey().equals(key)).findFirst().orElse(null);
    }

    Group getGroup(String name) {
        return groups.containsKey(name) ? () -> name : null;
    }

    List<String> getMemberNames(String groupName) {
        return new ArrayList<>(groups.getOrDefault(groupName, Set.of()));
    }

    boolean isMember(String groupName, String userName) {
        return userName != null && groups.getOrDefault(groupName, Set.of()).contains(userName);
    }

    boolean isAdministrator(User user) {
        return user != null && isMember(ADMINISTRATORS, user.getName());
    }

    /** The space permission from the table; administrators hold them all. Logged-in users may use the site. */
    boolean hasSpacePermission(User user, String permission, Space space) {
        if (isAdministrator(user)) {
            return true;
        }
        // Any logged-in user may use the site without a grant, whereas the host requires the
        // global permission. An anonymous user needs USECONFLUENCE granted to ANYONE with a null
        // space key.
        if (space == null && "USECONFLUENCE".equals(permission) && user != null) {
            return true;
        }
        Map<String, Set<String>> table = grants.getOrDefault(space == null ? "" : space.getKey(), Map.of());
        return table.getOrDefault(ANYONE, Set.of()).contains(permission)
                || user != null && table.getOrDefault(user.getName(), Set.of()).contains(permission);
    }

    /** A permission on content, answered from its space's row in the table; a draft belongs to its creator alone. */
    boolean hasContentPermission(User user, Permission permission, Object target) {
        if (target instanceof Draft) {
            Draft draft = (Draft) target;
            return isAdministrator(user) || user != null && draft.getCreator() != null && user.getName().equals(draft.getCreator().getName());
        }
        Space space = spaceOf(target);
        switch (permission) {
            case VIEW:
                return hasSpacePermission(user, "VIEWSPACE", space);
            case EDIT:
                return hasSpacePermission(user, "EDITSPACE", space);
            // Every other Permission, such as EXPORT or SET_PERMISSIONS, is answered by the remove
            // permission: REMOVEATTACHMENT for attachments and REMOVEPAGE for everything else.
            default:
                return hasSpacePermission(user, target instanceof Attachment ? "REMOVEATTACHMENT" : "REMOVEPAGE", space);
        }
    }

    static Space spaceOf(Object target) {
        if (target instanceof Space) {
            return (Space) target;
        }
        if (target instanceof Attachment) {
            return ((Attachment) target).getSpace();
        }
        if (target instanceof Comment) {
            return spaceOf(((Comment) target).getContainer());
        }
        return target instanceof SpaceContentEntityObject ? ((SpaceContentEntityObject) target).getSpace() : null;
    }

    Locale getLocale(User user) {
        SiteUser siteUser = user == null ? null : users.get(user.getName());
        return siteUser != null && siteUser.getLocale() != null ? siteUser.getLocale() : defaultLocale;
    }

    // ---- content

    public ContentEntityObject getById(long id) {
        return contents.get(id);
    }

    /** Stores new content (giving it an id) or a new version of stored content (keeping the previous one as history). */
    synchronized void save(ContentEntityObject content, ContentEntityObject previousVersion) {
        if (content.getId() == 0) {
            content.setId(nextId());
        } else if (previousVersion != null) {
            previousVersion.convertToHistoricalVersion();
            previousVersion.setOriginalVersion(content);
            history.computeIfAbsent(content.getId(), id -> new ArrayList<>()).add(0, previousVersion);
            content.setVersion(previousVersion.getVersion() + 1);
        }
        content.setLastModificationDate(new Date());
        ConfluenceUser current = AuthenticatedUserThreadLocal.get();
        if (content.getCreator() == null) {
            content.setCreator(current);
        }
        content.setLastModifier(current != null ? current : content.getCreator());
        contents.put(content.getId(), content);
    }

    /** Content that is current (not deleted, not a draft), in id order. */
    List<ContentEntityObject> currentContents() {
        List<ContentEntityObject> list = new ArrayList<>();
        contents.values().stream().filter(c -> !c.isDeleted() && !(c instanceof Draft))
                .sorted((a, b) -> Long.compare(a.getId(), b.getId())).forEach(list::add);
        return list;
    }

    static String dataKey(long id, int version) {
        return id + ":" + version;
    }

}

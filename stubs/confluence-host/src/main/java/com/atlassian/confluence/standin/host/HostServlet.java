// Stand-in for the host's own web paths that the plug-in uses: its actions, page view, downloads and tiny links.
package com.atlassian.confluence.standin.host;

import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.storage.macro.MacroId;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.macro.ImagePlaceholder;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.pages.TinyUrl;
import com.atlassian.confluence.pages.actions.AbstractPageAction;
import com.atlassian.confluence.pages.thumbnail.ThumbnailManager;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.search.SearchResultRenderContext;
import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.SiteSearchPermissionsQueryFactory;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.TextQuery;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.migration.app.gateway.MigrationDetailsV1;
import com.opensymphony.xwork2.ActionContext;
import com.solmeno.plugin.confluence.action.AdminAllExternalLinkAction;
import com.solmeno.plugin.confluence.action.AdminLucidchartBatchConverterAction;
import com.solmeno.plugin.confluence.action.DiagramViewerAction;
import com.solmeno.plugin.confluence.action.EmberDiagramViewerAction;
import com.solmeno.plugin.confluence.action.InstallAction;
import com.solmeno.plugin.confluence.action.LaunchAction;
import com.solmeno.plugin.confluence.action.PostInstallAction;
import com.solmeno.plugin.confluence.action.ShowSolmenoAdminAction;
import com.solmeno.plugin.confluence.action.ShowSolmenoEditorAction;
import com.solmeno.plugin.confluence.action.ShowSolmenoUserPageAction;
import com.solmeno.plugin.confluence.action.ViewLargeDiagramAction;
import com.solmeno.plugin.confluence.conditions.ShowFooterCondition;
import com.solmeno.plugin.confluence.macro.SolmenoMacroClassic;
import com.solmeno.plugin.confluence.macro.SolmenoMacroXHTML;
import com.solmeno.plugin.confluence.migration.CloudMigrationImpl;
import com.solmeno.plugin.confluence.panel.FooterContextProvider;
import com.solmeno.plugin.confluence.search.SolmenoSearchResultRenderer;

import eu.bitwalker.useragentutils.DeviceType;
import eu.bitwalker.useragentutils.UserAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jsoup.nodes.Entities;
import org.jsoup.parser.Parser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanWrapperImpl;

/**
 * The host's pages for the plug-in:
 * /plugins/solmeno/NAME.action runs the plug-in's action NAME with the request's parameters and
 * renders templates/actions/NAME-RESULT.vm; /pages/viewpage.action?pageId= shows a page with its
 * solmeno macros rendered (storage format through SolmenoMacroXHTML, mobile output for a mobile
 * browser; wiki markup in unmigrated-wiki-markup blocks through SolmenoMacroClassic) and the
 * plug-in's footer panel; /dosearchsite.action?queryString= is the site search;
 * /plugins/servlet/confluence/placeholder/macro?pageId=&MACRO-PARAMETERS answers the editor's image
 * of a macro; POST /plugins/servlet/migration/app-data?transferId= stands for the migration
 * assistant; /download/ serves attachments, thumbnails and the plug-in's resources; /x/ID is a
 * tiny link. Only administrators reach the plug-in's administration pages.
 */
class HostServlet extends HttpServlet {
    private static final Logger log = LoggerFactory.getLogger(HostServlet.class);

    private static final Map<String, Class<? extends ConfluenceActionSupport>> ACTIONS = Map.ofEntries(
            Map.entry("viewer", DiagramViewerAction.class),
            Map.entry("ember-viewer-fullscreen", EmberDiagramViewerAction.class),
            Map.entry("viewlargediagram", ViewLargeDiagramAction.class),
            Map.entry("editor", ShowSolmenoEditorAction.class),
            Map.entry("showsolmenoadmin", ShowSolmenoAdminAction.class),
            Map.entry("adminallexternallink", AdminAllExternalLinkAction.class),
            Map.entry("adminlucidchartbatchconverter", AdminLucidchartBatchConverterAction.class),
            Map.entry("install", InstallAction.class),
            Map.entry("postinstall", PostInstallAction.class),
            Map.entry("launch", LaunchAction.class),
            Map.entry("showsolmenouserpage", ShowSolmenoUserPageAction.class));
    private static final Set<String> ADMIN_ACTIONS = Set.of("showsolmenoadmin", "adminallexternallink",
            "adminlucidchartbatchconverter", "install", "postinstall");
    private static final Pattern XHTML_MACRO = Pattern.compile(
            "<ac:(structured-macro|macro)\\b([^>]*)\\bac:name=\"solmeno\"([^>]*)>(.*?)</ac:\\1>", Pattern.DOTALL);
    private static final Pattern MACRO_ID = Pattern.compile("ac:macro-id=\"([^\"]*)\"");
    private static final Pattern PARAMETER = Pattern.compile("<ac:parameter ac:name=\"([^\"]*)\">(.*?)</ac:parameter>", Pattern.DOTALL);
    private static final Pattern WIKI_MARKUP = Pattern.compile("<ac:structured-macro ac:name=\"unmigrated-wiki-markup\"[^>]*>\\s*"
            + "<ac:plain-text-body><!\\[CDATA\\[(.*?)]]></ac:plain-text-body>\\s*</ac:structured-macro>", Pattern.DOTALL);
    private static final Pattern WIKI_MACRO = Pattern.compile("\\{solmeno(?::([^}]*))?}");
    private static final String RESOURCES = "/download/resources/" + Main.PLUGIN_KEY + "/";

    private final Main host;
    private final PageManager pageManager;
    private final AttachmentManager attachmentManager;
    private final PermissionManager permissionManager;
    private final SolmenoSearchResultRenderer searchResultRenderer;

    HostServlet(Main host) {
        this.host = host;
        pageManager = host.site.getComponent("pageManager");
        attachmentManager = host.site.getComponent("attachmentManager");
        permissionManager = host.site.getComponent("permissionManager");
        searchResultRenderer = host.create(SolmenoSearchResultRenderer.class);
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String path = req.getServletPath() + (req.getPathInfo() == null ? "" : req.getPathInfo());
        try {
            if (path.startsWith("/plugins/solmeno/") && path.endsWith(".action")) {
                action(path.substring(17, path.length() - 7), req, resp);
            } else if (path.equals("/pages/viewpage.action")) {
                viewPage(req, resp);
            } else if (path.equals("/dosearchsite.action")) {
                search(req.getParameter("queryString"), resp);
            } else if (path.equals("/plugins/servlet/migration/app-data") && "POST".equals(req.getMethod())) {
                migrate(req.getParameter("transferId"), resp);
            } else if (path.equals("/plugins/servlet/confluence/placeholder/macro")) {
                placeholder(req, resp);
            } else if (path.startsWith("/download/attachments/") || path.startsWith("/download/thumbnails/")) {
                download(path.split("/", 5), req, resp);
            } else if (path.startsWith(RESOURCES) && !path.contains("..") && path.substring(RESOURCES.length()).matches("(icons|svg|images|resources)/.+")) {
                resource(path.substring(RESOURCES.length()), resp);
            } else if (path.startsWith("/x/")) {
                resp.sendRedirect(req.getContextPath() + "/pages/viewpage.action?pageId=" + new TinyUrl(path.substring(3)).getPageId());
            } else {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        } catch (Exception e) {
            log.error("{} failed", path, e);
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(e));
        }
    }

    private void action(String name, HttpServletRequest req, HttpServletResponse resp) throws Exception {
        Class<? extends ConfluenceActionSupport> type = ACTIONS.get(name);
        if (type == null) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        if (ADMIN_ACTIONS.contains(name) && !permissionManager.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get())) {
            resp.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        ConfluenceActionSupport action = host.create(type);
        if (action instanceof AbstractPageAction && req.getParameter("pageId") != null) {
            ((AbstractPageAction) action).setPage(pageManager.getAbstractPage(Long.parseLong(req.getParameter("pageId"))));
        }
        bind(action, req);
        ActionContext.of().withServletRequest(req).withServletResponse(resp).withLocale(req.getLocale()).bind();
        try {
            String result = action.execute();
            // Confluence maps an action's result to its view through the action definitions in the
            // plug-in descriptor. This stub ignores those and always renders
            // templates/actions/NAME-RESULT.vm, built from the action name and the returned
            // result.
            html(resp, VelocityUtils.getRenderedTemplate("templates/actions/" + name + "-" + result + ".vm", viewContext(action, req)));
        } finally {
            ActionContext.clear();
        }
    }

    /** $action, $req, and as in Struts' value stack, any other name is the action's property or public field of that name. */
    private static Map<String, Object> viewContext(Object action, HttpServletRequest req) {
        BeanWrapperImpl bean = new BeanWrapperImpl(action);
        Map<String, Object> context = new HashMap<>() {
            @Override
            public Object get(Object key) {
                if (super.containsKey(key) || !(key instanceof String)) {
                    return super.get(key);
                }
                String name = (String) key;
                if (bean.isReadableProperty(name)) {
                    return bean.getPropertyValue(name);
                }
                try {
                    return action.getClass().getField(name).get(action);
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    return null;
                }
            }

            @Override
            public boolean containsKey(Object key) {
                return get(key) != null;
            }
        };
        context.put("action", action);
        context.put("req", req);
        return context;
    }

    /** Each parameter goes to the action's setter of that name, else to its public field, converted to its type; one that fits neither is left out. */
    private static void bind(Object action, HttpServletRequest req) {
        BeanWrapperImpl bean = new BeanWrapperImpl(action);
        req.getParameterMap().forEach((name, values) -> {
            try {
                if (!name.matches("\\w+")) {
                    return;
                }
                if (bean.isWritableProperty(name)) {
                    // Struts binds parameters through OGNL, so it can fill arrays from repeated
                    // values and set nested properties by dotted names. This stub takes only the
                    // first value of each parameter and drops any name that is not a single word.
                    bean.setPropertyValue(name, values[0]);
                } else {
                    Field field = action.getClass().getField(name);
                    if (!Modifier.isFinal(field.getModifiers()) && !Modifier.isStatic(field.getModifiers())) {
                        field.set(action, bean.convertIfNecessary(values[0], field.getType()));
                    }
                }
            } catch (NoSuchFieldException | IllegalAccessException | RuntimeException e) {
                log.debug("Parameter {} not bound: {}", name, e.toString());
            }
        });
    }

    private void viewPage(HttpServletRequest req, HttpServletResponse resp) throws Exception {
        AbstractPage page = pageManager.getAbstractPage(Long.parseLong(req.getParameter("pageId")));
        if (page == null || !permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, page)) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        boolean mobile = UserAgent.parseUserAgentString(req.getHeader("User-Agent")).getOperatingSystem().getDeviceType() == DeviceType.MOBILE;
        SolmenoMacroClassic wikiMacro = host.plugin.getBean(SolmenoMacroClassic.class);
        SolmenoMacroXHTML xhtmlMacro = host.plugin.getBean(SolmenoMacroXHTML.class);
        // Confluence converts the whole storage format to view HTML and runs every macro on the
        // page. This stub runs only solmeno macros, storage-format ones and {solmeno} wiki macros
        // inside unmigrated-wiki-markup blocks, and sends every other part of the body as stored.
        String html = replace(WIKI_MARKUP, page.getBodyAsString(), block -> replace(WIKI_MACRO, block.group(1), macro -> {
            Map<String, String> params = new LinkedHashMap<>();
            for (String param : macro.group(1) == null ? new String[0] : macro.group(1).split("\\|")) {
                String[] pair = param.split("=", 2);
                params.put(pair[0].trim(), pair.length > 1 ? pair[1].trim() : "");
            }
            return wikiMacro.execute(params, null, new PageContext(page));
        }));
        html = replace(XHTML_MACRO, html, macro -> {
            Matcher id = MACRO_ID.matcher(macro.group(2) + macro.group(3));
            Map<String, String> params = parameters(macro.group(4));
            DefaultConversionContext context = new DefaultConversionContext(new PageContext(page));
            context.setProperty("macroDefinition", new MacroDefinition(id.find() ? new MacroId(id.group(1)) : null, params));
            if (mobile) {
                context.setProperty("output-device-type", "mobile");
            }
            return xhtmlMacro.execute(params, null, context);
        });
        // the plug-in's footer panel
        Map<String, Object> panel = new HashMap<>(Map.of("page", page));
        Object footer = host.create(ShowFooterCondition.class).shouldDisplay(panel) ? host.create(FooterContextProvider.class).getContextMap(panel).get("message") : null;
        String title = Entities.escape(page.getTitle());
        // Confluence wraps a page in its theme, with navigation and its own panels. Here the page
        // is bare HTML holding only the escaped title, the body and the plug-in's footer message.
        html(resp, "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + html
                + (footer == null ? "" : "<div class=\"footer\">" + footer + "</div>") + "</body></html>");
    }

    private interface Replacement {
        String apply(Matcher match) throws Exception;
    }

    /** The text with each match of the pattern replaced. */
    private static String replace(Pattern pattern, String text, Replacement replacement) throws Exception {
        StringBuilder out = new StringBuilder();
        Matcher match = pattern.matcher(text);
        while (match.find()) {
            match.appendReplacement(out, Matcher.quoteReplacement(replacement.apply(match)));
        }
        match.appendTail(out);
        return out.toString();
    }

    private static Map<String, String> parameters(String macroBody) {
        Map<String, String> params = new LinkedHashMap<>();
        Matcher parameter = PARAMETER.matcher(macroBody);
        while (parameter.find()) {
            params.put(parameter.group(1), Parser.unescapeEntities(parameter.group(2), false));
        }
        return params;
    }

    /** The site search: the hits on the words the user may see, each shown by the plug-in's renderer where it takes it. */
    private void search(String words, HttpServletResponse resp) throws Exception {
        SiteSearchPermissionsQueryFactory permissions = host.site.getComponent("siteSearchPermissionsQueryFactory");
        SearchQuery query = BooleanQuery.andQuery(new TextQuery(words == null ? "" : words), permissions.create());
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>Search</title></head><body><h1>Search</h1>\n");
        // Confluence's site search pages through its results. This stub fetches at most the first
        // 100 hits and shows them together without paging.
        for (SearchResult result : ((SearchManager) host.site.getComponent("searchManager")).search(new ContentSearch(query, null, 0, 100))) {
            html.append(searchResultRenderer.canRender(result) ? searchResultRenderer.render(result, new SearchResultRenderContext())
                    : "<div>" + Entities.escape(result.getDisplayTitle()) + " (" + result.getType() + ")</div>\n");
        }
        html(resp, html.append("</body></html>").toString());
    }

    /** The migration assistant's part: runs the plug-in's app migration and answers the files it hands over, each after a line with its label. */
    private void migrate(String transferId, HttpServletResponse resp) throws IOException {
        if (!permissionManager.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get())) {
            resp.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        Map<String, ByteArrayOutputStream> files = new LinkedHashMap<>();
        // The Confluence Cloud Migration Assistant starts an app migration itself and sends the
        // data to the cloud. Here an administrator's POST runs the migration directly, and the
        // data the app writes comes back as text in the response.
        host.create(CloudMigrationImpl.class).onStartAppMigration(
                (transfer, label) -> files.computeIfAbsent(label, l -> new ByteArrayOutputStream()), transferId, new MigrationDetailsV1());
        resp.setContentType("text/plain;charset=UTF-8");
        for (Map.Entry<String, ByteArrayOutputStream> file : files.entrySet()) {
            resp.getOutputStream().write((file.getKey() + "\n" + file.getValue().toString(StandardCharsets.UTF_8) + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The image the editor shows for a macro: pageId names the page, the other parameters are the macro's. */
    private void placeholder(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        req.getParameterMap().forEach((name, values) -> params.put(name, values[0]));
        ContentEntityObject page = pageManager.getAbstractPage(Long.parseLong(params.remove("pageId")));
        params.remove("os_username");
        ImagePlaceholder placeholder = host.plugin.getBean(SolmenoMacroXHTML.class)
                .getImagePlaceholder(params, new DefaultConversionContext(new PageContext(page)));
        resp.sendRedirect(req.getContextPath() + placeholder.getUrl());
    }

    private void download(String[] path, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        ContentEntityObject container = host.site.getById(Long.parseLong(path[3]));
        String version = req.getParameter("version");
        Attachment attachment = container == null || path.length < 5 ? null : version == null
                ? attachmentManager.getAttachment(container, path[4]) : attachmentManager.getAttachment(container, path[4], Integer.parseInt(version));
        if (attachment == null || !permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, attachment)) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        boolean thumbnail = "thumbnails".equals(path[2]);
        resp.setContentType(thumbnail ? "image/png" : attachment.getMediaType());
        try (InputStream data = thumbnail ? ((ThumbnailManager) host.site.getComponent("thumbnailManager")).getThumbnailData(attachment)
                : attachmentManager.getAttachmentData(attachment)) {
            data.transferTo(resp.getOutputStream());
        }
    }

    private void resource(String name, HttpServletResponse resp) throws IOException {
        try (InputStream data = getClass().getClassLoader().getResourceAsStream(name)) {
            if (data == null || name.endsWith("/")) {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            resp.setContentType(getServletContext().getMimeType(name));
            data.transferTo(resp.getOutputStream());
        }
    }

    private static void html(HttpServletResponse resp, String html) throws IOException {
        resp.setContentType("text/html;charset=UTF-8");
        resp.getOutputStream().write(html.getBytes(StandardCharsets.UTF_8));
    }
}

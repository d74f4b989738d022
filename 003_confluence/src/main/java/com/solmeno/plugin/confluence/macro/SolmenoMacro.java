/*
 * Renders one diagram macro occurrence in Confluence to HTML. The private execute builds a
 * Velocity context and then calls setDiagramContextAndVersion, setImageContext, setLinkContext and
 * setLicensingContext in that order. Each step reads keys the earlier ones stored, such as
 * macroBean, version, diagramAttachment, contentObject, baseImgURL and showNewViewer, so
 * reordering them leaves later steps without their inputs. Any exception from these steps selects
 * an error template instead of the 200 one. Two instance fields carry state between calls: type,
 * which callers set before execute, and hasDraft, which each execute overwrites and the setters
 * then read.
 */
package com.solmeno.plugin.confluence.macro;

import com.atlassian.confluence.content.render.image.ImageDimensions;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.storage.macro.MacroId;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.ContextPathHolder;
import com.atlassian.confluence.license.exception.LicenseException;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.plugin.services.VelocityHelperService;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.SearchSort;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.util.ConfluenceMockServletRequest;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.renderer.RenderContext;
import com.atlassian.user.User;
import com.atlassian.velocity.htmlsafe.HtmlFragment;
import com.solmeno.plugin.confluence.diagram.ConfluenceSolmenoAccessDescriptor;
import com.solmeno.plugin.confluence.diagram.ConfluenceImage;
import com.solmeno.plugin.confluence.diagram.DiagramDraftDAO;
import com.solmeno.plugin.confluence.diagram.DiagramManager;
import com.solmeno.plugin.confluence.diagram.SolmenoAttachmentManager;
import com.solmeno.plugin.confluence.diagram.SolmenoPageManager;
import com.solmeno.plugin.confluence.exception.SolmenoAuthorizationException;
import com.solmeno.plugin.confluence.exception.ObjectNotFoundException;
import com.solmeno.plugin.confluence.license.SolmenoLicenseManager;
import com.solmeno.plugin.confluence.license.SolmenoProduct;
import com.solmeno.plugin.confluence.util.AttachmentUtils;
import com.solmeno.plugin.confluence.util.ConfluencePropertyDAO;
import com.solmeno.plugin.confluence.util.FormatHelper;
import com.solmeno.plugin.confluence.util.SolmenoPermissionHelper;
import com.solmeno.plugin.confluence.util.ImageUtils;
import com.solmeno.plugin.confluence.util.UserAgentUtils;
import com.solmeno.plugin.confluence.util.Utils;
import com.solmeno.template.TemplateManager;
import com.solmeno.transform.TransformerOptions;
import com.solmeno.transform.TransformerService;
import com.solmeno.transform.util.mime.MimeType;
import com.google.common.annotations.VisibleForTesting;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Safelist;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders a Solmeno macro to HTML by filling a Velocity context and picking a template from the
 * macro type, the output type and a status. The status is 200, 400, 401, 404 or 500.
 */
public class SolmenoMacro {
    private static final Logger log = LoggerFactory.getLogger(SolmenoMacro.class);

    //The macro needs to know paths set by the plugin
    public static final String RESOURCE_PATH = "/download/resources/com.solmeno.integration.confluence";

    //Dependencies:
    private final SolmenoAttachmentManager solmenoAttachmentManager;
    private final SolmenoPermissionHelper solmenoPermissionHelper;
    private final ContextPathHolder contextPathHolder;
    private final ConfluencePropertyDAO propertyDAO;
    private final FormatHelper formatHelper;
    private final SolmenoLicenseManager licenseManager;
    private final UserAgentUtils userAgentUtils;
    private final TransformerService transformerService;
    private final TemplateManager templateManager;
    /**
     * Used both for the by-name search that fills the 404 page's suggestions and for building the
     * clickable image map of a published diagram.
     */
    private final DiagramManager diagramManager;
    /**
     * Answers whether an unpublished draft exists for a macro id; this drives the unpublished and
     * draft-icon paths.
     */
    private final DiagramDraftDAO diagramDraftDAO;
    /**
     * Resolves pages, spaces and blog posts from macro parameters, and tells whether the rendered
     * content is its latest version.
     */
    private final SolmenoPageManager solmenoPageManager;
    /**
     * Gives the default for showNewViewer; setImageContext may still force it to true for SVG
     * images.
     */
    private final SolmenoProduct solmenoProduct;
    /**
     * Performs the final Velocity rendering of whichever template renderTemplate selects.
     */
    private final VelocityHelperService velocityHelperService;

    //State:
    public enum Type { WIKI, XHTML, MOBILE}
    /**
     * Must be set through setType before execute. renderTemplate builds the error template
     * directory from type.toString(), and it picks the mobile and wiki templates by comparing
     * against it.
     */
    private Type type;

    /**
     * Overwritten at the start of every private execute and read later by
     * setDiagramContextAndVersion and setImageContext. Calling those setters directly, without
     * execute, uses whatever the last render left here, or false on a fresh instance.
     */
    private boolean hasDraft = false;

    /**
     * Only stores collaborators and makes no calls, so construction cannot fail on their state.
     */
    public SolmenoMacro(SolmenoAttachmentManager solmenoAttachmentManager, SolmenoPermissionHelper solmenoPermissionHelper,
                       ContextPathHolder contextPathHolder, ConfluencePropertyDAO propertyDAO, FormatHelper formatHelper,
                       SolmenoLicenseManager licenseManager, UserAgentUtils userAgentUtils,
                       TransformerService transformerService, TemplateManager templateManager, DiagramManager diagramManager,
                       DiagramDraftDAO diagramDraftDAO, SolmenoProduct solmenoProduct, SolmenoPageManager solmenoPageManager,
                       VelocityHelperService velocityHelperService) {
        this.solmenoAttachmentManager = solmenoAttachmentManager;
        this.solmenoPermissionHelper = solmenoPermissionHelper;
        this.contextPathHolder = contextPathHolder;
        this.propertyDAO = propertyDAO;
        this.formatHelper = formatHelper;
        this.licenseManager = licenseManager;
        this.userAgentUtils = userAgentUtils;
        this.transformerService = transformerService;
        this.templateManager = templateManager;
        this.diagramManager = diagramManager;
        this.diagramDraftDAO = diagramDraftDAO;
        this.solmenoProduct = solmenoProduct;
        this.solmenoPageManager = solmenoPageManager;
        this.velocityHelperService = velocityHelperService;
    }

    /**
     * Selects the template family. With MOBILE or WIKI the 200 template is fixed, while XHTML lets
     * output type and browser decide.
     */
    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Entry for storage-format rendering. It takes the macro id from the macroDefinition property
     * of the conversion context and passes it on to the shared execute.
     */
    public String execute(Map<String, String> params, RenderContext renderContext, ConversionContext conversionContext) {
        MacroDefinition macroDefinition = (MacroDefinition) conversionContext.getProperty("macroDefinition");
        Optional<MacroId> optMacroId = macroDefinition.getMacroIdentifier();
        // A macro without an identifier gets an empty string, so templates always find a non-null
        // macroId.
        String macroId = optMacroId.isPresent() ? optMacroId.get().getId() : "";
        return execute(params,renderContext,macroId);
    }

    /**
     * Wiki-markup entry: there is no conversion context, so the macro id is empty.
     */
    public String execute(Map<String, String> params, RenderContext renderContext) {
        return execute(params,renderContext,"");
    }

    /**
     * Exceptions map to templates as follows. SolmenoMacroException gives 400,
     * SolmenoAuthorizationException gives 401 and ObjectNotFoundException gives 404. Anything else,
     * including Errors, is logged and gives 500.
     */
    private String execute(Map<String, String> params, RenderContext renderContext, String macroId) {
        //Create and populate the Velocity Context
        final Map<String, Object> velocityContext = MacroUtils.defaultVelocityContext();
        // A new random UUID on each render lets several macros on one page produce distinct
        // element ids.
        velocityContext.put("uuid", UUID.randomUUID().toString());
        velocityContext.put("macroId", macroId);
        // Presence of the pageid parameter alone marks the macro as linked, even with an empty
        // value. setLinkContext uses this flag to decide which content the edit permission is
        // checked against.
        velocityContext.put("isLinked", (params.get("pageid") != null));
        velocityContext.put("pagePin", params.get("pagePin"));

        // The context path prefixes every URL built later, including image, viewer, editor and
        // resource links.
        String baseURL = contextPathHolder.getContextPath();
        velocityContext.put("baseURL", baseURL);
        log.debug("Site Root:" + baseURL);

        // Read once and only passed to the templates; nothing in this class branches on it.
        boolean html5ServerMode = propertyDAO.getBoolean(ConfluencePropertyDAO.KEY_HTML5_EDITOR_SERVER);
        velocityContext.put("html5ServerMode", html5ServerMode);
        log.debug("html5ServerMode={}", html5ServerMode);

        // This check runs before the try block, so a non-page render context throws to the caller
        // instead of producing the 500 template.
        if (!(renderContext instanceof PageContext)) {
            throw new IllegalStateException("RenderContext not an instance of PageContext instance=" + renderContext.getClass().getName());
        }
        PageContext pageContext = (PageContext)renderContext;

        // Left null when the bean constructor itself throws, so the 404 handler must tolerate
        // null; populateSourceDrawings returns at once in that case.
        SolmenoMacroBean macroBean = null;
        try {
            String pageTitle = pageContext.getPageTitle();

            macroBean = new SolmenoMacroBean(params);

            // if the diagram has not been published there is no name yet, only a draft
            hasDraft = diagramDraftDAO.draftExists(macroBean.getMacroId());
            // A macro counts as unpublished only when it has no name and a draft is stored for its
            // id. A nameless macro without a draft follows the normal lookup path and usually ends
            // in the 404 template.
            boolean isUnpublished = macroBean.getName() == null && hasDraft;

            // The admin setting or the unpublished state each hide the viewer chrome on their own;
            // for example, admin false with unpublished true still hides it.
            boolean hideViewerChrome = propertyDAO.getBoolean(ConfluencePropertyDAO.KEY_HIDE_VIEWER_CHROME) || isUnpublished;
            velocityContext.put("hideViewerChrome", hideViewerChrome);
            // Only unpublished macros get the draft message; every other render gets an empty
            // string, so the template never reads a missing key.
            if (isUnpublished) {
                velocityContext.put("unpublishedMessage",formatHelper.getText("com.solmeno.viewer.unsaved.draft"));
            } else {
                velocityContext.put("unpublishedMessage","");
            }

            // Names containing '#' skip validation, as do macros without a name. Any
            // SolmenoMacroException thrown in this try block is caught below and renders the 400
            // template.
            if (macroBean.get("name") != null && !macroBean.get("name").contains("#")) {
                macroBean.validate(formatHelper);
            }
            velocityContext.put("macroBean", macroBean);

            // The HTML5 viewer is enabled only when this macro prefers it and the admin has not
            // switched it off; preference true with admin-off true gives false.
            boolean adminDisabledHtml5Viewer = propertyDAO.getBoolean(ConfluencePropertyDAO.KEY_HTML5_OFF);
            boolean useHtml5ViewerForThisMacro = macroBean.getUseHtml5Viewer(); // do we have a stored preference in this instance of the macro that tells us what viewer we are supposed to use ?
            velocityContext.put("html5Enabled", useHtml5ViewerForThisMacro && !adminDisabledHtml5Viewer);

            propertyDAO.getBoolean(ConfluencePropertyDAO.KEY_DISABLE_EMBED_LINK);

            //   Make sure the pageTitle has no spaces as this is used as the anchor name
            //       Note: page title can be null
            if (null != pageTitle) {
                // For example, the title "Project Plan" becomes "ProjectPlan". manipulateImageMap
                // reads this key to rewrite anchor links; for a null title the key is never set.
                velocityContext.put("pageTitleWithoutSpaces", pageTitle.replace(" ", ""));
            }

            // tells the templates whether the rendered page is a historical version
            velocityContext.put("isPageHistorical", !solmenoPageManager.isLatestContentVersion(pageContext.getEntity().getId()));

            // Order matters. setImageContext needs the version, diagramAttachment and
            // contentObject stored here, and setLinkContext needs baseImgURL and showNewViewer
            // from setImageContext.
            setDiagramContextAndVersion(velocityContext, pageContext);
            setImageContext(velocityContext);
            setLinkContext(velocityContext, pageContext);
            // Runs only when every earlier step succeeded, so the error templates are rendered
            // without the licensing keys.
            setLicensingContext(velocityContext);
        } catch (SolmenoMacroException e) {
            // Gives the 400 template the list of characters it shows to the user.
            velocityContext.put("invalidName", " \" \\ / | : { < & + ? | = ; %");
            return renderTemplate("400", velocityContext, pageContext);
        } catch (SolmenoAuthorizationException e) {
            return renderTemplate("401", velocityContext, pageContext);
        } catch (ObjectNotFoundException e) {
            // Before the 404 template is rendered, other pages are searched for a diagram with the
            // same name so the template can offer links to them.
            populateSourceDrawings(macroBean);
            return renderTemplate("404", velocityContext, pageContext);
        } catch (Throwable e) {
            // Catches everything else, including Errors and the RuntimeException that
            // setImageContext wraps around an IOException. It logs the throwable and renders the
            // 500 template.
            log.error("Solmeno Macro Exception", e);
            return renderTemplate("500", velocityContext, pageContext);
        }
        return renderTemplate("200", velocityContext, pageContext);
    }

    /**
     * When a filename can not be resolved to an attachment on the parent content, searches for
     * Solmeno diagrams with the same name on other pages, so the user can link to one of them.
     *
     * @param macroBean the macro parameters, may be null
     */
    private void populateSourceDrawings(SolmenoMacroBean macroBean) {
        // A null bean means parameter parsing failed, so there is no name to search for.
        if (macroBean == null) return;

        String name =  macroBean.getName();

        String spaceKey = null;
        Integer index = null;
        Integer resultCount = null;
        SearchSort sort = null;
        String creatorName = null;

        log.debug("populating template with a list of Solmeno drawings named '{}'",name);
        // Every filter passed here is null; the diagram name is the only search value.
        List<SearchResult> resultList = diagramManager.find(spaceKey, name, index, resultCount, sort, creatorName);

        List<SolmenoLinkToPageParams> targetPages  = new ArrayList<>();

        log.debug("search results count = {}",resultList.size());
        for (SearchResult r : resultList) {

            // Both extra fields are read as strings. A missing or non-numeric containingContentId
            // throws NumberFormatException, and that exception leaves this method while execute is
            // already inside its 404 handler.
            String containingContentDisplayTitle = (String)r.getExtraFields().get("containingContentDisplayTitle");
            long containingContentId = Long.parseLong((String) r.getExtraFields().get("containingContentId"));

            // This tests the macro's own name, not the search result, so either every result is
            // skipped or none is.
            if (StringUtils.isBlank(macroBean.getName())) continue;

            ContentEntityObject container = solmenoPageManager.getByIdOldWay(containingContentId);
            // The bean's pageid or page plus space parameters take priority over the search hit's
            // container, so with those parameters every hit resolves to the same page.
            ContentEntityObject page = getLatestVersionOfParentContentEntityObject(macroBean, container);
            // Looks the name up as an attachment on the resolved page; a null result means the hit
            // matched page text rather than an attachment name.
            Attachment diagramAttachment  = solmenoAttachmentManager.getAttachmentOldWay(page, macroBean.getName());

            // ensure that search results are matches on *name*, not on a match somewhere on the page
            if (diagramAttachment == null) continue;
            long attId = diagramAttachment.getId();

            log.debug("#{}: on page '{}' with id "+attId,containingContentId,containingContentDisplayTitle);

            // For example, attachment 42 at version 3 gives
            // "/confluence/rest/solmeno/1.0/diagrams/42/thumbnail?version=3".
            String previewUrl = StringUtils.join(new Serializable[]{"/confluence/rest/solmeno/1.0/diagrams/",attId,"/thumbnail?version=",diagramAttachment.getVersion()});

            // Each entry holds the containing content id, its display title and the thumbnail URL
            // built above.
            targetPages.add(new SolmenoLinkToPageParams(containingContentId, containingContentDisplayTitle, previewUrl));
        }
        // The list is set even when empty, so the 404 template can tell that a search ran and
        // found nothing.
        macroBean.setLinkTargetPages(targetPages);
    }

    /**
     * Puts the parent content, the diagram attachment and its version into the context.
     *
     * @param velocityContext the context to populate
     * @param pageContext the page being rendered
     * @throws SolmenoMacroException
     */
    public void setDiagramContextAndVersion(Map<String, Object> velocityContext, PageContext pageContext) throws SolmenoMacroException {
        // Possible outcomes: return early for drafts and blueprints, fill the context, or throw
        // ObjectNotFoundException after storing what the create-diagram template needs.
        log.debug("Setting diagramContext");
        // Zero stands for no explicit version; setImageContext then falls back to the page pin.
        velocityContext.put("version", 0);

        SolmenoMacroBean macroBean = (SolmenoMacroBean) velocityContext.get("macroBean");
        // (macroBean.getName() == null && hasDraft) => do no other queries, document will be replaced in client-side preview mode
        // macroBean.getBlueprint() != null -> blueprint preview mode, not related to any diagram
        if(macroBean.getName() == null && hasDraft || macroBean.getBlueprint() != null) return;
        ContentEntityObject container = pageContext.getEntity();
        // Resolution order is pageid, then page plus space, then the rendered entity itself.
        ContentEntityObject page = getLatestVersionOfParentContentEntityObject(macroBean, container);
        if (page == null) {
            throw new ObjectNotFoundException("No content object found");
        }
        log.debug("Found latest version of parent page {}",page.getId());
        velocityContext.put("contentObject", page);
        // Because the id comes from the resolved latest version, it can differ from the id of the
        // historical version being viewed.
        velocityContext.put("ceoId", page.getId());  // note!!!!! this is based on latest version!

        Integer version = macroBean.getVersion();
        int pagePin = 0;
        // A missing pin counts as 0, which never exceeds an attachment version, so no clamping
        // happens.
        if (macroBean.getPagePin() != null) pagePin = macroBean.getPagePin();

        Attachment diagramAttachment = null;

        // With no explicit version the latest attachment is used, and a pin beyond it is lowered.
        // For example, pin 5 with a latest version of 3 stores "3" in the context and 3 in the
        // bean.
        if (version == null && macroBean.getName() != null) { // no vid param, unpublished diagrams have no name yet
            diagramAttachment = solmenoAttachmentManager.getAttachmentOldWay(page, macroBean.getName());
            if (diagramAttachment != null && pagePin > diagramAttachment.getVersion()) {
                pagePin = diagramAttachment.getVersion();
                velocityContext.put("pagePin", String.valueOf(pagePin));
                macroBean.setPagePin(pagePin);
                velocityContext.put("macroBean", macroBean);
            }
        } else if (version != null && macroBean.getName() != null) {
            // An explicit version asks for that exact attachment version first.
            diagramAttachment = solmenoAttachmentManager.getAttachmentOldWay(page, macroBean.getName(), version);
            // When the requested version is missing, the latest attachment is used instead and
            // version, pin and bean version all become 1. For example, vid 7 on a diagram with
            // only 4 versions shows the latest image with pin "1".
            if (diagramAttachment == null) {
                //the requested version does not exist: use the latest attachment and reset version and pin to 1
                version = 1;
                diagramAttachment = solmenoAttachmentManager.getAttachmentOldWay(page, macroBean.getName());
                //just in case the pagePin is outside the existing versions.
                velocityContext.put("pagePin", String.valueOf(1));
                macroBean.setPagePin(1);
                macroBean.setVersion(1);
                velocityContext.put("macroBean", macroBean);
            }
            // The context version always reflects the explicit or reset value in this branch. A
            // macro with a version but no name matches neither branch and ends in the not-found
            // path.
            velocityContext.put("version", version);
        }

        // A missing attachment always ends in ObjectNotFoundException, and therefore the 404
        // template, once the create-link data is stored.
        if (diagramAttachment == null) {
            log.debug("Attachment not found");
            // Preview output never offers a create link. In other outputs the link appears only
            // with edit permission on the page and a valid license.
            if ("preview".equals(pageContext.getOutputType())) {
                velocityContext.put("isCreate", false);
            } else {
                velocityContext.put("isCreate", showCreateDiagramLink(page));
            }
            // The space key and the rendered entity's id, not the resolved page's, tell the create
            // link where the diagram belongs.
            velocityContext.put("key", pageContext.getSpaceKey());
            velocityContext.put("pageId", container.getId());
            throw new ObjectNotFoundException("No diagram found");
        } else {
            //Test authorization level here
            try {
                // The page is checked first, then the attachment. Any exception other than
                // LicenseException leaves this method and is mapped by execute's handlers.
                solmenoPermissionHelper.canViewPageOrBlogpostOrThrow(page.getContentId());
                solmenoPermissionHelper.canViewAttachmentOrThrow(diagramAttachment.getId());
            } catch (LicenseException e) {
                //licensing problems are shown by the template, not by an exception
            }
        }

        // container is the entity being rendered, while contentObject is the page the diagram was
        // resolved on; the two differ for linked macros.
        velocityContext.put("container", container);
        velocityContext.put("diagramAttachment", diagramAttachment);
        // Repeats the store for the explicit-version case. When version is null the earlier 0
        // stays, so setImageContext uses the pin.
        if (version != null) {
            velocityContext.put("version", version);
        }
        //Creation date of the containing content

        Date creationDate = container.getCreationDate();

        // The pattern gives an abbreviated month, a two-digit day and a four-digit year in the
        // JVM's default locale. Content without a creation date leaves the key unset.
        if (creationDate != null) {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("MMM dd, yyyy");
            String formattedDate = dateFormatter.format(creationDate);
            velocityContext.put("creationDate", formattedDate);
        }
        // Replaces the id taken from the macro definition with the id stored in the macro
        // parameters.
        velocityContext.put("macroId", macroBean.getMacroId());
    }

    /**
     * Reads the version, diagramAttachment, contentObject and macroBean keys stored earlier. It
     * chooses an image source, measures the image and stores display size, scale and the clickable
     * link map.
     */
    public void setImageContext(Map<String, Object> velocityContext) throws SolmenoMacroException {
        log.debug("Setting Solmeno imageContext");

        //Unpack things we need from the context earlier
        Integer version = (Integer) velocityContext.get("version");
        // Version 0 means no explicit version, so the page pin string is parsed instead. For
        // example, pin "3" makes version 3, and a non-numeric pin throws NumberFormatException,
        // which leads to the 500 template.
        if (version == 0) {
            String pagePin = (String) velocityContext.get("pagePin");
            if (pagePin != null) {
                version = Integer.valueOf(pagePin);
            }
        }
        String baseURL = (String) velocityContext.get("baseURL");
        SolmenoMacroBean macroBean = (SolmenoMacroBean) velocityContext.get("macroBean");
        Attachment diagramAttachment = (Attachment) velocityContext.get("diagramAttachment");
        ContentEntityObject contentObject = (ContentEntityObject) velocityContext.get("contentObject");
        InputStream imageIS = null;
        int imageWidth = 0, imageHeight = 0;
        // The product default, later forced to true when the diagram image is SVG.
        boolean showNewViewer = solmenoProduct.showNewViewer();

        // gon not available for unpublished diagrams, return icon
        if (diagramAttachment == null && hasDraft) {
            // Drafts get a fixed placeholder icon and return early, so size, scale and linkMap are
            // never set for them.
            String baseImgURL = contextPathHolder.getContextPath()+RESOURCE_PATH + "/svg/macro/draft-container.svg";
            velocityContext.put("baseImgURL", baseImgURL);
            return;
        }

        String baseImgURL;
        try {
            // Without an attachment, a macro that has a blueprint parameter is rendered as a
            // blueprint preview.
            if (diagramAttachment == null && macroBean.contains("blueprint")) {
                //If the macro contains a blueprint, it is likely to be a diagram blueprint or a 'gon' template
                //Diagram blueprints pass in the attachment id as the name, this should match an actual diagram attachment
                if ("com.solmeno.transform.diagram".equals(macroBean.getBlueprint())) {
                    // Diagram blueprints carry an attachment id in the name parameter; a
                    // non-numeric name throws NumberFormatException and leads to the 500 template.
                    diagramAttachment = solmenoAttachmentManager.getAttachmentOldWay(Long.parseLong(macroBean.getName()));
                    Attachment imageAttachment = AttachmentUtils.getImageAttachment(solmenoAttachmentManager, diagramAttachment);
                    baseImgURL = baseURL + imageAttachment.getDownloadPath();
                    imageIS = solmenoAttachmentManager.getAttachmentDataOldWay(imageAttachment);
                } else {
                    // Other blueprints are templates: both the preview URL and the image stream
                    // come from the template manager under the template name.
                    baseImgURL = baseURL + "/rest/solmeno/1.0/templates/" + macroBean.getName() + "/preview";
                    imageIS = templateManager.getPreviewImage(macroBean.getName());
                }
            } else {
                //The attachment is a Solmeno diagram, fetch its image
                Attachment imageAttachment = AttachmentUtils.getImageAttachment(solmenoAttachmentManager, diagramAttachment, version);
                // When no image attachment exists for the diagram and version, an error icon is
                // shown and measured instead.
                if (imageAttachment == null) {
                    // doesn't seem right to ever get hit
                    Boolean isHtml5 = userAgentUtils.display(UserAgentUtils.Type.VIEWER, getRequest(velocityContext)) && macroBean.getUseHtml5Viewer();
                    if(isHtml5) velocityContext.put("noAttachedImage", true);

                    // The icon URL is also used as baseImgURL, so templates show the error icon
                    // where the diagram would be.
                    String iconPath = "/icons/error-404.svg";
                    baseImgURL = contextPathHolder.getContextPath() + RESOURCE_PATH + iconPath;
                    URL url = new URL(baseImgURL);
                    imageIS = url.openStream();
                } else {
                    // The normal case: the image attachment's download path becomes the image URL,
                    // and its data is read for measuring.
                    baseImgURL = baseURL + imageAttachment.getDownloadPath();
                    imageIS = solmenoAttachmentManager.getAttachmentDataOldWay(imageAttachment);
                    // An SVG image always uses the new viewer, whatever the product default says.
                    if(imageAttachment.getMediaType().equals(MimeType.IMAGE_SVG.getContentType())) showNewViewer = true;
                }
            }
            // The dimensions come from reading the stream itself, so whichever source was chosen
            // above sets the full-size width and height.
            ImageDimensions dims = ImageUtils.getDimensions(imageIS);
            imageWidth = dims.getWidth();
            imageHeight = dims.getHeight();
        } catch (IOException ioe) {
            // The IOException is logged and rethrown unchecked; execute's Throwable handler then
            // renders the 500 template.
            log.error("Unable to get Solmeno diagram image or dimensions", ioe);
            throw new RuntimeException("Unable to get image or image dimensions", ioe);
        } finally {
            // Runs whether measuring succeeded or failed, so the attachment or URL stream is
            // released on both paths.
            Utils.closeQuietly(imageIS);
        }

        velocityContext.put("showNewViewer", showNewViewer);
        velocityContext.put("baseImgURL", baseImgURL);

        //Push in the Solmeno Macro options with default values if they don't exist
        String macroSize = macroBean.getSize();
        // A missing size becomes an empty string so templates can compare it without null checks.
        if (macroSize == null) macroSize = "";

        int desiredWidth = ConfluenceImage.getImageWidth(macroBean, imageWidth);

        velocityContext.put("width", desiredWidth);
        velocityContext.put("fullSizeWidth", imageWidth);

        velocityContext.put("macroSize", macroSize);
        // A fresh number from 0 to 9999 on every render, available to templates for unique ids.
        velocityContext.put("randomNumber", new Random().nextInt(10000));
        velocityContext.put("licenseManager", licenseManager);

        ConfluenceSolmenoAccessDescriptor solmenoAccessDescriptor = new ConfluenceSolmenoAccessDescriptor();
        solmenoAccessDescriptor.setFilename(macroBean.getName());
        if (contentObject != null) {
            solmenoAccessDescriptor.setContentEntityObjectId(contentObject.getId());
        }

        // Width and scale both come from ConfluenceImage using the same bean and measured width,
        // so they stay consistent.
        float scale = ConfluenceImage.getImageScale(macroBean, imageWidth);
        log.debug("Image width original={} requested={}", imageWidth, desiredWidth);
        log.debug("Image scale={}", scale);
        velocityContext.put("scale", scale);
        velocityContext.put("height", imageHeight);
        velocityContext.put("fullSizeHeight", imageHeight);

        // Height is scaled only when the width changed. For example, an 800x600 image with scale
        // 0.5 gets height 300, while fullSizeHeight stays 600.
        if (desiredWidth != imageWidth) {
            int desiredHeight = Math.round(imageHeight * scale);
            velocityContext.put("height", desiredHeight);
        }

        // A published diagram gets its link map from the diagram manager, named after the
        // attachment id.
        if (diagramAttachment != null) {
            addLinkMap(velocityContext, diagramAttachment, scale, diagramAttachment.getId());
        } else {
            //The linkMap for the blueprint diagram preview in the editor will be generated using the 'gon' JSON data.
            String imageMapName = "solmeno-map-blueprint-" + new Random().nextInt(10000);
            // The blueprint template's JSON is transformed to an HTML image map using the same
            // scale as the image, so the map's areas line up with the resized picture.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            TransformerOptions options = new TransformerOptions();
            options.setProperty("map-name", imageMapName);
            options.setProperty("map-scale", scale);
            InputStream is = null;
            try {
                is = new ByteArrayInputStream(templateManager.getTemplateContent(macroBean.getName()).getBytes(StandardCharsets.UTF_8));
                // Converts from the diagram JSON type to an HTML image map, writing into the byte
                // buffer.
                transformerService.transform(is, MimeType.SOLMENO_JSON, baos, MimeType.TEXT_HTML_MAP, options);
                String imageMap = baos.toString(StandardCharsets.UTF_8.name());
                // The map is sanitized first, then wrapped so Velocity outputs it as HTML without
                // escaping it.
                velocityContext.put("linkMap",  new HtmlFragment(manipulateImageMap(velocityContext, imageMap)));
            } catch (Exception e) {
                // Transform failures are only logged at debug level; the preview renders without a
                // linkMap key.
                log.debug("failed to generate linkMap for gon template blueprint preview", e);
            } finally {
                // The byte stream is closed whether or not the transform succeeded.
                Utils.closeQuietly(is);
            }
        }
    }

    /**
     * Builds the edit, viewer, full-size and embed links from keys stored by the two earlier
     * steps. Without a diagram attachment it returns without storing anything.
     */
    public void setLinkContext(Map<String, Object> velocityContext, PageContext pageContext) {
        log.debug("Setting linkContext");

        //These attributes were previously set, we use them.
        String baseURL = (String) velocityContext.get("baseURL");
        SolmenoMacroBean macroBean = (SolmenoMacroBean) velocityContext.get("macroBean");
        ContentEntityObject contentObject = (ContentEntityObject) velocityContext.get("contentObject");
        Attachment diagramAttachment = (Attachment) velocityContext.get("diagramAttachment");
        String baseImgURL = (String) velocityContext.get("baseImgURL");
        Boolean showNewViewer = (Boolean) velocityContext.get("showNewViewer");

        // gon not available for unpublished diagrams or blueprint previews
        if (diagramAttachment == null) return;

        // The versionless download path; a version is appended only in the full-size branch below.
        String gonUrl = baseURL + diagramAttachment.getDownloadPathWithoutVersion();
        // Links always target the latest version of the rendered content, even when a historical
        // version is shown.
        ContentEntityObject thisPage = (ContentEntityObject) pageContext.getEntity().getLatestVersion();
        String lastPageAttr;

        // "RELOAD" tells the editor to reload instead of returning to a page URL.
        if (macroBean.contains("blueprint")) {
            lastPageAttr = "RELOAD";
        } else if (thisPage instanceof Comment) {
            // A comment returns to its owning page, focused on the comment. For example, owner 10
            // and comment 55 give
            // "/pages/viewpage.action?pageId=10&focusedCommentId=55#comment-55".
            ContentEntityObject owner = ((Comment) thisPage).getContainer();
            lastPageAttr = "/pages/viewpage.action?pageId=" + owner.getId() + "&focusedCommentId=" + thisPage.getId() + "#comment-" + thisPage.getId();
        } else if(thisPage != null) {
            // Pages and blog posts return to their own view URL.
            lastPageAttr = "/pages/viewpage.action?pageId=" + thisPage.getId();
        }
        else {
            // should never get here
            lastPageAttr = "RELOAD";
        }
        
        // For example, content object 12 in space DOC gives "ceoid=12&key=DOC". The value stays
        // null when no content object was resolved, and the URLs below then omit it.
        String diagramAccessDescriptorParamsExceptName = null;
        if (contentObject != null) {
            diagramAccessDescriptorParamsExceptName = "ceoid=" + contentObject.getId() + "&" + "key=" + pageContext.getSpaceKey();
        }
        List<SolmenoDiagramOptionLink> diagramLinks = new ArrayList<SolmenoDiagramOptionLink>();
        // edit and zoom links are only built in display mode, with tags enabled, outside blueprint previews
        if ((isDisplay(pageContext) && !macroBean.isNoTags()) && !macroBean.contains("blueprint")
                && thisPage != null
                ) {
            // pinVersion keeps only an explicit vid, for the editor's attachmentVersion. version
            // falls back to the page pin, for the viewer URL.
            Integer version = macroBean.getVersion();
            Integer pinVersion = version;
            if (version == null) {
                version = macroBean.getPagePin();
            }

            // Encoded once here, then appended to both the editor and viewer URLs.
            lastPageAttr = URLEncoder.encode(lastPageAttr, StandardCharsets.UTF_8);
            String encodedFileName = diagramAttachment.getFileName();
            String encodedDisplayName = macroBean.getDisplayName();
            // URLEncoder writes spaces as '+', which is replaced with "%20"; for example "My
            // Diagram" becomes "My%20Diagram".
            encodedFileName = URLEncoder.encode(diagramAttachment.getFileName(), StandardCharsets.UTF_8).replace("+","%20");
            encodedDisplayName = URLEncoder.encode(macroBean.getDisplayName(), StandardCharsets.UTF_8).replace("+","%20");
            // The new viewer uses the fullscreen action, the other viewer the plain action.
            String baseViewerUrl = (showNewViewer) ? "ember-viewer-fullscreen.action" : "viewer.action";
            // Version is added only when known; for example, page 7, file a.gon and version 2 give
            // "...?inline=false&pageId=7&name=a.gon&version=2".
            String viewerURL = baseURL + "/plugins/solmeno/" + baseViewerUrl + "?inline=false" + String.format("&pageId=%d",thisPage.getId()) + String.format("&name=%s", encodedFileName)+((version != null)?String.format("&version=%d",version):"");
            String name = null;
            // Unlike the file name, '+' for spaces is kept here; this value only feeds the
            // large-diagram URL.
            name = URLEncoder.encode(macroBean.getName(), StandardCharsets.UTF_8);
            //Edit Link
            boolean showEditLink;
            // For linked macros the edit right is checked on the entity that hosts the macro;
            // otherwise it is checked on the page the diagram was resolved on.
            if ((Boolean)velocityContext.get("isLinked")) {
                showEditLink = showDiagramEditLink((ContentEntityObject) velocityContext.get("container"), diagramAttachment);
            } else {
                showEditLink = showDiagramEditLink(contentObject, diagramAttachment);
            }

            //Does the admin want to turn off the embed feature?
            boolean adminDisabledEmbedLink = propertyDAO.getBoolean(ConfluencePropertyDAO.KEY_DISABLE_EMBED_LINK);

            //Embedding needs edit permission and the feature not disabled by the admin
            velocityContext.put("embedFeatureEnabled", (!adminDisabledEmbedLink && showEditLink));

            // The editor link, and the access parameters on the viewer URL, appear only for users
            // allowed to edit both the page and the attachment.
            if (showEditLink) {
                String target = "";
                // Name and display name are percent-encoded, the access parameters are added when
                // present, and lastPage comes last.
                String editorURL = baseURL + "/plugins/solmeno/editor.action?inline=false" + String.format("&pageId=%d",thisPage.getId()) + String.format("&name=%s", encodedFileName) + String.format("&displayName=%s", encodedDisplayName) + ((diagramAccessDescriptorParamsExceptName != null) ? "&" + diagramAccessDescriptorParamsExceptName : "") + String.format("&lastPage=%s", lastPageAttr);
                // The macro id is added without encoding.
                if (macroBean.getMacroId() != null) {
                    editorURL += String.format("&macroId=%s", macroBean.getMacroId());
                }
                // Only an explicit positive vid pins the editor to an attachment version; a page
                // pin alone does not.
                if (pinVersion != null && pinVersion > 0) {
                    editorURL += String.format("&attachmentVersion=%d", pinVersion);
                }

                viewerURL += ((diagramAccessDescriptorParamsExceptName != null) ? "&" + diagramAccessDescriptorParamsExceptName : "");
                // The same editor URL is stored twice: once in the option list and once as the
                // standalone chrome link, each with its own text key.
                diagramLinks.add(new SolmenoDiagramOptionLink(editorURL, target, "solmeno.editdiagram.link", baseURL + "/download/resources/com.solmeno.integration.confluence/icons/solmeno_macro_icon_edit.png", "solmeno-icon-edit"));
                velocityContext.put("diagramEditLink", new SolmenoDiagramOptionLink(editorURL, target,"solmeno.chrome.editdiagram.link",baseURL + "/download/resources/com.solmeno.integration.confluence/icons/solmeno_macro_icon_edit.png", "solmeno-icon-edit"));
            }

            // Added after any access parameters, so every viewer URL ends its core part with
            // lastPage.
            viewerURL += String.format("&lastPage=%s", lastPageAttr);

            // Replaces any pageId stored earlier with the id of the latest version of the rendered
            // content.
            velocityContext.put("pageId", thisPage.getId());

            //Full Size  Link
            if (macroBean.isShowFullSizeLink()) {
                // Only wiki rendering replaces the image URL with the large-diagram action; other
                // types keep the image download URL from setImageContext.
                if (type == Type.WIKI) {
                    baseImgURL = baseURL + "/plugins/solmeno/viewlargediagram.action?name="  + name + ((diagramAccessDescriptorParamsExceptName != null) ? "&" +  diagramAccessDescriptorParamsExceptName : "") + ((thisPage != null) ? String.format("&pageId=%d",thisPage.getId()) : "");
                }
                diagramLinks.add(new SolmenoDiagramOptionLink(baseImgURL, "_self", "solmeno.fullsize.link", baseURL + "/download/resources/com.solmeno.integration.confluence/icons/solmeno_macro_icon_zoom.png", "solmeno-icon-full"));
                try {
                    // The version is added to gonUrl with '&', and both URLs are then fully
                    // encoded as single query values of the viewer URL.
                    gonUrl += (version != null) ? String.format("&version=%d",version) : "";
                    viewerURL += String.format("&imageUrl=%s", URLEncoder.encode(baseImgURL, StandardCharsets.UTF_8));
                    viewerURL += String.format("&gonUrl=%s", URLEncoder.encode(gonUrl, StandardCharsets.UTF_8));
                } catch (IllegalFormatException e) {
                    // If formatting fails, the image URL and a versioned download path are added
                    // unencoded.
                    viewerURL += String.format("&imageUrl=%s", baseImgURL);
                    viewerURL += String.format("&gonUrl=%s", diagramAttachment.getDownloadPath());
                }
                // The zoom link is stored only when the full-size link is enabled for this macro.
                velocityContext.put("diagramZoomLink",new SolmenoDiagramOptionLink(viewerURL, "_self", "solmeno.chrome.zoom.link", baseURL + "/download/resources/com.solmeno.integration.confluence/icons/solmeno_macro_icon_zoom.png", "solmeno-icon-full"));
            }

            // These two keys are set only in display output with tags enabled outside blueprints;
            // other cases leave them absent.
            velocityContext.put("gonUrl",gonUrl);
            velocityContext.put("diagramLinks", diagramLinks);
        }
    }

    /**
     * Stores licenseNag and two message lines: an error for an invalid license, a trial notice
     * during evaluation, and empty lines otherwise.
     */
    public void setLicensingContext(Map<String, Object> velocityContext) {
        log.debug("Setting licensingContext");

        String line1 = "";
        String line2 = "";
        boolean licenseNag = false;

        // An invalid license sets the nag with an error line and a line naming the license
        // management URL.
        if(!licenseManager.isValid()) {

            licenseNag = true;
            line1 = formatHelper.getText("solmeno.license.error");
            line2 = formatHelper.getText("solmeno.license.conf.error.unlicensed", new Object[]{licenseManager.getLicenseManagementURL()});
        } else if(licenseManager.isEvaluation()) {
            // During evaluation the first line is upper-cased, and the second joins the remaining
            // days and a purchase link with a <br/>.
            line1 = formatHelper.getText("solmeno.license.freeTrial").toUpperCase();
            line2 = formatHelper.getText("solmeno.license.trialCurrent", new Object[]{Long.toString(licenseManager.getDaysToExpiration())})
                    + "<br/>" + formatHelper.getText("solmeno.license.purchaseLink", new Object[]{"https://my.atlassian.com/purchase/buyaddon?key=com.solmeno.integration.confluence", licenseManager.getLicenseManagementURL()});
            licenseNag = true;
        }

        // The lines are wrapped as HTML fragments so Velocity does not escape the markup that
        // formatHelper returns.
        velocityContext.put("licenseNag", licenseNag);
        velocityContext.put("line1", new HtmlFragment(line1));
        velocityContext.put("line2", new HtmlFragment(line2));
    }

    /**
     * Follows the chain of original contexts until one is its own original, then treats a null or
     * "display" output type there as display. The outer context's own type is ignored when it has
     * an original.
     */
    private boolean isDisplay(PageContext pageContext) {
        String outputType = pageContext.getOutputType();
        log.debug("outputType="+outputType);
        PageContext originalContext = pageContext.getOriginalContext();

        // A context that is its own original is the root of the chain, which ends the recursion.
        if (pageContext == originalContext) {
            return outputType == null || "display".equalsIgnoreCase(outputType);
        }
        return isDisplay(originalContext);
    }

    /**
     * Checks the context's output type, then its direct original only; deeper originals are not
     * followed, unlike in isDisplay.
     */
    private boolean isOutputType(PageContext pageContext, String[] desiredOutputTypes) {
        String outputType = pageContext.getOutputType();
        log.debug("pageContext outputType={}", outputType);
        if (isOutputType(outputType, desiredOutputTypes)) return true;

        PageContext originalContext = pageContext.getOriginalContext();
        // Without an original context, a non-matching outer type decides the answer.
        if (originalContext == null) {
            log.debug("originalContext not set");
            return false;
        }
        log.debug("originalContext outputType={}", originalContext.getOutputType());
        return isOutputType(originalContext.getOutputType(), desiredOutputTypes);
    }

    /**
     * Case-insensitive. A null output type never matches, because equalsIgnoreCase returns false
     * for null.
     */
    private boolean isOutputType(String outputType, String[] desiredOutputTypes) {
        for (String desiredOutputType : desiredOutputTypes) {
            if (desiredOutputType.equalsIgnoreCase(outputType)) return true;
        }
        return false;
    }

    /**
     * Resolves the page a diagram belongs to from the bean's parameters: pageid first, then page
     * plus space, otherwise defaultPage. A result found by pageid is returned as loaded, while the
     * other paths are moved to their latest version.
     */
    public ContentEntityObject getLatestVersionOfParentContentEntityObject(SolmenoMacroBean macroBean, ContentEntityObject defaultPage) {

        log.debug("Getting Parent Content Object");
        ContentEntityObject contentObject = null;
        log.debug("{}", macroBean.toString());
        // A pageid that resolves to nothing falls through to the page and space parameters instead
        // of failing.
        if (macroBean.contains("pageid")) {
            log.debug("pageId={}", macroBean.getPageId());
            contentObject = solmenoPageManager.getContentOldWay(macroBean.getPageId());
            if (contentObject != null) {
                return contentObject;
            }
        } else {
            log.debug("Page id is null, continuing search..");
        }
        // Both parameters must be present; with only one of them the default page is used.
        if (macroBean.contains("page") && macroBean.contains("space")) {
            Space space = solmenoPageManager.getSpaceOldWay(macroBean.getSpace());
            // An unknown space ends the search with null, and the caller reports not found.
            if (space == null) {
                log.debug("Space {} not found returning null", macroBean.getSpace());
                return null;
            }
            // Keeps the text after the last colon. For example, "DOC:Release Notes" becomes
            // "Release Notes", and a value without a colon is kept whole.
            String pageString = macroBean.getPage().substring(macroBean.getPage().lastIndexOf(":") + 1);
            log.debug("Page name before={} after={}", macroBean.getPage(), pageString);
            Page page = solmenoPageManager.getPageOldWay(macroBean.getSpace(), pageString);
            if (page != null) {
                log.debug("Found Solmeno macro page container");
                contentObject = page;
            }
            // With no page of that title, blog posts in the space are tried.
            if (contentObject == null) {
                contentObject = findBlogPost(macroBean, space);
            }
        } else {
            contentObject = defaultPage;
        }

        // Moving to the latest version keeps attachment lookups on current content.
        if(contentObject != null) contentObject = (ContentEntityObject) contentObject.getLatestVersion();

        return contentObject;
    }

    /**
     * Scans the space's blog posts and returns the first whose title equals the bean's space value
     * and that has an attachment with the diagram's name. Returns null when none match.
     */
    private BlogPost findBlogPost(SolmenoMacroBean macroBean, Space space) {
        log.debug("Finding blog post");
        List<BlogPost> blogPosts = solmenoPageManager.getBlogPostsOldWay(space, false);
        Iterator<BlogPost> blogPostIterator = blogPosts.iterator();
        BlogPost current;
        BlogPost foundBlogPost = null;
        while (blogPostIterator.hasNext()) {
            current = blogPostIterator.next();
            if (current.getTitle().equals(macroBean.getSpace())) {
                if (solmenoAttachmentManager.getAttachmentOldWay(current, macroBean.getName()) != null) {
                    foundBlogPost = current;
                    break;
                }
            }

        }
        return foundBlogPost;
    }

    /**
     * Looks the attachment up on the latest version of the given content, so a historical page
     * still finds the current diagram.
     */
    public Attachment getDiagramAttachment(ContentEntityObject contentObject, String diagramName) {
        log.debug("Getting Diagram Attachment named={}", diagramName);
        return solmenoAttachmentManager.getAttachmentOldWay((ContentEntityObject) contentObject.getLatestVersion(), diagramName);
    }

    /**
     * Version 0 skips the versioned lookup and goes straight to the latest image.
     */
    public Attachment getImageAttachment(ContentEntityObject page, String diagramName) {
        return getImageAttachment(page, diagramName, 0);
    }

    /**
     * Tries the requested version first, then the latest diagram's image, and logs an error when
     * neither has one.
     */
    public Attachment getImageAttachment(ContentEntityObject page, String diagramName, int versionNum) {
        log.debug("Getting Diagram Image named={} version={}", diagramName, versionNum);
        Attachment imageAttachment = null;
        Attachment diagramAttachment = null;
        // Only positive version numbers take the versioned lookup.
        if (versionNum > 0) {
            diagramAttachment = solmenoAttachmentManager.getAttachmentOldWay((ContentEntityObject) page.getLatestVersion(), diagramName, versionNum);
            imageAttachment = AttachmentUtils.getImageAttachment(solmenoAttachmentManager, diagramAttachment, versionNum);
        }
        // Also reached when the versioned diagram exists but has no image for that version.
        if (imageAttachment == null) {
            log.debug("Specified image version does not exist, using latest version");
            diagramAttachment = solmenoAttachmentManager.getAttachmentOldWay((ContentEntityObject) page.getLatestVersion(), diagramName);
            imageAttachment = AttachmentUtils.getImageAttachment(solmenoAttachmentManager, diagramAttachment);
        }
        if (imageAttachment == null) {
            log.debug("Image does not exist, transcoding");
            ConfluenceSolmenoAccessDescriptor solmenoAccessDescriptor = new ConfluenceSolmenoAccessDescriptor();
            solmenoAccessDescriptor.setFilename(diagramName);
            solmenoAccessDescriptor.setContentEntityObjectId(page.getId());
        }
        // Null is returned to the caller after logging.
        if (imageAttachment == null) {
            log.error("Unable to find Solmeno image attachment");
        }
        return imageAttachment;
    }

    /**
     * Stores imageMapName even when the map cannot be produced, but stores linkMap only for a
     * non-null map.
     */
    protected void addLinkMap(Map<String, Object> context, Attachment attachment, float scale, long id) {
        log.debug("Generating Image Map");
        // For example, attachment 42 gives "solmeno-map-42-" followed by a number from 0 to 9999.
        String imageMapName = "solmeno-map-" + id + "-" + new Random().nextInt(10000);
        context.put("imageMapName", imageMapName);
        // The map name and scale are passed on so area names and coordinates match the scaled
        // image.
        String imageMap = diagramManager.getDiagramImageMap(attachment,imageMapName,scale);
        if (imageMap == null) {
            log.error("Failed to add image map for");
            return;
        }
        // The raw map is sanitized before being marked as HTML for the template.
        context.put("linkMap", new HtmlFragment(manipulateImageMap(context, imageMap)));
    }

    /**
     * Offered only with edit permission on the page and a valid license.
     */
    protected boolean showCreateDiagramLink(ContentEntityObject page) {
        return solmenoPermissionHelper.canEditPageOrBlogpost(page.getId()) && licenseManager.isValid();
    }
    /**
     * Null content or a null attachment gives false. Comments are checked through their owning
     * page, and both page and attachment edit permissions are required.
     */
    protected boolean showDiagramEditLink(ContentEntityObject contentEntityObject, Attachment attachment) {
        log.debug("Checking edit Link");
        if (contentEntityObject != null && attachment != null) {
            ContentEntityObject parentObject = getParent(contentEntityObject);
            log.debug("current={} parent={}", contentEntityObject.getClass().getName(), parentObject.getClass().getName());
            // The current user is used only in the debug log; anonymous users are logged as
            // "anonymous".
            User user = AuthenticatedUserThreadLocal.get();
            boolean canEditPage = solmenoPermissionHelper.canEditPageOrBlogpost(parentObject.getId());
            boolean canEditAttachment = solmenoPermissionHelper.canEditAttachment(attachment.getId());
            log.debug("User: {}\n canEditPage={}\n canEditAttachment={}\n", new Object[]{user == null ? "anonymous" : user.getFullName(), canEditPage, canEditAttachment});
            return canEditPage && canEditAttachment;
        }
        return false;
    }
    /**
     * Unlinking follows exactly the same permission rule as editing.
     */
    protected boolean showDiagramUnlinkButton(ContentEntityObject contentEntityObject, Attachment attachment) {
        return showDiagramEditLink(contentEntityObject, attachment);
    }

    /**
     * A null page gives false before any permission call. Otherwise both page edit and attachment
     * delete permission are needed.
     */
    protected boolean showDiagramRemoveLink(ContentEntityObject page, Attachment attachment) {
        return (page != null && solmenoPermissionHelper.canEditPageOrBlogpost(page.getId()) &&
                solmenoPermissionHelper.canDeleteAttachment(attachment.getId()));
    }

    /**
     * HTML5 rendering needs a real request whose user agent passes the viewer check, and a display
     * output type on the context or its direct original.
     */
    private boolean isHtml5Capable(Map<String, Object> velocityContext, PageContext pageContext) {
        HttpServletRequest request = getRequest(velocityContext);
        // A missing or mock request always gives false, so offline renders fall back to the other
        // templates.
        if (request == null) return false;
        boolean isDisplay = userAgentUtils.display(UserAgentUtils.Type.VIEWER, request);
        String[] desiredOutputTypes = {"display"};
        boolean isDisplayContext = isOutputType(pageContext, desiredOutputTypes);
        log.debug("isDisplayContext={}", isDisplayContext);
        return isDisplay && isDisplayContext;
    }

    /**
     * Builds the template path. For example, status 404 with type XHTML gives
     * "solmeno/confluence/macro/templates/xhtml/404.html.vm". For 200 the order is mobile, then
     * wiki or export, then HTML5, then xhtml.
     */
    private String renderTemplate(String status, Map<String, Object> velocityContext, PageContext pageContext) {

        // Export outputs always use the wiki template, even for XHTML macros.
        String[] exportOutputTypes = {"html_export", "pdf", "word"};
        String template = "solmeno/confluence/macro/templates/";
        // Every error status uses the type's own directory, for example "wiki/401" or
        // "mobile/500".
        if (!"200".equals(status)) {
            //render a diagram icon with a message
            template += type.toString().toLowerCase() + "/" + status;
        } else if (Type.MOBILE == type) {
            //render for mobile app
            template += "mobile/200";
        } else if (Type.WIKI == type || isOutputType(pageContext, exportOutputTypes)) {
            //wiki markup or export output
            template += "wiki/200";
        } else if (isHtml5Capable(velocityContext, pageContext)) {
            //render html5
            template += "html5/200";
        } else {
            //render the gon image
            template += "xhtml/200";
        }
        // Every template path ends with this suffix, as in "html5/200.html.vm".
        template += ".html.vm";
        log.debug("Rendering template={}", template);
        // Rendering runs with the same context the setters filled, so a template sees only the
        // keys set before the path stopped.
        String html = velocityHelperService.getRenderedTemplate(template, velocityContext);
        log.debug("Macro output: {}", html);
        return html;
    }
    /**
     * Comments resolve to their container; any other content is returned as is.
     */
    private ContentEntityObject getParent(ContentEntityObject contentEntityObject) {
        if (contentEntityObject instanceof Comment) {
            log.debug("Found Comment");
            return ((Comment) contentEntityObject).getContainer();
        }
        return contentEntityObject;
    }

    /**
     * The "req" key comes from the default Velocity context. Mock requests count as no request,
     * and any other value is cast to a servlet request.
     */
    private HttpServletRequest getRequest(Map<String, Object> velocityContext) {
        Object request = velocityContext.get("req");
        if (request instanceof ConfluenceMockServletRequest) {
            return null;
        }
        return (HttpServletRequest) request;
    }

    // removing javascript, bad html from the generated image map and user links, e.g., onclick="javascript:alert(1)". Also, need to prefix page title in link to
    // include the page title name path convention
    private static final Safelist WHITELIST_IMAGEMAP = Safelist.relaxed().addAttributes("map", "id", "name").addAttributes("area", "coords", "href", "shape", "title", "target", "rel");
    /**
     * XML syntax, UTF-8 and no pretty printing keep the cleaned map compact, with well-formed
     * self-closing area tags.
     */
    private static final Document.OutputSettings OUTPUTSETTINGS_IMAGEMAP = new Document.OutputSettings().syntax(Document.OutputSettings.Syntax.xml).charset(StandardCharsets.UTF_8).prettyPrint(false);
    /**
     * Rewrites area links, then serializes only the map elements and strips anything not allowed
     * by WHITELIST_IMAGEMAP.
     */
    @VisibleForTesting protected Object manipulateImageMap(Map<String, Object> velocityContext, String imageMap) {
        log.debug("imageMap before manipulation: {}", imageMap);
        // Jsoup wraps the fragment in a full document, so map elements are selected out of it
        // below.
        Element map = Jsoup.parse(imageMap);

        for (Element areaEle : map.getElementsByTag("area")) {
            // For example, title "Road-Map Q1" gives "Road-MapQ1", a prefix of "RoadMapQ1" and one
            // title hyphen. Href "#Road-MapQ1-Intro" is cut after its second hyphen, giving
            // "#RoadMapQ1-Intro". With too few hyphens, ordinalIndexOf returns -1 and the whole
            // href, '#' included, becomes the anchor name.
            if (areaEle.attr("href").startsWith("#") && areaEle.attr("href").contains("-")) {  // anchor link: rewrite it to the current page title prefix
                String pageTitleWithoutSpaces = velocityContext.get("pageTitleWithoutSpaces").toString();
                String prefix = pageTitleWithoutSpaces.replace("-", "");
                int pageTitleHyphenCount = pageTitleWithoutSpaces.length() - prefix.length();
                String origAnchorHref = areaEle.attr("href");
                int separatorIndex = StringUtils.ordinalIndexOf(origAnchorHref, "-", pageTitleHyphenCount + 1); // note, if user specifies only one hyphen in link name it will not be preserved for the viewer
                String anchorName = origAnchorHref.substring(separatorIndex + 1);
                String newAnchorHref = "#" + prefix + "-" + anchorName; // always prefix-anchorname
                areaEle.attr("href", newAnchorHref);
                // The title mirrors the rewritten href, so hovering shows the same anchor.
                areaEle.attr("title", newAnchorHref);
            } else {
                // The check ignores case and covers https links too; relative and anchor links
                // keep their attributes.
                if (areaEle.attr("href").toLowerCase().startsWith("http")) {
                    // Add attributes target=_new and rel=noopener to any links in the Image Map that start with http
                    areaEle.attr("target", "_new");
                    // Links from the map open in a new window, with rel set to noopener.
                    areaEle.attr("rel", "noopener");
                }
            }
        }

        // Serializing only the map elements drops the html and body wrapper that parsing added.
        String manipulatedHtml = map.getElementsByTag("map").toString();
        // Attributes outside the safelist, such as event handlers, are removed, while id, name,
        // coords, href, shape, title, target and rel survive on map and area.
        String safe = Jsoup.clean(manipulatedHtml, "", WHITELIST_IMAGEMAP, OUTPUTSETTINGS_IMAGEMAP);
        log.debug("imageMap after manipulation:  {}", safe);
        return safe;
    }
}

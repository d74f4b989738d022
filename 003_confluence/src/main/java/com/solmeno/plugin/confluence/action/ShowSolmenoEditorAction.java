/*
 * Prepares every value the HTML5 diagram editor page needs before its templates render it. The
 * constructor fills in version numbers, the resource root and the marketplace URL from injected
 * services. execute then checks the license and the browser, sanitizes the request parameters and
 * resolves the target content through the page manager. It enforces edit permission on that
 * content, and on a diagram attachment when one is named, and then derives the resource URLs, the
 * return-page link, license data and autosave settings. Public fields carry the page data, and the
 * returned "success" or "error" picks the view, with failures reported as action errors.
 */
package com.solmeno.plugin.confluence.action;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.id.ContentId;
import com.atlassian.confluence.api.service.exceptions.BadRequestException;
import com.atlassian.confluence.core.ConfluenceSystemProperties;
import com.atlassian.confluence.core.ContextPathHolder;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.upm.api.license.entity.LicenseType;
import com.atlassian.user.Group;
import com.atlassian.user.User;
import com.atlassian.xwork.SimpleXsrfTokenGenerator;
import com.solmeno.plugin.confluence.diagram.SolmenoPageManager;
import com.solmeno.plugin.confluence.license.SolmenoLicenseManager;
import com.solmeno.plugin.confluence.license.SolmenoProduct;
import com.solmeno.plugin.confluence.util.ConfluencePropertyDAO;
import com.solmeno.plugin.confluence.util.SolmenoPermissionHelper;
import com.solmeno.plugin.confluence.util.HybridContent;
import com.solmeno.plugin.confluence.util.LocaleUtils;
import com.solmeno.plugin.confluence.util.PropertyManager;
import com.solmeno.plugin.confluence.util.UserAgentUtils;
import com.solmeno.plugin.confluence.util.XssSanitizerUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.interceptor.parameter.StrutsParameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShowSolmenoEditorAction extends AbstractEditDiagramAction 
{
    private static final Logger log = LoggerFactory.getLogger(ShowSolmenoEditorAction.class);

    private static final long serialVersionUID = 1L;
    private final SolmenoProduct product;
    private final SolmenoPermissionHelper solmenoPermissionHelper;
    private final SolmenoPageManager solmenoPageManager;
    private final ContextPathHolder contextPathHolder;
    private final LocaleUtils localeUtils;
    private final SimpleXsrfTokenGenerator xsrfTokenGenerator;
    private final ConfluencePropertyDAO propertyDAO;
    public String atlToken;
    public String solmenoResourceRoot;

    public String pluginVersion;
    public String solmenoEditorVersion;
    public String solmenoShapeVersion;

    //input params
    @StrutsParameter
    public String name = null;
    
    @StrutsParameter
    public String templateCategory = null;
    
    @StrutsParameter
    public String templateName = null;

    @StrutsParameter
    public String ceoid = null;
    
    @StrutsParameter
    public String lastPage = null;
    
    @StrutsParameter
    public String key = null;

    /**
     * Read from the autosave-interval property (default 30) for signed-in users and forced to 0
     * for anonymous ones; autosaveEnabled is derived from it.
     */
    public int autosaveInterval;
    public boolean autosaveEnabled;
    public boolean analyticsEnabled;
    public boolean updateSplashEnabled;

    public String language;
    public String confluenceVersion;

    @StrutsParameter
    public String macroId = null;
    public String customerSEN;
    public String symbolsRoot;
    public String newAPIAppContext;
    public String lastPageParam;
    public String jsessionId;
    //application context path (e.g. "/confluence" if running under "http://localhost:8080/confluence/")
    public String contextPath;
    /**
     * Copied from the resolved content's draft flag during execute.
     */
    public boolean isConfluenceDraft;
    @StrutsParameter
    public boolean inline = true;
    public boolean supported;

    public String spaceKey;
    public String spaceName;
    @StrutsParameter
    public String saveAsPageUrl;

    @StrutsParameter
    public String pageTitle;

    public String solmenoRoot;
    public @StrutsParameter String displayName;
    public String title;
    /**
     * When non-zero it selects the diagram attachment directly, taking precedence over name; after
     * a successful permission check it is overwritten with the resolved attachment's id.
     */
    public @StrutsParameter long attachmentId;
    public @StrutsParameter int attachmentVersion;

    public @StrutsParameter String pagePin;

    public @StrutsParameter int originalAttachmentVersion;
    /**
     * Stays 0 unless execute resolves an attachment, in which case it holds that attachment's
     * current version number.
     */
    public @StrutsParameter int latestAttachmentVersion = 0;

    public @StrutsParameter boolean forceEdit;
    public @StrutsParameter String pageId;

    public UserAccessor userAccessor;
    
    public String allowedUrlProtocols;
    
    public String fontRoot;

    // Allow the custom shapes dockers by default.
    // Disable only when this property is passed in through a parameter and set to false
    public @StrutsParameter boolean enableCustomShapes = true;

    public String marketplaceURL;

    /**
     * True only when the signed-in user belongs to the confluence-administrators group; always
     * false for anonymous requests.
     */
    public boolean isAdmin;
    public boolean licenseIsFree;
    public boolean licenseIsEvaluation;
    /**
     * Kept as a string so that an unknown user count can be shown as "N/A".
     */
    public String licenseQtyUsers;
    public String licenseType;
    public long licenseInstallUnixTimestamp;

    /**
     * The constructor sets it to false and nothing else assigns it, so getCdn always reports
     * false.
     */
    private boolean cdn = false;
    public String rootSolmenoAPI;

    /**
     * The data for the admin users
     */
    public List<UserData> adminDataList;

    /**
     * The data for the current, logged in user making the request.
     */
    public UserData currentUser;

    /**
     * The content, an attached page, that is associated with the current request.
     * If the content id/page id points to something that is not a page
     * then this will be null.
     */
    public HybridContent page;

    /**
     * Whether the debug marketplace is enabled.
     */
    public boolean debugMarketplace;
    
    /**
     * The version for the debug marketplace.
     */
    public String debugMarketplaceVersion;

    private final UserAgentUtils userAgentUtils;

    /**
     * Simple name/email holder used both for the administrator list and for the current user. Note
     * that the constructor takes fullName, userName and email in that order, unlike the field
     * order. Anonymous requests get full name "anonymous" with empty user name and email.
     */
    public static class UserData
    {
        public String fullName;
        public String email;
        public String userName;

        public UserData(String fullName, String userName, String email )
        {
            this.fullName = fullName;
            this.userName = userName;
            this.email    = email;
        }

        public String getFullName()
        {
            return fullName;
        }

        public void setFullName(String fullName)
        {
            this.fullName = fullName;
        }

        public String getEmail()
        {
            return email;
        }

        public void setEmail(String email)
        {
            this.email = email;
        }

        public String getUserName()
        {
            return userName;
        }

        public void setUserName(String userName)
        {
            this.userName = userName;
        }
    }

    /**
     * Request-independent values are computed once here. updateDebugMarketplace must run before
     * the marketplace URL is built, because in dev mode that URL ends with
     * debugMarketplaceVersion, for example "/8.0" when no version property is stored. Outside dev
     * mode the URL is a slash followed by the configured marketplace property.
     */
    public ShowSolmenoEditorAction(ContextPathHolder contextPathHolder,
                                  ConfluencePropertyDAO propertyDAO,
                                  SolmenoProduct product,
                                  UserAccessor userAccessor,
                                  UserAgentUtils userAgentUtils,
                                  SolmenoLicenseManager licenseManager,
                                  SolmenoPermissionHelper solmenoPermissionHelper,
                                  SolmenoPageManager solmenoPageManager,
                                  LocaleUtils localeUtils)
    {
        super(licenseManager);
        this.contextPathHolder = contextPathHolder;
        this.propertyDAO = propertyDAO;
        this.product = product;
        this.userAccessor = userAccessor;
        this.userAgentUtils = userAgentUtils;
        this.solmenoPermissionHelper = solmenoPermissionHelper;
        this.solmenoPageManager = solmenoPageManager;
        this.licenseManager = licenseManager;
        this.localeUtils = localeUtils;

        pluginVersion = product.getVersion();
        solmenoEditorVersion = product.getEditorVersion();
        solmenoShapeVersion = product.getSolmenoShapeVersion();
        xsrfTokenGenerator = new SimpleXsrfTokenGenerator(); 
        contextPath = contextPathHolder.getContextPath();
        solmenoRoot = contextPath + "/download/resources/com.solmeno.integration.confluence";


        updateDebugMarketplace();

        if( ConfluenceSystemProperties.isDevMode())
            marketplaceURL = "/rest/solmeno/1.0/marketplace/"+debugMarketplaceVersion;
        else
            marketplaceURL = "/"+PropertyManager.getInstance().getProperty("com.solmeno.plugin.marketplace.url");

        cdn = false; // hardcoded to false.
    }

    public String getSolmenoEditorHeadResources()
    {
        return "/templates/solmeno-editor-html5-head-resources.html.vm";
    }

    public String getSolmenoEditorBodyResources()
    {
        return "/templates/solmeno-editor-html5-body-resources.html.vm";
    }

    /**
     * Replaces each string request parameter, in place, with its sanitized form. execute calls
     * this right after the license check, before any parameter is logged, used for the content
     * lookup or built into the return URL. Numeric and boolean parameters such as attachmentId or
     * inline are not touched.
     */
    public void sanitizeFields() {
        name = XssSanitizerUtil.sanitizeField(name);
        templateCategory  = XssSanitizerUtil.sanitizeField(templateCategory);
        templateName = XssSanitizerUtil.sanitizeField(templateName);
        ceoid = XssSanitizerUtil.sanitizeField(ceoid);
        lastPage = XssSanitizerUtil.sanitizeField(lastPage);
        key = XssSanitizerUtil.sanitizeField(key);
        macroId = XssSanitizerUtil.sanitizeField(macroId);
        saveAsPageUrl = XssSanitizerUtil.sanitizeField(saveAsPageUrl);
        pageTitle = XssSanitizerUtil.sanitizeField(pageTitle);
        displayName = XssSanitizerUtil.sanitizeField(displayName);
        title = XssSanitizerUtil.sanitizeField(title);
        pagePin = XssSanitizerUtil.sanitizeField(pagePin);
        pageId = XssSanitizerUtil.sanitizeField(pageId);
    }

    /**
     * Returns an empty list when the confluence-administrators group does not exist. Member names
     * that no longer resolve to a user are skipped, so the list can be shorter than the group.
     */
    private List<UserData> getAdminData()
    {
        List<UserData> adminDataList = new ArrayList<UserData>();
        Group group = userAccessor.getGroup("confluence-administrators");
        if(group != null)
        {
            List<String> admins = userAccessor.getMemberNamesAsList(group);
            for (String adminString : admins) {
                User user = userAccessor.getUserByName(adminString);
                if (user != null) {
                    adminDataList.add(new UserData(user.getFullName(), user.getName(), user.getEmail()));
                }
            }
        }
        return adminDataList;
    }

    /**
     * Reads the debug-marketplace flag and its version (default "8.0") from stored properties. It
     * runs at construction and again in execute, so the page gets the values stored at request
     * time.
     */
    public void updateDebugMarketplace()
    {
        debugMarketplace = propertyDAO.getBoolean(ConfluencePropertyDAO.KEY_DEBUG_MARKETPLACE);
        debugMarketplaceVersion = propertyDAO.getValue(ConfluencePropertyDAO.KEY_DEBUG_MARKETPLACE_VERSION, "8.0");
    }

    @Override
    public String execute() {
    	// The license gate comes first, so an unlicensed request computes nothing else.
    	if( !validateLicenseForEditing() )
    	{
        	return "error";
    	}

        //sanitize the input params before they are used
        sanitizeFields();

        HttpServletRequest request = ServletActionContext.getRequest();
        // Browsers that the user-agent check rejects get a localized error view instead of the
        // editor.
        if(!userAgentUtils.display(UserAgentUtils.Type.EDITOR, request))
        {
            addActionError(getText("show.solmeno.editor.invalid.browser"));
            return "error";
        }

        // Token taken from the current request so the editor's follow-up calls to the server can
        // carry it.
        atlToken = xsrfTokenGenerator.getToken(request, false);
        allowedUrlProtocols = propertyDAO.getValue(ConfluencePropertyDAO.KEY_ALLOWED_URL_PROTOCOLS, ConfluencePropertyDAO.DEFAULT_ALLOWED_URL_PROTOCOLS);

        updateDebugMarketplace();

        // The stored properties are "off" switches, so they are negated here; a missing or false
        // property leaves the feature on.
        analyticsEnabled = !propertyDAO.getBoolean(ConfluencePropertyDAO.KEY_ANALYTICS_OFF);
        updateSplashEnabled = !propertyDAO.getBoolean(ConfluencePropertyDAO.KEY_UPDATE_SPLASH_OFF);
        language  = localeUtils.getLanguageCodeForAtlassianUser(getAuthenticatedUser());
        confluenceVersion = GeneralUtil.getVersionNumber();
        adminDataList = getAdminData();

        // getAuthenticatedUser is null for anonymous requests, which then get placeholder user
        // data and no admin rights.
        if( getAuthenticatedUser() != null )
        {
            currentUser = new UserData(getAuthenticatedUser().getFullName(), getAuthenticatedUser().getName(), getAuthenticatedUser().getEmail());
            isAdmin = userAccessor.hasMembership("confluence-administrators",getAuthenticatedUser().getName());
        }
        else
        {
            currentUser = new UserData("anonymous","","");
            isAdmin = false;
        }

        log.debug("Enter execute");
        log.debug("ceoid: {}",ceoid);
        log.debug("Diagram name: {}", name);
        log.debug("Display name: {}", displayName);
        log.debug("templateCategory: {}",templateCategory);
        log.debug("templateName: {}",templateName);

        updateLicenseInformation();

        HybridContent co;
        try
        {
            // getHybridContent parses ceoid. An unknown id yields null and is handled here, while
            // a malformed id surfaces as NumberFormatException or BadRequestException and is
            // handled by the catch below.
            co = solmenoPageManager.getHybridContent(ceoid);
            if (co == null )
            {
                log.warn("No content found with id '{}'", ceoid);
                addActionError(getText("show.solmeno.editor.invalid.ceoid"));
                return ERROR;
            }
            spaceKey = co.getSpaceKey();
            spaceName = co.getSpaceName();
        }
        catch (NumberFormatException | BadRequestException e)
        {
            log.warn("Invalid content id: {}", e.getMessage());

            // ceoid is replaced with the literal "invalid" before the error view, so that view
            // never sees the rejected value.
            ceoid = "invalid";
            addActionError(getText("show.solmeno.editor.invalid.ceoid"));

            return ERROR;
        }


        isConfluenceDraft = co.isDraft();

        // page is only set for page content; comments and other types leave it null.
        if(co.isPage())
        {
            page = co;
        }

        UserKey authUserKey = getAuthenticatedUser() != null ? getAuthenticatedUser().getKey() : null;
        UserKey versionOwnerKey = co.getCreatorUserKey();
        // Anonymous users can never count as creator because authUserKey is null; the creator key
        // comes from the content itself.
        boolean isCreator = authUserKey != null && authUserKey.equals(versionOwnerKey);
        ContentId containerId = co.getId();

        // A comment may be edited by its creator or by a Confluence administrator. Any other
        // content goes through the permission helper, whose exception message becomes the action
        // error.
        if (co.isComment()) {
            // only the comment owner or an administrator can edit a comment.
            if (!isCreator) {
                if (!permissionManager.isConfluenceAdministrator(getAuthenticatedUser())) {
                    addActionError(getText("solmeno.diagram.no.edit.permission"));
                    return ERROR;
                }
            }
        } else {
            // Can we edit the attached page?
            try {
                solmenoPermissionHelper.canEditContentOrThrow(co);
            } catch (Exception e) {
                addActionError(e.getMessage());
                return ERROR;
            }
        }


        // Replaces whatever title the request supplied with the localized editor title.
        title = getText("solmeno.html5.editor.title");

        // The attachment lookup runs only when an id or a name is given; otherwise attachmentId
        // and latestAttachmentVersion keep their request or default values.
        if( attachmentId!=0  || name != null )
        {


            try {
                // Do we have a solmeno diagram with that name?
                if( co.isComment() ) containerId = ((Content) co.getContent().getContainer()).getId();

                // For a comment, containerId was just switched to the comment's container, so the
                // name is resolved there. The resolved attachment then overwrites attachmentId and
                // name, so the later URLs use the stored title rather than the request value.
                Content diagramAttachment = attachmentId!=0 ? solmenoPermissionHelper.canEditAttachmentOrThrow(attachmentId) :
                            solmenoPermissionHelper.canEditAttachmentOrThrow(containerId, name);
                attachmentId = diagramAttachment.getId().asLong();
                name = diagramAttachment.getTitle();
                this.displayName = displayName;
                latestAttachmentVersion = diagramAttachment.getVersion().getNumber();

            } catch (Exception e) {
                addActionError(e.getMessage());
                return ERROR;
            }
        }


        try
        {
            contextPath = contextPathHolder.getContextPath();
            log.debug("About to get property");
            fontRoot = contextPath + "/download/resources/com.solmeno.integration.confluence/images/rtefont";
            solmenoResourceRoot = contextPath + "/download/resources/com.solmeno.integration.confluence/resources";
            log.debug("Got property: {}",solmenoResourceRoot);
            log.debug("lastPage: {}",lastPage); //this is the path to the last page

            // The SEN shown is "N/A" when the license manager has none or when the license is not
            // valid.
            String customerSEN = licenseManager.getSEN();
            if(customerSEN == null)
            {
                customerSEN = "N/A";
            }
            this.customerSEN = licenseManager.isValid() ? customerSEN : "N/A";
            String lastPageParam;
            // Three cases for the return link. "RELOAD", in any letter case, passes through
            // unchanged. A missing lastPage builds the large-diagram view URL, passing ceoid as
            // both ceoid and pageId together with key and name. Any other value is appended to the
            // context path, for example "/confluence" plus "/display/X".
            if ("RELOAD".equalsIgnoreCase(lastPage))
            {
                lastPageParam = lastPage;
            }
            else if (lastPage==null)
            {
                lastPageParam = contextPath+"/plugins/solmeno/viewlargediagram.action?ceoid="+ceoid+"&pageId="+ceoid+"&key="+key+"&name="+name;
            }
            else
            {
                lastPageParam = contextPath+lastPage;
            }
            // The link is URL-encoded so it can travel as a single query value, for example
            // "/confluence/display/X" becomes "%2Fconfluence%2Fdisplay%2FX".
            this.lastPageParam = URLEncoder.encode(lastPageParam, StandardCharsets.UTF_8);
            symbolsRoot = contextPath + "/download/resources/com.solmeno.integration.confluence/resources/symbols";
            newAPIAppContext = contextPath+"/rest/solmeno/1.0";
            rootSolmenoAPI = newAPIAppContext;
            // getSession() creates a session when the request has none, so jsessionId is always
            // set here.
            jsessionId = request.getSession().getId();
            if( this.getAuthenticatedUser() == null)
            {
                autosaveInterval = 0;
                autosaveEnabled = false;
            }
            else
            {
                // With the default of 30, or any stored value of 30 or more, autosave is on; a
                // stored 20 keeps the interval but disables autosave.
                autosaveInterval = propertyDAO.getInteger(ConfluencePropertyDAO.KEY_AUTOSAVE_INTERVAL, 30);
                autosaveEnabled = autosaveInterval >= 30;
            }
            log.debug("autosaveInterval={}", autosaveInterval);
            return SUCCESS;
        }
        catch (Exception e)
        {
            // Any exception while building these values becomes an error view showing its message.
            log.error("e",e);
            addActionError(e.getMessage());
            return ERROR;
        }
    }

    /**
     * Copies license facts into display fields; a missing license type or user count becomes
     * "N/A".
     */
    private void updateLicenseInformation()
    {
        supported = licenseManager.isSupported();
        licenseIsEvaluation = licenseManager.isEvaluation();
        licenseIsFree = licenseManager.isFree();
        licenseInstallUnixTimestamp = licenseManager.getLicenseInstallUnixTimestamp();

        LicenseType type = licenseManager.getLicenseType();
        licenseType = type != null ? type.name() : "N/A";

        Integer qtyUsers = licenseManager.getUserCount();
        licenseQtyUsers = qtyUsers != null ? qtyUsers.toString() : "N/A";
    }

    /**
     * The context path followed by the plugin servlet path; it is relative to the host, not an
     * absolute URL.
     */
    public String getBaseUrl()
    {
        return getConfluenceBaseUrl() + "/plugins/servlet/com.solmeno.plugin";
    }

    public String getConfluenceBaseUrl()
    {

        // Returns only the application context path, for example "/confluence" or an empty string
        // at the root, with no scheme or host.
        return contextPathHolder.getContextPath();

    }

    public String getSolmenoShapeHost()
    {
        return product.getSolmenoShapeCDNHost();
    }

    public boolean getCdn()
    {
        return cdn;
    }



}

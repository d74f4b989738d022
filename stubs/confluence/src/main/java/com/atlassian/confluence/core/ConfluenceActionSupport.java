// Stands in for the host's confluence.core.ConfluenceActionSupport: only the members the plug-in calls.
package com.atlassian.confluence.core;

import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.i18n.I18NBeanFactory;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.xwork.SimpleXsrfTokenGenerator;
import com.opensymphony.xwork2.ActionSupport;

import java.util.List;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

/** Base of the host's actions: the host's components come from ContainerManager, texts from its I18NBeanFactory. */
public class ConfluenceActionSupport extends ActionSupport {
    protected UserAccessor userAccessor = (UserAccessor) ContainerManager.getComponent("userAccessor");
    protected PermissionManager permissionManager = (PermissionManager) ContainerManager.getComponent("permissionManager");

    @Override
    public String execute() throws Exception {
        return SUCCESS;
    }

    public ConfluenceUser getAuthenticatedUser() {
        return AuthenticatedUserThreadLocal.get();
    }

    public HttpServletRequest getCurrentRequest() {
        return ServletActionContext.getRequest();
    }

    /** The request's session's token that forms send back as atl_token. */
    public String getXsrfToken() {
        return new SimpleXsrfTokenGenerator().getToken(getCurrentRequest(), true);
    }

    @Override
    public String getText(String key) {
        return getText(key, (List<?>) null);
    }

    @Override
    public String getText(String key, List<?> args) {
        I18NBeanFactory factory = (I18NBeanFactory) ContainerManager.getComponent("i18NBeanFactory");
        LocaleManager localeManager = (LocaleManager) ContainerManager.getComponent("localeManager");
        return factory.getI18NBean(localeManager.getLocale(getAuthenticatedUser()))
                .getText(key, args == null ? new Object[0] : args.toArray());
    }
}

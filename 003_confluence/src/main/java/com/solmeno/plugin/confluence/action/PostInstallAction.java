/*
 * After install, execute builds the admin configuration link from the request's context path and
 * formats it into a page message and a feedback message. The view then reads the link and both
 * messages through getters.
 */
package com.solmeno.plugin.confluence.action;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.velocity.htmlsafe.HtmlSafe;
import com.solmeno.plugin.confluence.util.ConfluencePropertyDAO;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.interceptor.parameter.StrutsParameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostInstallAction extends ConfluenceActionSupport {

    private static final Logger log = LoggerFactory.getLogger(PostInstallAction.class);

    public ConfluencePropertyDAO propertyDAO;

    @StrutsParameter
    public boolean feedbackDisabled;

    private String configurationLink;
    private String pageMessage;
    private String feedbackMessage;

    public String getConfigurationLink(){
        return configurationLink;
    }
    /**
     * Marked HtmlSafe so that Velocity outputs the formatted message without HTML-escaping it, and
     * any markup in the message text reaches the page as it is.
     */
    @HtmlSafe
    public String getPageMessage(){
        return pageMessage;
    }

    @HtmlSafe
    public String getFeedbackMessage(){
        return feedbackMessage;
    }

    public PostInstallAction(ConfluencePropertyDAO propertyDAO){
        this.propertyDAO = propertyDAO;
    }

    @Override
    public String execute() throws Exception {
        HttpServletRequest request = ServletActionContext.getRequest();
        // E.g. context path "/wiki" gives "/wiki/plugins/solmeno/showsolmenoadmin.action".
        configurationLink = request.getContextPath()+"/plugins/solmeno/showsolmenoadmin.action";
        List<String> args = new ArrayList<String>();
        // The link is the only format argument passed to both message keys.
        args.add(configurationLink);
        pageMessage = getText("solmeno.install.conf.postinstall.message",args);
        feedbackMessage = getText("solmeno.install.conf.postinstall.feedback",args);
        return SUCCESS;
    }
}

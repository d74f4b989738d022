package com.solmeno.plugin.confluence.action;

import com.atlassian.confluence.core.ConfluenceActionSupport;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

/**
 * This class handles invocations to install and upgrade the Solmeno plugin.
 */
public class InstallAction extends ConfluenceActionSupport {

    @StrutsParameter
    public String type;


    public String execute() throws Exception {
        // The match ignores case; any other value, or no type at all, selects the "initial"
        // result.
        if("upgrade".equalsIgnoreCase(type)){
            return "upgrade";
        }
        return "initial";
    }
}

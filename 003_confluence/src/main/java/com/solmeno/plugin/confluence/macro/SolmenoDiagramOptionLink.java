/*
 * Holds the five strings for one link with an icon: its URL, target, text, icon source and icon
 * class. The constructor sets all five together, and each can be changed later through its getter
 * and setter pair.
 */
package com.solmeno.plugin.confluence.macro;

public class SolmenoDiagramOptionLink {

    /**
     * Each field starts null, but the constructor overwrites all five, so a field is null only
     * when a caller passes null.
     */
    protected String linkUrl = null;
    protected String linkTarget = null;
    protected String linkI18nText = null;
    protected String iconSrc = null;
    protected String iconClass = null;

    /**
     * Arguments are stored as given, with no check. All five share the type String, so a swapped
     * pair still compiles and the order must match the parameter names.
     */
    public SolmenoDiagramOptionLink(String linkUrl, String linkTarget, String linkI18nText, String iconSrc, String iconClass) {
        this.linkUrl = linkUrl;
        this.linkTarget = linkTarget;
        this.linkI18nText = linkI18nText;
        this.iconSrc = iconSrc;
        this.iconClass = iconClass;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getLinkTarget() {
        return linkTarget;
    }

    public void setLinkTarget(String linkTarget) {
        this.linkTarget = linkTarget;
    }

    public String getLinkI18nText() {
        return linkI18nText;
    }

    public void setLinkI18nText(String linkI18nText) {
        this.linkI18nText = linkI18nText;
    }

    public String getIconSrc() {
        return iconSrc;
    }

    public void setIconSrc(String iconSrc) {
        this.iconSrc = iconSrc;
    }

    public String getIconClass() {
        return iconClass;
    }

    public void setIconClass(String iconClass) {
        this.iconClass = iconClass;
    }

}

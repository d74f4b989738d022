/*
 * Lists the plugin's error cases, each carrying a fixed dotted key string that getValue returns.
 */
package com.solmeno.plugin.confluence.util;

public enum SolmenoErrorCodes {

    NO_VIEW_PERMISSION_ERROR("solmeno.no.view.permission"),
    NO_EDIT_PERMISSION_ERROR("solmeno.no.edit.permission"),
    NO_CREATE_OR_EDIT_PERMISSION_ERROR("solmeno.no.create.or.edit.permission"),
    NO_REMOVE_PERMISSION_ERROR("solmeno.diagram.no.remove.permission"),
    NO_DIAGRAM_FOUND_ERROR("solmeno.no.such.diagram"),
    NO_PAGE_FOUND_ERROR("solmeno.no.such.page"),
    NO_PAGE_OR_BLOG_FOUND_ERROR("solmeno.no.such.page.or.blog"),
    NO_SPACE_FOUND_ERROR("solmeno.no.such.space");

    private String value;

    private SolmenoErrorCodes(String value) {
        this.value = value;
    }

    /**
     * Returns the key given at construction; a constant's name and its key differ, e.g.
     * NO_DIAGRAM_FOUND_ERROR maps to solmeno.no.such.diagram.
     */
    public String getValue (){
        return this.value;
    }
}

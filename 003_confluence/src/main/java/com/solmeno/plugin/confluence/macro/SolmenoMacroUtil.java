package com.solmeno.plugin.confluence.macro;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.SpaceContentEntityObject;
import com.solmeno.plugin.confluence.api.v1.dto.Anchor;

import java.util.List;

/**
 * Operations on the Solmeno macros stored in a page's body. In SolmenoMacroUtilXHTML only addMacro
 * and getAnchors do work; the other three methods throw UnsupportedOperationException there. The
 * "top" location is matched ignoring case, so "TOP" also prepends.
 */
public interface SolmenoMacroUtil {

    /**
     * Add a Solmeno macro to a page
     *
     * @param page the page to add the macro on
     * @param macro the macro to add
     * @param location where to put it on the page:
     * "top" (or null) means add it to the top of the page
     * any other value means add it to the bottom of the page
     */
    void addMacro(ContentEntityObject page, SolmenoMacroBean macro, String location);

    /**
     * Find all the Solmeno macros on a page
     * @param page the page to find macros on
     * @param versionType version of content being passed in
     * @return the list of found macros
     */
    public List<SolmenoMacroBean> getMacros(SpaceContentEntityObject page, String versionType);

    /**
     * Replace the current version of a page with version containing the passed-in macros
     *
     * @param page the page to update
     * @param macros the list of macros
     */
    public void updatePageContent(SpaceContentEntityObject page, List<SolmenoMacroBean> macros);
    
    /**
     * Remove the Solmeno macro from the page
     *
     * @param page the page
     * @param macro the macro
     * @param delete if true then delete all items that match the name
     * if false then only delete items that match on ALL items
     */
    public void removeMacro(SpaceContentEntityObject page, SolmenoMacroBean macro, boolean delete);
    
    
    /**
     * Find all the anchors on a page
     * @param targetCeo the page containing anchors
     * @return the list of anchors
     */
    public List<Anchor> getAnchors(ContentEntityObject targetCeo);

}

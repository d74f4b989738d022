/*
 * Gives read access to a wrapped project: pages, masters, styles and themes are each looked up
 * singly by integer id or listed as a collection, and a property chain tree can be fetched per
 * property context. The property code treats a null from the id lookups as absence, so
 * implementations are expected to return null for an unknown id rather than fail.
 */
package com.solmeno.transform.visio.v2013.importer.facade;

import com.solmeno.core.tree.TreeNode;
import com.solmeno.transform.visio.v2013.model.Project;
import com.solmeno.transform.visio.v2013.property.PropertyChain;
import com.solmeno.transform.visio.v2013.property.PropertyContext;

import java.util.Collection;

/**
 * The {@link ProjectFacade} simply wraps a {@link Project} and provides methods to retrieve page,
 * master, style, and theme facades, as well as property chain trees for property contexts.
 */
public interface ProjectFacade {

    // -------------------------------------------------------------------------
    // Project Data
    // -------------------------------------------------------------------------

    public Project getProject();

    // -------------------------------------------------------------------------
    // Page Data
    // -------------------------------------------------------------------------

    public PageFacade getActivePageSummary();

    /**
     * The tree factory passes a context's owner page id here and skips the owner-page merge on
     * null; the theme colour code falls back to a white background on null.
     */
    public PageFacade getPageFacade(int pageId);

    public Collection<PageFacade> getPageFacades();

    // -------------------------------------------------------------------------
    // Master Data
    // -------------------------------------------------------------------------

    public MasterFacade getMasterFacade(int masterId);

    public Collection<MasterFacade> getMasterFacades();

    // -------------------------------------------------------------------------
    // Style Data
    // -------------------------------------------------------------------------

    public StyleFacade getStyleFacade(int styleId);

    public Collection<StyleFacade> getStyleFacades();

    // -------------------------------------------------------------------------
    // Theme Data
    // -------------------------------------------------------------------------

    public ThemeFacade getThemeFacade(int themeId);

    public Collection<ThemeFacade> getThemeFacades();

    // -------------------------------------------------------------------------
    // Property Data
    // -------------------------------------------------------------------------

    public TreeNode<PropertyChain> getPropertyChainTree(PropertyContext propertyContext);

}

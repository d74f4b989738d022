/*
 * Builds the ProjectFacade for a project, with four maps keyed by id for pages, masters, styles
 * and themes. The facade is created before the maps are filled and reads them live, because the
 * page, master and style adapters each need the facade. The maps are filled in a fixed order:
 * pages, then masters, then styles, then themes. Any lookup made while pages are being adapted
 * therefore finds no masters, styles or themes yet. One PropertyChainTreeFactory is shared by
 * every property chain tree request on this facade.
 */
package com.solmeno.transform.visio.v2013.importer.adapter;

import com.solmeno.core.tree.TreeNode;
import com.solmeno.patterns.Adapter;
import com.solmeno.transform.visio.v2013.importer.facade.MasterFacade;
import com.solmeno.transform.visio.v2013.importer.facade.PageFacade;
import com.solmeno.transform.visio.v2013.importer.facade.ProjectFacade;
import com.solmeno.transform.visio.v2013.importer.facade.StyleFacade;
import com.solmeno.transform.visio.v2013.importer.facade.ThemeFacade;
import com.solmeno.transform.visio.v2013.model.Project;
import com.solmeno.transform.visio.v2013.property.PropertyChain;
import com.solmeno.transform.visio.v2013.property.PropertyChainTreeFactory;
import com.solmeno.transform.visio.v2013.property.PropertyContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ProjectFacadeAdapter implements Adapter<ProjectFacade, Project> {

    @Override
    public ProjectFacade adapt(final Project project) {

        final Map<Integer, PageFacade> pageSummaryMap = new HashMap<Integer, PageFacade>();
        final Map<Integer, MasterFacade> masterSummaryMap = new HashMap<Integer, MasterFacade>();
        final Map<Integer, StyleFacade> styleSummaryMap = new HashMap<Integer, StyleFacade>();
        final Map<Integer, ThemeFacade> themeSummaryMap = new HashMap<Integer, ThemeFacade>();
        final PropertyChainTreeFactory propertyChainTreeFactory = new PropertyChainTreeFactory();

        final ProjectFacade projectFacade = new ProjectFacade() {

            @Override
            public Project getProject() {
                return project;
            }

            @Override
            public PageFacade getActivePageSummary() {
                // Returns null when the active page's id is not among the adapted pages.
                return pageSummaryMap.get(project.getActivePage().getId());
            }

            @Override
            public PageFacade getPageFacade(int pageId) {
                return pageSummaryMap.get(pageId);
            }

            @Override
            public Collection<PageFacade> getPageFacades() {
                // These are live views of HashMap values, so the iteration order is not defined.
                return pageSummaryMap.values();
            }

            @Override
            public MasterFacade getMasterFacade(int masterId) {
                return masterSummaryMap.get(masterId);
            }

            @Override
            public Collection<MasterFacade> getMasterFacades() {
                return masterSummaryMap.values();
            }

            @Override
            public StyleFacade getStyleFacade(int styleId) {
                return styleSummaryMap.get(styleId);
            }

            @Override
            public Collection<StyleFacade> getStyleFacades() {
                return styleSummaryMap.values();
            }

            @Override
            public ThemeFacade getThemeFacade(int themeId) {
                return themeSummaryMap.get(themeId);
            }

            @Override
            public Collection<ThemeFacade> getThemeFacades() {
                return themeSummaryMap.values();
            }

            @Override
            public TreeNode<PropertyChain> getPropertyChainTree(PropertyContext context) {
                // Every context is passed to the same factory instance, which is created once for
                // each adapt call.
                return propertyChainTreeFactory.getPropertyChainTree(context);
            }

        };

        // Pages are adapted in the order getPageIds returns them, so a page whose background page
        // comes later in that order gets a null background.
        PageFacadeAdapter pageFacadeAdapter = new PageFacadeAdapter(projectFacade);
        for (int pageId : project.getPageIds()) {
            PageFacade pageFacade = pageFacadeAdapter.adapt(project.getPage(pageId));
            pageSummaryMap.put(pageId, pageFacade);
        }

        MasterFacadeAdapter masterFacadeAdapter = new MasterFacadeAdapter(projectFacade);
        for (int masterId : project.getMasterIds()) {
            MasterFacade masterFacade = masterFacadeAdapter.adapt(project.getMaster(masterId));
            masterSummaryMap.put(masterId, masterFacade);
        }

        StyleFacadeAdapter styleFacadeAdapter = new StyleFacadeAdapter(projectFacade);
        for (int styleId : project.getStyleIds()) {
            StyleFacade styleFacade = styleFacadeAdapter.adapt(project.getStyle(styleId));
            styleSummaryMap.put(styleId, styleFacade);
        }

        // Themes do not need the project facade, so their adapter takes no arguments.
        ThemeFacadeAdapter themeFacadeAdapter = new ThemeFacadeAdapter();
        for (int themeId : project.getThemeIds()) {
            ThemeFacade themeFacade = themeFacadeAdapter.adapt(project.getTheme(themeId));
            themeSummaryMap.put(themeId, themeFacade);
        }

        return projectFacade;
    }

}

/*
 * Assembles a Project by running each map adapter once over the parsed package: colors, face
 * names, styles, themes, masters and pages. The resulting maps are captured by an anonymous
 * Project whose lookups are plain map reads. The active page is picked from the first window
 * recorded in the package's windows part. A lookup with an unknown id or name returns null, as
 * Map.get does.
 */
package com.solmeno.transform.visio.v2013.adapter;

import com.solmeno.core.color.RgbaColor;
import com.solmeno.drawingml.theme.Theme;
import com.solmeno.opc.PackageContents;
import com.solmeno.patterns.Adapter;
import com.solmeno.transform.visio.v2013.model.FaceName;
import com.solmeno.transform.visio.v2013.model.Master;
import com.solmeno.transform.visio.v2013.model.Page;
import com.solmeno.transform.visio.v2013.model.Project;
import com.solmeno.transform.visio.v2013.model.Style;
import com.microsoft.schemas.visio._2013.core.WindowsType;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectAdapter implements Adapter<Project, PackageContents> {
    private static final Logger logger = LoggerFactory.getLogger(ProjectAdapter.class);

    /**
     * Convert the contents as parsed from a Visio package into a visio project.
     * @param packageContents The parsed package contents.
     * @return The Java POJO visio project.
     */
    @Override
    public Project adapt(final PackageContents packageContents) {
        // Generate the objects that will be used by the project.

        final Map<Integer, RgbaColor> colorMap = new ColorMapAdapter().adapt(packageContents);
        final Map<String, FaceName> faceNameMap = new FaceNameMapAdapter().adapt(packageContents);
        final Map<Integer, Style> styleMap = new StyleMapAdapter().adapt(packageContents);
        final Map<Integer, Theme> themeMap = new ThemeMapAdapter().adapt(packageContents);
        final Map<Integer, Master> masterMap = new MasterMapAdapter().adapt(packageContents);
        final Map<Integer, Page> pageMap = new PageMapAdapter().adapt(packageContents);

        // Uses the first WindowsType object, and iterator().next() throws when the package has
        // none. Then get(0) throws IndexOutOfBoundsException when that object lists no windows.
        WindowsType windowsInfo = (WindowsType) packageContents.getObjects(WindowsType.class).iterator().next();
        int activePageId = windowsInfo.getWindow().get(0).getPage().intValue();

        // The active page is resolved once here. If no adapted page has the window's page id,
        // getActivePage returns null.
        final Page activePage = pageMap.get(activePageId);

        return new Project() {
            @Override
            public RgbaColor getColor(int id) {
                return colorMap.get(id);
            }

            @Override
            public FaceName getFaceName(String name) {
                return faceNameMap.get(name);
            }

            @Override
            public Style getStyle(int id) {
                return styleMap.get(id);
            }

            @Override
            public Theme getTheme(int id) {
                return themeMap.get(id);
            }

            @Override
            public Master getMaster(int id) {
                return masterMap.get(id);
            }

            @Override
            public Page getPage(int id) {
                return pageMap.get(id);
            }

            @Override
            public Set<Integer> getPageIds() {
                // This is the map's own key view, so for pages it follows the insertion order kept
                // by the page map adapter.
                return pageMap.keySet();
            }

            @Override
            public Set<Integer> getMasterIds() {
                return masterMap.keySet();
            }

            @Override
            public Set<Integer> getStyleIds() {
                return styleMap.keySet();
            }

            @Override
            public Set<Integer> getThemeIds() {
                return themeMap.keySet();
            }

            @Override
            public Page getActivePage() {
                return activePage;
            }
        };
    }
}

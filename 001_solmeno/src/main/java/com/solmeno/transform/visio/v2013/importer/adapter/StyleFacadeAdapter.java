/*
 * Wraps a Style as a StyleFacade. The Style supplies the property bag and the line, fill and text
 * parent style ids. The given ProjectFacade is the link from which those ids can be looked up.
 * Each adapt call builds a new facade, and nothing is cached.
 */
package com.solmeno.transform.visio.v2013.importer.adapter;

import com.solmeno.patterns.Adapter;
import com.solmeno.transform.visio.v2013.importer.facade.ProjectFacade;
import com.solmeno.transform.visio.v2013.importer.facade.StyleFacade;
import com.solmeno.transform.visio.v2013.model.PropertyBag;
import com.solmeno.transform.visio.v2013.model.Style;

/**
 * Wraps a Style as a property context. A style inherits only from its parent styles: it has no
 * master and no owner page.
 */
public class StyleFacadeAdapter implements Adapter<StyleFacade, Style> {

    /**
     * Returned unchanged by every facade this adapter builds.
     */
    private final ProjectFacade projectFacade;

    public StyleFacadeAdapter(ProjectFacade projectFacade) {
        this.projectFacade = projectFacade;
    }

    @Override
    public StyleFacade adapt(final Style style) {
        return new StyleFacade() {

            @Override
            public PropertyBag getPropertyBag() {
                return style.getPropertyBag();
            }

            @Override
            public ProjectFacade getProjectFacade() {
                return projectFacade;
            }

            @Override
            public int getLineStyleId() {
                return style.getLineStyleId();
            }

            @Override
            public int getFillStyleId() {
                return style.getFillStyleId();
            }

            @Override
            public int getTextStyleId() {
                return style.getTextStyleId();
            }

            @Override
            public int getBaseMasterId() {
                // -1 marks no base master, the same value StyleMapAdapter uses for an absent
                // parent style id. Master, master shape and owner page are all -1 here.
                return -1;
            }

            @Override
            public int getBaseMasterShapeId() {
                return -1;
            }

            @Override
            public int getOwnerPageId() {
                return -1;
            }

            @Override
            public String toString() {
                // Used in logs and errors only.
                return "Style " + style.getId();
            }
        };
    }
}

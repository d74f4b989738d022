/*
 * Supplies what property resolution reads from a context: its own bag, the project facade for
 * document-wide lookups, and the ids of the styles, master shape and page to inherit from.
 * PropertyChainTreeUtils.getMasterShapeFacades, for one, reads the two base master ids.
 */
package com.solmeno.transform.visio.v2013.property;

import com.solmeno.transform.visio.v2013.importer.facade.ProjectFacade;
import com.solmeno.transform.visio.v2013.model.PropertyBag;

/**
 * Anything whose properties are resolved through a property chain tree: a page, master, style or
 * shape. It names its own properties and where it inherits the rest from (styles, base master,
 * owner page); ids that do not apply are -1.
 */
public interface PropertyContext {

    public PropertyBag getPropertyBag();

    public ProjectFacade getProjectFacade();

    public int getLineStyleId();

    public int getFillStyleId();

    public int getTextStyleId();

    public int getBaseMasterId();

    public int getBaseMasterShapeId();

    public int getOwnerPageId();
}

package com.solmeno.transform.visio.v2013.importer.facade;

import com.solmeno.transform.visio.v2013.property.PropertyContext;

/**
 * Facade over one style sheet.
 */
public interface StyleFacade extends PropertyContext {
}

/*
 * Words the message with the importer name and the graphic's simple class name, and uses missing
 * when the graphic is null, so getClass is never called on null.
 */
package com.solmeno.transform.warnings.types;

import com.solmeno.transform.diagram.graphic.Graphic;

/**
 * An importer made a graphic of a kind it does not finish.
 */
public class ImportNodeUnsupportedWarning extends Warning {

	public ImportNodeUnsupportedWarning(Graphic graphic, String importerName) {
		super(importerName + " does not support a " + (graphic == null ? "missing" : graphic.getClass().getSimpleName()) + " here");
	}
}

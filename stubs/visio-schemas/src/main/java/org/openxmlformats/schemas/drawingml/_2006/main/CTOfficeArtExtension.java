// Stands in for the class generated from the public DrawingML (ECMA-376) schema; written from this project's calls.
package org.openxmlformats.schemas.drawingml._2006.main;

import javax.xml.bind.annotation.XmlAnyElement;

/** An extension; its content is kept as a DOM Element. */
public class CTOfficeArtExtension {
	/**
	 * The extension's uri attribute is not mapped in this stub.
	 */
	@XmlAnyElement
	protected Object any;

	public Object getAny() { return any; }
}

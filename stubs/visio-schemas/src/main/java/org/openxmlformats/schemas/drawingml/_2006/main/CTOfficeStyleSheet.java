// Stands in for the class generated from the public DrawingML (ECMA-376) schema; written from this project's calls.
package org.openxmlformats.schemas.drawingml._2006.main;

import javax.xml.bind.annotation.XmlElement;

/** The theme part's root element, theme. */
public class CTOfficeStyleSheet {
	/**
	 * Only themeElements is mapped; the theme's name attribute and other children are not.
	 */
	@XmlElement(name = "themeElements")
	protected CTBaseStyles themeElements;

	public CTBaseStyles getThemeElements() { return themeElements; }
}

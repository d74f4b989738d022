// Stands in for the class generated from the public DrawingML (ECMA-376) schema; written from this project's calls.
package org.openxmlformats.schemas.drawingml._2006.main;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * The schema's extLst child is not mapped in this stub.
 */
public class CTFontCollection {
	@XmlElement(name = "latin")
	protected CTTextFont latin;
	@XmlElement(name = "ea")
	protected CTTextFont ea;
	@XmlElement(name = "cs")
	protected CTTextFont cs;
	@XmlElement(name = "font")
	protected List<CTSupplementalFont> font;

	public CTTextFont getLatin() { return latin; }
	public CTTextFont getEa() { return ea; }
	public CTTextFont getCs() { return cs; }
	public List<CTSupplementalFont> getFont() {
		if (font == null) { font = new ArrayList<CTSupplementalFont>(); }
		return font;
	}
}

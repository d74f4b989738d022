// Stands in for the class generated from the public DrawingML (ECMA-376) schema; written from this project's calls.
package org.openxmlformats.schemas.drawingml._2006.main;

import javax.xml.bind.annotation.XmlAttribute;

public class CTTextFont {
	@XmlAttribute(name = "typeface")
	protected String typeface;

	public String getTypeface() { return typeface; }
}

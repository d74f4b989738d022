// Stands in for the class generated from the public DrawingML (ECMA-376) schema; written from this project's calls.
package org.openxmlformats.schemas.drawingml._2006.main;

import javax.xml.bind.annotation.XmlAttribute;

/** Insets of a rectangle; an inset left out is the schema's default, "0%". */
public class CTRelativeRect {
	@XmlAttribute(name = "l")
	protected String l;
	@XmlAttribute(name = "t")
	protected String t;
	@XmlAttribute(name = "r")
	protected String r;
	@XmlAttribute(name = "b")
	protected String b;

	public String getL() { return l == null ? "0%" : l; }
	public String getT() { return t == null ? "0%" : t; }
	public String getR() { return r == null ? "0%" : r; }
	public String getB() { return b == null ? "0%" : b; }
}

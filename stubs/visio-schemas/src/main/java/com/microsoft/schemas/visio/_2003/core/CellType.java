// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/** One ShapeSheet cell: the element text is the value, F the formula. */
public class CellType {
	@XmlValue
	protected String value;
	@XmlAttribute(name = "F")
	protected String f;

	public String getValue() { return value; }
	public String getF() { return f; }
}

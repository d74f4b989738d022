// Stands in for the class generated from the public Visio 2013 (.vsdx) package schema; written from this project's calls.
package com.microsoft.schemas.visio._2013.core;

import javax.xml.bind.annotation.XmlAttribute;

public class CellType {
	/**
	 * The cell's F formula attribute is not mapped in this stub, so formulas are not kept.
	 */
	@XmlAttribute(name = "N")
	protected String n;
	@XmlAttribute(name = "V")
	protected String v;
	@XmlAttribute(name = "U")
	protected String u;

	public String getN() { return n; }
	public String getV() { return v; }
	public String getU() { return u; }
}

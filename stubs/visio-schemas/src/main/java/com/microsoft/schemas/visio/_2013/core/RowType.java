// Stands in for the class generated from the public Visio 2013 (.vsdx) package schema; written from this project's calls.
package com.microsoft.schemas.visio._2013.core;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class RowType {
	/**
	 * Only Cell children are mapped, and the row's LocalName attribute is not kept in this stub.
	 */
	@XmlElement(name = "Cell")
	protected List<CellType> cell;
	@XmlAttribute(name = "IX")
	protected Long ix;
	@XmlAttribute(name = "N")
	protected String n;
	@XmlAttribute(name = "T")
	protected String t;
	@XmlAttribute(name = "Del")
	protected Boolean del;

	public List<CellType> getCell() {
		if (cell == null) { cell = new ArrayList<CellType>(); }
		return cell;
	}
	public Long getIX() { return ix; }
	public String getN() { return n; }
	public String getT() { return t; }
	public Boolean isDel() { return del; }
}

// Stands in for the class generated from the public Visio 2013 (.vsdx) package schema; written from this project's calls.
package com.microsoft.schemas.visio._2013.core;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

public class SectionType {
	@XmlElements({
		@XmlElement(name = "Cell", type = CellType.class),
		@XmlElement(name = "Row", type = RowType.class)
	})
	protected List<Object> cellOrRow;
	@XmlAttribute(name = "N")
	protected String n;
	@XmlAttribute(name = "IX")
	protected Long ix;
	@XmlAttribute(name = "Del")
	protected Boolean del;

	public List<Object> getCellOrRow() {
		if (cellOrRow == null) { cellOrRow = new ArrayList<Object>(); }
		return cellOrRow;
	}
	public String getN() { return n; }
	public Long getIX() { return ix; }
	public Boolean isDel() { return del; }
}

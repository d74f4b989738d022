// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import javax.xml.bind.annotation.XmlElement;

public class LayerType extends IndexedRowType {
	/**
	 * Name, Lock and the other Layer cells are not mapped here.
	 */
	@XmlElement(name = "Visible")
	protected CellType visible;

	public CellType getVisible() { return visible; }
}

// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import javax.xml.bind.annotation.XmlElement;

public class PolylineToType extends IndexedRowType {
	@XmlElement(name = "X")
	protected CellType x;
	@XmlElement(name = "Y")
	protected CellType y;
	@XmlElement(name = "A")
	protected CellType a;

	public CellType getX() { return x; }
	public CellType getY() { return y; }
	public CellType getA() { return a; }
}

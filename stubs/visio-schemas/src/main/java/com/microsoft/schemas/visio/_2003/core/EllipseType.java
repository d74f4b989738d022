// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import javax.xml.bind.annotation.XmlElement;

public class EllipseType extends IndexedRowType {
	@XmlElement(name = "X")
	protected CellType x;
	@XmlElement(name = "Y")
	protected CellType y;
	@XmlElement(name = "A")
	protected CellType a;
	@XmlElement(name = "B")
	protected CellType b;
	@XmlElement(name = "C")
	protected CellType c;
	@XmlElement(name = "D")
	protected CellType d;

	public CellType getX() { return x; }
	public CellType getY() { return y; }
	public CellType getA() { return a; }
	public CellType getB() { return b; }
	public CellType getC() { return c; }
	public CellType getD() { return d; }
}

// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import javax.xml.bind.annotation.XmlElement;

public class ParaType extends IndexedRowType {
	/**
	 * The Para indent and spacing cells are not mapped here.
	 */
	@XmlElement(name = "HorzAlign")
	protected CellType horzAlign;
	@XmlElement(name = "Bullet")
	protected CellType bullet;

	public CellType getHorzAlign() { return horzAlign; }
	public void setHorzAlign(CellType value) { horzAlign = value; }
	public CellType getBullet() { return bullet; }
}

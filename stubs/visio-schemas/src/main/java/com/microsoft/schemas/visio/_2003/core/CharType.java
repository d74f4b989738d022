// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import javax.xml.bind.annotation.XmlElement;

public class CharType extends IndexedRowType {
	@XmlElement(name = "Font")
	protected CellType font;
	@XmlElement(name = "Color")
	protected CellType color;
	@XmlElement(name = "Style")
	protected CellType style;
	@XmlElement(name = "Case")
	protected CellType caseValue;
	@XmlElement(name = "Size")
	protected CellType size;
	@XmlElement(name = "Letterspace")
	protected CellType letterspace;

	public CellType getFont() { return font; }
	public void setFont(CellType value) { font = value; }
	public CellType getColor() { return color; }
	public void setColor(CellType value) { color = value; }
	public CellType getStyle() { return style; }
	public void setStyle(CellType value) { style = value; }
	public CellType getCase() { return caseValue; }
	public CellType getSize() { return size; }
	public void setSize(CellType value) { size = value; }
	public CellType getLetterspace() { return letterspace; }
	public void setLetterspace(CellType value) { letterspace = value; }
}

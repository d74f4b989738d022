// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

public class StyleSheetType {
	/**
	 * Only these five sections are mapped in this stub, fewer than the generated class maps, so
	 * other StyleSheet children are not kept.
	 */
	@XmlElements({
		@XmlElement(name = "Line", type = LineType.class),
		@XmlElement(name = "Fill", type = FillType.class),
		@XmlElement(name = "TextBlock", type = TextBlockType.class),
		@XmlElement(name = "Char", type = CharType.class),
		@XmlElement(name = "Para", type = ParaType.class)
	})
	protected List<Object> textOrXFormOrLine;
	@XmlAttribute(name = "ID")
	protected BigInteger id;
	@XmlAttribute(name = "Name")
	protected String name;
	@XmlAttribute(name = "NameU")
	protected String nameU;
	@XmlAttribute(name = "LineStyle")
	protected BigInteger lineStyle;
	@XmlAttribute(name = "FillStyle")
	protected BigInteger fillStyle;
	@XmlAttribute(name = "TextStyle")
	protected BigInteger textStyle;

	public List<Object> getTextOrXFormOrLine() {
		if (textOrXFormOrLine == null) { textOrXFormOrLine = new ArrayList<Object>(); }
		return textOrXFormOrLine;
	}
	public BigInteger getID() { return id; }
	public String getName() { return name; }
	public String getNameU() { return nameU; }
	public BigInteger getLineStyle() { return lineStyle; }
	public BigInteger getFillStyle() { return fillStyle; }
	public BigInteger getTextStyle() { return textStyle; }
}

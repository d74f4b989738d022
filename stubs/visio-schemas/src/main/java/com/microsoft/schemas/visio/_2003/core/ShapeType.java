// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

/**
 * Unlike the class the schema compiler generates, this stub has no setters, and it maps only some
 * of the Shape children and attributes the schema allows, so any it does not list are not kept
 * when a .vdx file is unmarshalled.
 */
public class ShapeType {
	@XmlElements({
		@XmlElement(name = "Text", type = TextType.class),
		@XmlElement(name = "XForm", type = XFormType.class),
		@XmlElement(name = "Line", type = LineType.class),
		@XmlElement(name = "Fill", type = FillType.class),
		@XmlElement(name = "TextXForm", type = TextXFormType.class),
		@XmlElement(name = "TextBlock", type = TextBlockType.class),
		@XmlElement(name = "Misc", type = MiscType.class),
		@XmlElement(name = "Group", type = GroupType.class),
		@XmlElement(name = "LayerMem", type = LayerMemType.class),
		@XmlElement(name = "Act", type = ActType.class),
		@XmlElement(name = "Char", type = CharType.class),
		@XmlElement(name = "Para", type = ParaType.class),
		@XmlElement(name = "Field", type = FieldType.class),
		@XmlElement(name = "Geom", type = GeomType.class),
		@XmlElement(name = "ForeignData", type = ForeignDataType.class)
	})
	protected List<Object> textOrXFormOrLine;
	@XmlElement(name = "Shapes")
	protected List<ShapesType> shapes;
	@XmlAttribute(name = "ID")
	protected BigInteger id;
	@XmlAttribute(name = "Del")
	protected BigInteger del;
	@XmlAttribute(name = "Type")
	protected String type;
	@XmlAttribute(name = "Name")
	protected String name;
	@XmlAttribute(name = "NameU")
	protected String nameU;
	@XmlAttribute(name = "Master")
	protected BigInteger master;
	@XmlAttribute(name = "MasterShape")
	protected BigInteger masterShape;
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
	public List<ShapesType> getShapes() {
		if (shapes == null) { shapes = new ArrayList<ShapesType>(); }
		return shapes;
	}
	public BigInteger getID() { return id; }
	public BigInteger getDel() { return del; }
	public String getType() { return type; }
	public String getName() { return name; }
	public String getNameU() { return nameU; }
	public BigInteger getMaster() { return master; }
	public BigInteger getMasterShape() { return masterShape; }
	public BigInteger getLineStyle() { return lineStyle; }
	public BigInteger getFillStyle() { return fillStyle; }
	public BigInteger getTextStyle() { return textStyle; }
}

// Stands in for the class generated from the public Visio 2013 (.vsdx) package schema; written from this project's calls.
package com.microsoft.schemas.visio._2013.core;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Unlike the generated class, this stub has no setters, and attributes it does not declare, such
 * as UniqueID, are dropped when unmarshalled.
 */
public class ShapeType extends ShapeSheetType {
	@XmlElement(name = "Shapes")
	protected ShapesType shapes;
	@XmlAttribute(name = "ID")
	protected long id;
	@XmlAttribute(name = "Name")
	protected String name;
	@XmlAttribute(name = "NameU")
	protected String nameU;
	@XmlAttribute(name = "Type")
	protected String type;
	@XmlAttribute(name = "Del")
	protected Boolean del;
	@XmlAttribute(name = "Master")
	protected Long master;
	@XmlAttribute(name = "MasterShape")
	protected Long masterShape;

	public ShapesType getShapes() { return shapes; }
	public long getID() { return id; }
	public String getName() { return name; }
	public String getNameU() { return nameU; }
	public String getType() { return type; }
	public Boolean isDel() { return del; }
	public Long getMaster() { return master; }
	public Long getMasterShape() { return masterShape; }
}

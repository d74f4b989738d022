// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

public class MasterType {
	/**
	 * The Icon element is not mapped here, and neither are master attributes such as UniqueID and
	 * Hidden.
	 */
	@XmlElements({
		@XmlElement(name = "PageSheet", type = PageSheetType.class),
		@XmlElement(name = "Shapes", type = ShapesType.class)
	})
	protected List<Object> pageSheetOrShapesOrIcon;
	@XmlAttribute(name = "ID")
	protected BigInteger id;
	@XmlAttribute(name = "BaseID")
	protected String baseID;
	@XmlAttribute(name = "Name")
	protected String name;
	@XmlAttribute(name = "NameU")
	protected String nameU;

	public List<Object> getPageSheetOrShapesOrIcon() {
		if (pageSheetOrShapesOrIcon == null) { pageSheetOrShapesOrIcon = new ArrayList<Object>(); }
		return pageSheetOrShapesOrIcon;
	}
	public BigInteger getID() { return id; }
	public String getBaseID() { return baseID; }
	public String getName() { return name; }
	public String getNameU() { return nameU; }
}

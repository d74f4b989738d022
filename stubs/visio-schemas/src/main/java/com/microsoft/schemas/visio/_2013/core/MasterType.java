// Stands in for the class generated from the public Visio 2013 (.vsdx) package schema; written from this project's calls.
package com.microsoft.schemas.visio._2013.core;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class MasterType {
	/**
	 * Only these children and attributes of Master are mapped; the others are not kept here.
	 */
	@XmlElement(name = "PageSheet")
	protected PageSheetType pageSheet;
	@XmlElement(name = "Rel")
	protected RelType rel;
	@XmlAttribute(name = "ID")
	protected long id;
	@XmlAttribute(name = "Name")
	protected String name;
	@XmlAttribute(name = "NameU")
	protected String nameU;

	public PageSheetType getPageSheet() { return pageSheet; }
	public RelType getRel() { return rel; }
	public long getID() { return id; }
	public String getName() { return name; }
	public String getNameU() { return nameU; }
}

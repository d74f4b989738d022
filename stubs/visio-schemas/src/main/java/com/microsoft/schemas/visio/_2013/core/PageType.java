// Stands in for the class generated from the public Visio 2013 (.vsdx) package schema; written from this project's calls.
package com.microsoft.schemas.visio._2013.core;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class PageType {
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
	@XmlAttribute(name = "ViewScale")
	protected double viewScale;
	@XmlAttribute(name = "ViewCenterX")
	protected double viewCenterX;
	@XmlAttribute(name = "ViewCenterY")
	protected double viewCenterY;
	@XmlAttribute(name = "Background")
	protected boolean background;
	@XmlAttribute(name = "BackPage")
	protected Long backPage;

	public PageSheetType getPageSheet() { return pageSheet; }
	public RelType getRel() { return rel; }
	public long getID() { return id; }
	public String getName() { return name; }
	public String getNameU() { return nameU; }
	public double getViewScale() { return viewScale; }
	public double getViewCenterX() { return viewCenterX; }
	public double getViewCenterY() { return viewCenterY; }
	public boolean isBackground() { return background; }
	public Long getBackPage() { return backPage; }
}

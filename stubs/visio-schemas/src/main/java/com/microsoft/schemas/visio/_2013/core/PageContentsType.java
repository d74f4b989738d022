// Stands in for the class generated from the public Visio 2013 (.vsdx) package schema; written from this project's calls.
package com.microsoft.schemas.visio._2013.core;

import javax.xml.bind.annotation.XmlElement;

/** A page part (visio/pages/pageN.xml). */
public class PageContentsType {
	@XmlElement(name = "Shapes")
	protected ShapesType shapes;
	@XmlElement(name = "Connects")
	protected ConnectsType connects;

	public ShapesType getShapes() { return shapes; }
	public ConnectsType getConnects() { return connects; }
}

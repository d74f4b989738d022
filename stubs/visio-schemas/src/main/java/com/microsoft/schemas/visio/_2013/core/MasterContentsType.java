// Stands in for the class generated from the public Visio 2013 (.vsdx) package schema; written from this project's calls.
package com.microsoft.schemas.visio._2013.core;

import javax.xml.bind.annotation.XmlElement;

/** A master part (visio/masters/masterN.xml). */
public class MasterContentsType {
	@XmlElement(name = "Shapes")
	protected ShapesType shapes;

	public ShapesType getShapes() { return shapes; }
}

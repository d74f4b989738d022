// Stands in for the class generated from the public Visio 2013 (.vsdx) package schema; written from this project's calls.
package com.microsoft.schemas.visio._2013.core;

import javax.xml.bind.annotation.XmlAttribute;

public class StyleSheetType extends ShapeSheetType {
	@XmlAttribute(name = "ID")
	protected long id;

	public long getID() { return id; }
}

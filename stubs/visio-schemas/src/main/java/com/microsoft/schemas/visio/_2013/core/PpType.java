// Stands in for the class generated from the public Visio 2013 (.vsdx) package schema; written from this project's calls.
package com.microsoft.schemas.visio._2013.core;

import javax.xml.bind.annotation.XmlAttribute;

public class PpType {
	@XmlAttribute(name = "IX")
	protected long ix;

	public long getIX() { return ix; }
}

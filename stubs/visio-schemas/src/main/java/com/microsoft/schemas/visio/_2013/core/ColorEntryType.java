// Stands in for the class generated from the public Visio 2013 (.vsdx) package schema; written from this project's calls.
package com.microsoft.schemas.visio._2013.core;

import javax.xml.bind.annotation.XmlAttribute;

public class ColorEntryType {
	@XmlAttribute(name = "IX")
	protected long ix;
	@XmlAttribute(name = "RGB")
	protected String rgb;

	public long getIX() { return ix; }
	public String getRGB() { return rgb; }
}

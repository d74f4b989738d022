// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAttribute;

public class ColorEntryType {
	@XmlAttribute(name = "IX")
	protected BigInteger ix;
	@XmlAttribute(name = "RGB")
	protected String rgb;

	public BigInteger getIX() { return ix; }
	public String getRGB() { return rgb; }
}

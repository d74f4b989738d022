// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAttribute;

public class WindowType {
	/**
	 * Only two Window attributes are mapped here; the schema's others are not kept.
	 */
	@XmlAttribute(name = "WindowType")
	protected String windowType;
	@XmlAttribute(name = "Page")
	protected BigInteger page;

	public String getWindowType() { return windowType; }
	public BigInteger getPage() { return page; }
}

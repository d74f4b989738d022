// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/** Embedded data: the element text, base64 encoded, is the value. */
public class ForeignDataType {
	/**
	 * CompressionType and the other ForeignData attributes are not mapped here.
	 */
	@XmlValue
	protected byte[] value;
	@XmlAttribute(name = "ForeignType")
	protected String foreignType;

	public byte[] getValue() { return value; }
	public String getForeignType() { return foreignType; }
}

// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

public class FldType {
	@XmlValue
	protected String value;
	@XmlAttribute(name = "IX")
	protected BigInteger ix;

	public String getValue() { return value; }
	public BigInteger getIX() { return ix; }
}

// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAttribute;

public class ConnectType {
	/**
	 * Connect's ToPart, FromCell and ToCell attributes are not mapped here.
	 */
	@XmlAttribute(name = "FromSheet")
	protected BigInteger fromSheet;
	@XmlAttribute(name = "FromPart")
	protected BigInteger fromPart;
	@XmlAttribute(name = "ToSheet")
	protected BigInteger toSheet;

	public BigInteger getFromSheet() { return fromSheet; }
	public BigInteger getFromPart() { return fromPart; }
	public BigInteger getToSheet() { return toSheet; }
}

// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAttribute;

/** A row with an index: the geometry rows, Char, Para, Field and Layer. */
public abstract class IndexedRowType {
	@XmlAttribute(name = "IX")
	protected BigInteger ix;
	@XmlAttribute(name = "Del")
	protected BigInteger del;

	public BigInteger getIX() { return ix; }
	public BigInteger getDel() { return del; }
}

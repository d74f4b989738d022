// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAttribute;

public class FaceNameType {
	/**
	 * Other FaceName attributes, such as CharSets, are not mapped here.
	 */
	@XmlAttribute(name = "ID")
	protected BigInteger id;
	@XmlAttribute(name = "Name")
	protected String name;

	public BigInteger getID() { return id; }
	public String getName() { return name; }
}

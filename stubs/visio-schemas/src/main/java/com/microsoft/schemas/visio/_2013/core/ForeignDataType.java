// Stands in for the class generated from the public Visio 2013 (.vsdx) package schema; written from this project's calls.
package com.microsoft.schemas.visio._2013.core;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class ForeignDataType {
	/**
	 * Only one child and three ForeignData attributes are mapped; the schema's other attributes
	 * are not kept here.
	 */
	@XmlElement(name = "Rel")
	protected RelType rel;
	@XmlAttribute(name = "ForeignType")
	protected String foreignType;
	@XmlAttribute(name = "CompressionType")
	protected String compressionType;
	@XmlAttribute(name = "CompressionLevel")
	protected double compressionLevel;

	public RelType getRel() { return rel; }
	public String getForeignType() { return foreignType; }
	public String getCompressionType() { return compressionType; }
	public double getCompressionLevel() { return compressionLevel; }
}

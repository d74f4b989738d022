// Stands in for the class generated from the public Visio 2013 (.vsdx) package schema; written from this project's calls.
package com.microsoft.schemas.visio._2013.core;

import javax.xml.bind.annotation.XmlElement;

/** The document part (visio/document.xml): colours, face names and style sheets. */
public class VisioDocumentType {
	/**
	 * Other document children, such as DocumentSettings and DocumentSheet, are not mapped in this
	 * stub.
	 */
	@XmlElement(name = "Colors")
	protected ColorsType colors;
	@XmlElement(name = "FaceNames")
	protected FaceNamesType faceNames;
	@XmlElement(name = "StyleSheets")
	protected StyleSheetsType styleSheets;

	public ColorsType getColors() { return colors; }
	public FaceNamesType getFaceNames() { return faceNames; }
	public StyleSheetsType getStyleSheets() { return styleSheets; }
}

// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.namespace.QName;

/** The VisioDocument root; the root's version and other attributes land in getOtherAttributes(). */
public class VisioDocumentType {
	/**
	 * Only these six children are mapped in this stub, while the generated root class also has
	 * fields for others such as DocumentSettings, which are not kept here.
	 */
	@XmlElement(name = "Colors")
	protected ColorsType colors;
	@XmlElement(name = "FaceNames")
	protected FaceNamesType faceNames;
	@XmlElement(name = "StyleSheets")
	protected StyleSheetsType styleSheets;
	@XmlElement(name = "Masters")
	protected MastersType masters;
	@XmlElement(name = "Pages")
	protected PagesType pages;
	@XmlElement(name = "Windows")
	protected WindowsType windows;
	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<QName, String>();

	public ColorsType getColors() { return colors; }
	public FaceNamesType getFaceNames() { return faceNames; }
	public StyleSheetsType getStyleSheets() { return styleSheets; }
	public MastersType getMasters() { return masters; }
	public PagesType getPages() { return pages; }
	public WindowsType getWindows() { return windows; }
	public Map<QName, String> getOtherAttributes() { return otherAttributes; }
}

// Stands in for the class generated from the public DrawingML (ECMA-376) schema; written from this project's calls.
package org.openxmlformats.schemas.drawingml._2006.main;

import javax.xml.bind.annotation.XmlElement;

/**
 * The scheme's required name attribute is not mapped in this stub, unlike the class generated from
 * the schema.
 */
public class CTColorScheme {
	@XmlElement(name = "dk1")
	protected CTColor dk1;
	@XmlElement(name = "lt1")
	protected CTColor lt1;
	@XmlElement(name = "dk2")
	protected CTColor dk2;
	@XmlElement(name = "lt2")
	protected CTColor lt2;
	@XmlElement(name = "accent1")
	protected CTColor accent1;
	@XmlElement(name = "accent2")
	protected CTColor accent2;
	@XmlElement(name = "accent3")
	protected CTColor accent3;
	@XmlElement(name = "accent4")
	protected CTColor accent4;
	@XmlElement(name = "accent5")
	protected CTColor accent5;
	@XmlElement(name = "accent6")
	protected CTColor accent6;
	@XmlElement(name = "hlink")
	protected CTColor hlink;
	@XmlElement(name = "folHlink")
	protected CTColor folHlink;
	@XmlElement(name = "extLst")
	protected CTOfficeArtExtensionList extLst;

	public CTColor getDk1() { return dk1; }
	public CTColor getLt1() { return lt1; }
	public CTColor getDk2() { return dk2; }
	public CTColor getLt2() { return lt2; }
	public CTColor getAccent1() { return accent1; }
	public CTColor getAccent2() { return accent2; }
	public CTColor getAccent3() { return accent3; }
	public CTColor getAccent4() { return accent4; }
	public CTColor getAccent5() { return accent5; }
	public CTColor getAccent6() { return accent6; }
	public CTColor getHlink() { return hlink; }
	public CTColor getFolHlink() { return folHlink; }
	public CTOfficeArtExtensionList getExtLst() { return extLst; }
}

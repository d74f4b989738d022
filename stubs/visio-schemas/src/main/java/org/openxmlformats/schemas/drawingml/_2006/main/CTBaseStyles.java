// Stands in for the class generated from the public DrawingML (ECMA-376) schema; written from this project's calls.
package org.openxmlformats.schemas.drawingml._2006.main;

import javax.xml.bind.annotation.XmlElement;

public class CTBaseStyles {
	@XmlElement(name = "clrScheme")
	protected CTColorScheme clrScheme;
	@XmlElement(name = "fontScheme")
	protected CTFontScheme fontScheme;
	@XmlElement(name = "fmtScheme")
	protected CTStyleMatrix fmtScheme;
	@XmlElement(name = "extLst")
	protected CTOfficeArtExtensionList extLst;

	public CTColorScheme getClrScheme() { return clrScheme; }
	public CTFontScheme getFontScheme() { return fontScheme; }
	public CTStyleMatrix getFmtScheme() { return fmtScheme; }
	public CTOfficeArtExtensionList getExtLst() { return extLst; }
}

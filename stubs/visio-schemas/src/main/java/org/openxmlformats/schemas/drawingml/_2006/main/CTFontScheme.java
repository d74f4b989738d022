// Stands in for the class generated from the public DrawingML (ECMA-376) schema; written from this project's calls.
package org.openxmlformats.schemas.drawingml._2006.main;

import javax.xml.bind.annotation.XmlElement;

/**
 * The required name attribute is not mapped in this stub.
 */
public class CTFontScheme {
	@XmlElement(name = "majorFont")
	protected CTFontCollection majorFont;
	@XmlElement(name = "minorFont")
	protected CTFontCollection minorFont;
	@XmlElement(name = "extLst")
	protected CTOfficeArtExtensionList extLst;

	public CTFontCollection getMajorFont() { return majorFont; }
	public CTFontCollection getMinorFont() { return minorFont; }
	public CTOfficeArtExtensionList getExtLst() { return extLst; }
}

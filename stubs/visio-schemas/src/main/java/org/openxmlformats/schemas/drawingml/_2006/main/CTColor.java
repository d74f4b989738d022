// Stands in for the class generated from the public DrawingML (ECMA-376) schema; written from this project's calls.
package org.openxmlformats.schemas.drawingml._2006.main;

import javax.xml.bind.annotation.XmlElement;

/** One colour of the colour scheme; exactly one of the six colour kinds is set. */
public class CTColor {
	@XmlElement(name = "scrgbClr")
	protected CTScRgbColor scrgbClr;
	@XmlElement(name = "srgbClr")
	protected CTSRgbColor srgbClr;
	@XmlElement(name = "hslClr")
	protected CTHslColor hslClr;
	@XmlElement(name = "sysClr")
	protected CTSystemColor sysClr;
	@XmlElement(name = "schemeClr")
	protected CTSchemeColor schemeClr;
	@XmlElement(name = "prstClr")
	protected CTPresetColor prstClr;

	public CTScRgbColor getScrgbClr() { return scrgbClr; }
	public CTSRgbColor getSrgbClr() { return srgbClr; }
	public CTHslColor getHslClr() { return hslClr; }
	public CTSystemColor getSysClr() { return sysClr; }
	public CTSchemeColor getSchemeClr() { return schemeClr; }
	public CTPresetColor getPrstClr() { return prstClr; }
}

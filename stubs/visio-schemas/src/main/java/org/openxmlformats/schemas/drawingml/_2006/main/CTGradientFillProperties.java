// Stands in for the class generated from the public DrawingML (ECMA-376) schema; written from this project's calls.
package org.openxmlformats.schemas.drawingml._2006.main;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Unlike the generated class, this stub has getters only and no setters.
 */
public class CTGradientFillProperties {
	@XmlElement(name = "gsLst")
	protected CTGradientStopList gsLst;
	@XmlElement(name = "lin")
	protected CTLinearShadeProperties lin;
	@XmlElement(name = "path")
	protected CTPathShadeProperties path;
	@XmlElement(name = "tileRect")
	protected CTRelativeRect tileRect;
	@XmlAttribute(name = "flip")
	protected STTileFlipMode flip;
	@XmlAttribute(name = "rotWithShape")
	protected Boolean rotWithShape;

	public CTGradientStopList getGsLst() { return gsLst; }
	public CTLinearShadeProperties getLin() { return lin; }
	public CTPathShadeProperties getPath() { return path; }
	public CTRelativeRect getTileRect() { return tileRect; }
	public STTileFlipMode getFlip() { return flip; }
	public Boolean isRotWithShape() { return rotWithShape; }
}

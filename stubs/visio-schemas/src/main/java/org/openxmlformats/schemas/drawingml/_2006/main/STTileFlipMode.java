// Stands in for the class generated from the public DrawingML (ECMA-376) schema; written from this project's calls.
package org.openxmlformats.schemas.drawingml._2006.main;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * Unlike xjc's enum, this stub lacks value() and fromValue(String).
 */
@XmlEnum
public enum STTileFlipMode {
	@XmlEnumValue("none") NONE,
	@XmlEnumValue("x") X,
	@XmlEnumValue("y") Y,
	@XmlEnumValue("xy") XY
}

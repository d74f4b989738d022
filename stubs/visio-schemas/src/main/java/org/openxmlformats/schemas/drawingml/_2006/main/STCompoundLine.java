// Stands in for the class generated from the public DrawingML (ECMA-376) schema; written from this project's calls.
package org.openxmlformats.schemas.drawingml._2006.main;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * Unlike the enum that xjc generates, this stub has no static fromValue(String) lookup.
 */
@XmlEnum
public enum STCompoundLine {
	@XmlEnumValue("sng") SNG("sng"),
	@XmlEnumValue("dbl") DBL("dbl"),
	@XmlEnumValue("thickThin") THICK_THIN("thickThin"),
	@XmlEnumValue("thinThick") THIN_THICK("thinThick"),
	@XmlEnumValue("tri") TRI("tri");

	private final String value;

	STCompoundLine(String value) { this.value = value; }

	public String value() { return value; }
}

// Stands in for the class generated from the public DrawingML (ECMA-376) schema; written from this project's calls.
package org.openxmlformats.schemas.drawingml._2006.main;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum
public enum STTileFlipMode {
	@XmlEnumValue("none") NONE("none"),
	@XmlEnumValue("x") X("x"),
	@XmlEnumValue("y") Y("y"),
	@XmlEnumValue("xy") XY("xy");

	private final String value;

	STTileFlipMode(String value) { this.value = value; }

	public String value() { return value; }

	public static STTileFlipMode fromValue(String value) {
		for (STTileFlipMode constant : values()) {
			if (constant.value.equals(value)) { return constant; }
		}
		throw new IllegalArgumentException(value);
	}
}

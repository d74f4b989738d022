// Stands in for the class generated from the public DrawingML (ECMA-376) schema; written from this project's calls.
package org.openxmlformats.schemas.drawingml._2006.main;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * Unlike the enum that xjc generates, this stub has no static fromValue(String) to map a dash name
 * back to a constant.
 */
@XmlEnum
public enum STPresetLineDashVal {
	@XmlEnumValue("solid") SOLID("solid"),
	@XmlEnumValue("dot") DOT("dot"),
	@XmlEnumValue("dash") DASH("dash"),
	@XmlEnumValue("lgDash") LG_DASH("lgDash"),
	@XmlEnumValue("dashDot") DASH_DOT("dashDot"),
	@XmlEnumValue("lgDashDot") LG_DASH_DOT("lgDashDot"),
	@XmlEnumValue("lgDashDotDot") LG_DASH_DOT_DOT("lgDashDotDot"),
	@XmlEnumValue("sysDash") SYS_DASH("sysDash"),
	@XmlEnumValue("sysDot") SYS_DOT("sysDot"),
	@XmlEnumValue("sysDashDot") SYS_DASH_DOT("sysDashDot"),
	@XmlEnumValue("sysDashDotDot") SYS_DASH_DOT_DOT("sysDashDotDot");

	private final String value;

	STPresetLineDashVal(String value) { this.value = value; }

	public String value() { return value; }
}

// Stands in for the class generated from the public DrawingML (ECMA-376) schema; written from this project's calls.
package org.openxmlformats.schemas.drawingml._2006.main;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * Unlike xjc's generated enum, this stub has neither value() nor a static fromValue(String).
 */
@XmlEnum
public enum STSchemeColorVal {
	@XmlEnumValue("bg1") BG_1,
	@XmlEnumValue("tx1") TX_1,
	@XmlEnumValue("bg2") BG_2,
	@XmlEnumValue("tx2") TX_2,
	@XmlEnumValue("accent1") ACCENT_1,
	@XmlEnumValue("accent2") ACCENT_2,
	@XmlEnumValue("accent3") ACCENT_3,
	@XmlEnumValue("accent4") ACCENT_4,
	@XmlEnumValue("accent5") ACCENT_5,
	@XmlEnumValue("accent6") ACCENT_6,
	@XmlEnumValue("hlink") HLINK,
	@XmlEnumValue("folHlink") FOL_HLINK,
	@XmlEnumValue("phClr") PH_CLR,
	@XmlEnumValue("dk1") DK_1,
	@XmlEnumValue("lt1") LT_1,
	@XmlEnumValue("dk2") DK_2,
	@XmlEnumValue("lt2") LT_2
}

// Stands in for the class generated from the public DrawingML (ECMA-376) schema; written from this project's calls.
package org.openxmlformats.schemas.drawingml._2006.main;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * Unlike xjc's generated enum, this stub has no fromValue(String).
 */
@XmlEnum
public enum STLineCap {
	@XmlEnumValue("rnd") RND("rnd"),
	@XmlEnumValue("sq") SQ("sq"),
	@XmlEnumValue("flat") FLAT("flat");

	private final String value;

	STLineCap(String value) { this.value = value; }

	public String value() { return value; }
}

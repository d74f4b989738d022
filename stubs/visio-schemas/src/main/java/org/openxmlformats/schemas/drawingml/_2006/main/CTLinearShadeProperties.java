// Stands in for the class generated from the public DrawingML (ECMA-376) schema; written from this project's calls.
package org.openxmlformats.schemas.drawingml._2006.main;

import javax.xml.bind.annotation.XmlAttribute;

public class CTLinearShadeProperties {
	@XmlAttribute(name = "ang")
	protected Integer ang;
	@XmlAttribute(name = "scaled")
	protected Boolean scaled;

	public Integer getAng() { return ang; }
	public Boolean isScaled() { return scaled; }
}

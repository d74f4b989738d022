// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

public class FillType {
	@XmlElements({
		// ShdwForegnd, ShdwBkgnd and their Trans cells are not mapped here, so those Fill cells
		// are ignored when unmarshalling.
		@XmlElement(name = "FillForegnd", type = FillForegndType.class),
		@XmlElement(name = "FillBkgnd", type = FillBkgndType.class),
		@XmlElement(name = "FillPattern", type = FillPatternType.class),
		@XmlElement(name = "ShdwPattern", type = ShdwPatternType.class),
		@XmlElement(name = "FillForegndTrans", type = FillForegndTransType.class),
		@XmlElement(name = "FillBkgndTrans", type = FillBkgndTransType.class),
		@XmlElement(name = "ShapeShdwType", type = ShapeShdwTypeType.class),
		@XmlElement(name = "ShapeShdwOffsetX", type = ShapeShdwOffsetXType.class),
		@XmlElement(name = "ShapeShdwOffsetY", type = ShapeShdwOffsetYType.class)
	})
	protected List<Object> fillForegndOrFillBkgndOrFillPattern;
	@XmlAttribute(name = "Del")
	protected BigInteger del;

	public List<Object> getFillForegndOrFillBkgndOrFillPattern() {
		if (fillForegndOrFillBkgndOrFillPattern == null) { fillForegndOrFillBkgndOrFillPattern = new ArrayList<Object>(); }
		return fillForegndOrFillBkgndOrFillPattern;
	}
	public BigInteger getDel() { return del; }
}

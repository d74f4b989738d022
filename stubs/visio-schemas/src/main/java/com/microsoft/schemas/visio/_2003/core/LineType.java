// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

public class LineType {
	@XmlElements({
		// BeginArrowSize and EndArrowSize are not mapped here, so those Line cells are ignored
		// when unmarshalling.
		@XmlElement(name = "LineWeight", type = LineWeightType.class),
		@XmlElement(name = "LineColor", type = LineColorType.class),
		@XmlElement(name = "LinePattern", type = LinePatternType.class),
		@XmlElement(name = "BeginArrow", type = BeginArrowType.class),
		@XmlElement(name = "EndArrow", type = EndArrowType.class),
		@XmlElement(name = "LineColorTrans", type = LineColorTransType.class),
		@XmlElement(name = "LineCap", type = LineCapType.class),
		@XmlElement(name = "Rounding", type = RoundingType.class)
	})
	protected List<Object> lineWeightOrLineColorOrLinePattern;
	@XmlAttribute(name = "Del")
	protected BigInteger del;

	public List<Object> getLineWeightOrLineColorOrLinePattern() {
		if (lineWeightOrLineColorOrLinePattern == null) { lineWeightOrLineColorOrLinePattern = new ArrayList<Object>(); }
		return lineWeightOrLineColorOrLinePattern;
	}
	public BigInteger getDel() { return del; }
}

// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

public class GeomType {
	@XmlElements({
		@XmlElement(name = "NoFill", type = NoFillType.class),
		@XmlElement(name = "NoLine", type = NoLineType.class),
		@XmlElement(name = "NoShow", type = NoShowType.class),
		@XmlElement(name = "NoSnap", type = NoSnapType.class),
		@XmlElement(name = "MoveTo", type = MoveToType.class),
		@XmlElement(name = "LineTo", type = LineToType.class),
		@XmlElement(name = "ArcTo", type = ArcToType.class),
		@XmlElement(name = "EllipticalArcTo", type = EllipticalArcToType.class),
		@XmlElement(name = "Ellipse", type = EllipseType.class),
		@XmlElement(name = "InfiniteLine", type = InfiniteLineType.class),
		@XmlElement(name = "PolylineTo", type = PolylineToType.class),
		@XmlElement(name = "NURBSTo", type = NURBSToType.class),
		@XmlElement(name = "SplineStart", type = SplineStartType.class),
		@XmlElement(name = "SplineKnot", type = SplineKnotType.class)
	})
	protected List<Object> noFillOrNoLineOrNoShow;
	@XmlAttribute(name = "IX")
	protected BigInteger ix;
	@XmlAttribute(name = "Del")
	protected BigInteger del;

	public List<Object> getNoFillOrNoLineOrNoShow() {
		if (noFillOrNoLineOrNoShow == null) { noFillOrNoLineOrNoShow = new ArrayList<Object>(); }
		return noFillOrNoLineOrNoShow;
	}
	public BigInteger getIX() { return ix; }
	public BigInteger getDel() { return del; }
}

// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

public class XFormType {
	@XmlElements({
		@XmlElement(name = "PinX", type = PinXType.class),
		@XmlElement(name = "PinY", type = PinYType.class),
		@XmlElement(name = "Width", type = WidthType.class),
		@XmlElement(name = "Height", type = HeightType.class),
		@XmlElement(name = "LocPinX", type = LocPinXType.class),
		@XmlElement(name = "LocPinY", type = LocPinYType.class),
		@XmlElement(name = "Angle", type = AngleType.class),
		@XmlElement(name = "FlipX", type = FlipXType.class),
		@XmlElement(name = "FlipY", type = FlipYType.class),
		@XmlElement(name = "ResizeMode", type = ResizeModeType.class)
	})
	protected List<Object> pinXOrPinYOrWidth;
	@XmlAttribute(name = "Del")
	protected BigInteger del;

	public List<Object> getPinXOrPinYOrWidth() {
		if (pinXOrPinYOrWidth == null) { pinXOrPinYOrWidth = new ArrayList<Object>(); }
		return pinXOrPinYOrWidth;
	}
	public BigInteger getDel() { return del; }
}

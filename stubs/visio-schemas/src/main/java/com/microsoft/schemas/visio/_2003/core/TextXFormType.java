// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

public class TextXFormType {
	@XmlElements({
		@XmlElement(name = "TxtPinX", type = TxtPinXType.class),
		@XmlElement(name = "TxtPinY", type = TxtPinYType.class),
		@XmlElement(name = "TxtWidth", type = TxtWidthType.class),
		@XmlElement(name = "TxtHeight", type = TxtHeightType.class),
		@XmlElement(name = "TxtLocPinX", type = TxtLocPinXType.class),
		@XmlElement(name = "TxtLocPinY", type = TxtLocPinYType.class),
		@XmlElement(name = "TxtAngle", type = TxtAngleType.class)
	})
	protected List<Object> txtPinXOrTxtPinYOrTxtWidth;
	@XmlAttribute(name = "Del")
	protected BigInteger del;

	public List<Object> getTxtPinXOrTxtPinYOrTxtWidth() {
		if (txtPinXOrTxtPinYOrTxtWidth == null) { txtPinXOrTxtPinYOrTxtWidth = new ArrayList<Object>(); }
		return txtPinXOrTxtPinYOrTxtWidth;
	}
	public BigInteger getDel() { return del; }
}

// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

public class TextBlockType {
	/**
	 * Only these five cells are mapped; the generated class lists more TextBlock cells, and the
	 * rest are not kept here.
	 */
	@XmlElements({
		@XmlElement(name = "LeftMargin", type = LeftMarginType.class),
		@XmlElement(name = "RightMargin", type = RightMarginType.class),
		@XmlElement(name = "TopMargin", type = TopMarginType.class),
		@XmlElement(name = "BottomMargin", type = BottomMarginType.class),
		@XmlElement(name = "VerticalAlign", type = VerticalAlignType.class)
	})
	protected List<Object> leftMarginOrRightMarginOrTopMargin;
	@XmlAttribute(name = "Del")
	protected BigInteger del;

	public List<Object> getLeftMarginOrRightMarginOrTopMargin() {
		if (leftMarginOrRightMarginOrTopMargin == null) { leftMarginOrRightMarginOrTopMargin = new ArrayList<Object>(); }
		return leftMarginOrRightMarginOrTopMargin;
	}
	public BigInteger getDel() { return del; }
}

// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

public class PagePropsType {
	@XmlElements({
		// Other PageProps cells, such as InhibitSnap and DrawingSizeType, are not mapped and are
		// ignored when unmarshalling.
		@XmlElement(name = "PageWidth", type = PageWidthType.class),
		@XmlElement(name = "PageHeight", type = PageHeightType.class),
		@XmlElement(name = "ShdwOffsetX", type = ShdwOffsetXType.class),
		@XmlElement(name = "ShdwOffsetY", type = ShdwOffsetYType.class),
		@XmlElement(name = "PageScale", type = PageScaleType.class),
		@XmlElement(name = "DrawingScale", type = DrawingScaleType.class)
	})
	protected List<Object> pageWidthOrPageHeightOrShdwOffsetX;

	public List<Object> getPageWidthOrPageHeightOrShdwOffsetX() {
		if (pageWidthOrPageHeightOrShdwOffsetX == null) { pageWidthOrPageHeightOrShdwOffsetX = new ArrayList<Object>(); }
		return pageWidthOrPageHeightOrShdwOffsetX;
	}
}

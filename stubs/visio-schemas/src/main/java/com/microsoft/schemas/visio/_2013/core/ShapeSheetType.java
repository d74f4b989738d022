// Stands in for the class generated from the public Visio 2013 (.vsdx) package schema; written from this project's calls.
package com.microsoft.schemas.visio._2013.core;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

/** What shapes, page sheets and style sheets share: their cells, sections, text and foreign data, and their style ids. */
public abstract class ShapeSheetType {
	@XmlElements({
		@XmlElement(name = "Text", type = TextType.class),
		@XmlElement(name = "ForeignData", type = ForeignDataType.class),
		@XmlElement(name = "Cell", type = CellType.class),
		@XmlElement(name = "Section", type = SectionType.class)
	})
	protected List<Object> textOrData1OrData2;
	@XmlAttribute(name = "LineStyle")
	protected Long lineStyle;
	@XmlAttribute(name = "FillStyle")
	protected Long fillStyle;
	@XmlAttribute(name = "TextStyle")
	protected Long textStyle;

	public List<Object> getTextOrData1OrData2() {
		if (textOrData1OrData2 == null) { textOrData1OrData2 = new ArrayList<Object>(); }
		return textOrData1OrData2;
	}
	public Long getLineStyle() { return lineStyle; }
	public Long getFillStyle() { return fillStyle; }
	public Long getTextStyle() { return textStyle; }
}

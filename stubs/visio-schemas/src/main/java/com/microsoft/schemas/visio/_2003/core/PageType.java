// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

public class PageType {
	@XmlElements({
		// The Name, NameU and Background page attributes are not mapped here and have no getters.
		@XmlElement(name = "PageSheet", type = PageSheetType.class),
		@XmlElement(name = "Shapes", type = ShapesType.class),
		@XmlElement(name = "Connects", type = ConnectsType.class)
	})
	protected List<Object> pageSheetOrShapesOrConnects;
	@XmlAttribute(name = "ID")
	protected BigInteger id;
	@XmlAttribute(name = "BackPage")
	protected BigInteger backPage;

	public List<Object> getPageSheetOrShapesOrConnects() {
		if (pageSheetOrShapesOrConnects == null) { pageSheetOrShapesOrConnects = new ArrayList<Object>(); }
		return pageSheetOrShapesOrConnects;
	}
	public BigInteger getID() { return id; }
	public BigInteger getBackPage() { return backPage; }
}

// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

public class PrintPropsType {
	@XmlElements({
		// Maps only PrintPageOrientation; page margins and other PrintProps cells are ignored.
		@XmlElement(name = "PrintPageOrientation", type = PrintPageOrientationType.class)
	})
	protected List<Object> pageLeftMarginOrPageRightMarginOrPageTopMargin;

	public List<Object> getPageLeftMarginOrPageRightMarginOrPageTopMargin() {
		if (pageLeftMarginOrPageRightMarginOrPageTopMargin == null) { pageLeftMarginOrPageRightMarginOrPageTopMargin = new ArrayList<Object>(); }
		return pageLeftMarginOrPageRightMarginOrPageTopMargin;
	}
}

// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

/** The page's sheet: its PageProps and PrintProps sections and its Layer rows. */
public class PageSheetType {
	@XmlElements({
		@XmlElement(name = "PageProps", type = PagePropsType.class),
		@XmlElement(name = "PrintProps", type = PrintPropsType.class),
		@XmlElement(name = "Layer", type = LayerType.class)
	})
	protected List<Object> pagePropsOrPrintPropsOrLayer;

	public List<Object> getPagePropsOrPrintPropsOrLayer() {
		if (pagePropsOrPrintPropsOrLayer == null) { pagePropsOrPrintPropsOrLayer = new ArrayList<Object>(); }
		return pagePropsOrPrintPropsOrLayer;
	}
}

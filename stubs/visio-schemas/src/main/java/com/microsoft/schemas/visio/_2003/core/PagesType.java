// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class PagesType {
	@XmlElement(name = "Page")
	protected List<PageType> page;

	public List<PageType> getPage() {
		if (page == null) { page = new ArrayList<PageType>(); }
		return page;
	}
}

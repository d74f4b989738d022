// Stands in for the class generated from the public Visio 2013 (.vsdx) package schema; written from this project's calls.
package com.microsoft.schemas.visio._2013.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlMixed;

/** Mixed text: Strings between JAXBElements of CpType, PpType and FldType. */
public class TextType {
	@XmlElementRefs({
		@XmlElementRef(name = "cp", namespace = "http://schemas.microsoft.com/office/visio/2012/main", type = JAXBElement.class, required = false),
		@XmlElementRef(name = "pp", namespace = "http://schemas.microsoft.com/office/visio/2012/main", type = JAXBElement.class, required = false),
		@XmlElementRef(name = "fld", namespace = "http://schemas.microsoft.com/office/visio/2012/main", type = JAXBElement.class, required = false)
	})
	@XmlMixed
	protected List<Serializable> content;

	public List<Serializable> getContent() {
		if (content == null) { content = new ArrayList<Serializable>(); }
		return content;
	}
}

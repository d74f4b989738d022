// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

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
		@XmlElementRef(name = "cp", namespace = "http://schemas.microsoft.com/visio/2003/core", type = JAXBElement.class, required = false),
		@XmlElementRef(name = "pp", namespace = "http://schemas.microsoft.com/visio/2003/core", type = JAXBElement.class, required = false),
		@XmlElementRef(name = "fld", namespace = "http://schemas.microsoft.com/visio/2003/core", type = JAXBElement.class, required = false)
	})
	@XmlMixed
	protected List<Serializable> content;

	public List<Serializable> getContent() {
		if (content == null) { content = new ArrayList<Serializable>(); }
		return content;
	}
}

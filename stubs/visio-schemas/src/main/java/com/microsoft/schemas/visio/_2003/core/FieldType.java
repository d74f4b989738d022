// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlMixed;

public class FieldType extends IndexedRowType {
	/**
	 * Only Value is mapped; Format and the other Field cells are ignored when unmarshalling.
	 */
	@XmlElement(name = "Value")
	protected FieldType.Value value;

	public FieldType.Value getValue() { return value; }

	/** The field's Value cell, read as mixed text. */
	public static class Value {
		@XmlMixed
		protected List<Serializable> content;

		public List<Serializable> getContent() {
			if (content == null) { content = new ArrayList<Serializable>(); }
			return content;
		}
	}
}

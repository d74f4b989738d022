// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class ColorsType {
	@XmlElement(name = "ColorEntry")
	protected List<ColorEntryType> colorEntry;

	public List<ColorEntryType> getColorEntry() {
		if (colorEntry == null) { colorEntry = new ArrayList<ColorEntryType>(); }
		return colorEntry;
	}
}

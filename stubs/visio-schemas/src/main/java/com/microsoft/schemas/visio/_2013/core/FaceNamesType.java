// Stands in for the class generated from the public Visio 2013 (.vsdx) package schema; written from this project's calls.
package com.microsoft.schemas.visio._2013.core;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class FaceNamesType {
	@XmlElement(name = "FaceName")
	protected List<FaceNameType> faceName;

	public List<FaceNameType> getFaceName() {
		if (faceName == null) { faceName = new ArrayList<FaceNameType>(); }
		return faceName;
	}
}

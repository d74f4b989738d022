// Stands in for the class generated from the public Visio 2013 (.vsdx) package schema; written from this project's calls.
package com.microsoft.schemas.visio._2013.core;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/** The masters part (visio/masters/masters.xml). */
public class MastersType {
	@XmlElement(name = "Master")
	protected List<MasterType> master;

	public List<MasterType> getMaster() {
		if (master == null) { master = new ArrayList<MasterType>(); }
		return master;
	}
}

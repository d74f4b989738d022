// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class MastersType {
	@XmlElement(name = "Master")
	protected List<MasterType> master;

	public List<MasterType> getMaster() {
		if (master == null) { master = new ArrayList<MasterType>(); }
		return master;
	}
}

// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

public class ActType {
	@XmlElements({
		@XmlElement(name = "Menu", type = MenuType.class),
		@XmlElement(name = "Checked", type = CheckedType.class)
	})
	protected List<Object> menuOrActionOrChecked;

	public List<Object> getMenuOrActionOrChecked() {
		if (menuOrActionOrChecked == null) { menuOrActionOrChecked = new ArrayList<Object>(); }
		return menuOrActionOrChecked;
	}
}

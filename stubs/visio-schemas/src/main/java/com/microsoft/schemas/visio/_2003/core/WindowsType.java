// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class WindowsType {
	@XmlElement(name = "Window")
	protected List<WindowType> window;

	public List<WindowType> getWindow() {
		if (window == null) { window = new ArrayList<WindowType>(); }
		return window;
	}
}

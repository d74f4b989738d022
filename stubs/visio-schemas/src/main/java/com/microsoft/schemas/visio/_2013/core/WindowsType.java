// Stands in for the class generated from the public Visio 2013 (.vsdx) package schema; written from this project's calls.
package com.microsoft.schemas.visio._2013.core;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/** The windows part (visio/windows.xml). */
public class WindowsType {
	@XmlElement(name = "Window")
	protected List<WindowType> window;

	public List<WindowType> getWindow() {
		if (window == null) { window = new ArrayList<WindowType>(); }
		return window;
	}
}

// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

public class GroupType {
	/**
	 * Maps only DisplayMode; SelectMode, IsDropTarget and other Group cells are ignored.
	 */
	@XmlElements({
		@XmlElement(name = "DisplayMode", type = DisplayModeType.class)
	})
	protected List<Object> selectModeOrDisplayModeOrIsDropTarget;

	public List<Object> getSelectModeOrDisplayModeOrIsDropTarget() {
		if (selectModeOrDisplayModeOrIsDropTarget == null) { selectModeOrDisplayModeOrIsDropTarget = new ArrayList<Object>(); }
		return selectModeOrDisplayModeOrIsDropTarget;
	}
}

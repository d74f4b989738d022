// Stands in for the class generated from the public DrawingML (ECMA-376) schema; written from this project's calls.
package org.openxmlformats.schemas.drawingml._2006.main;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class CTGradientStopList {
	@XmlElement(name = "gs")
	protected List<CTGradientStop> gs;

	public List<CTGradientStop> getGs() {
		if (gs == null) { gs = new ArrayList<CTGradientStop>(); }
		return gs;
	}
}

// Stands in for the class generated from the public DrawingML (ECMA-376) schema; written from this project's calls.
package org.openxmlformats.schemas.drawingml._2006.main;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

/** A list of fills (fillStyleLst and bgFillStyleLst); every kind of fill keeps its place in the list. */
public class CTFillStyleList {
	@XmlElements({
		@XmlElement(name = "noFill", type = CTNoFillProperties.class),
		@XmlElement(name = "solidFill", type = CTSolidColorFillProperties.class),
		@XmlElement(name = "gradFill", type = CTGradientFillProperties.class),
		@XmlElement(name = "blipFill", type = CTBlipFillProperties.class),
		@XmlElement(name = "pattFill", type = CTPatternFillProperties.class),
		@XmlElement(name = "grpFill", type = CTGroupFillProperties.class)
	})
	protected List<Object> egFillProperties;

	public List<Object> getEGFillProperties() {
		if (egFillProperties == null) { egFillProperties = new ArrayList<Object>(); }
		return egFillProperties;
	}
}

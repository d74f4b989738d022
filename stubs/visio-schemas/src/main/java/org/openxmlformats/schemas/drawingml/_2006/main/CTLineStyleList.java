// Stands in for the class generated from the public DrawingML (ECMA-376) schema; written from this project's calls.
package org.openxmlformats.schemas.drawingml._2006.main;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class CTLineStyleList {
	@XmlElement(name = "ln")
	protected List<CTLineProperties> ln;

	public List<CTLineProperties> getLn() {
		if (ln == null) { ln = new ArrayList<CTLineProperties>(); }
		return ln;
	}
}

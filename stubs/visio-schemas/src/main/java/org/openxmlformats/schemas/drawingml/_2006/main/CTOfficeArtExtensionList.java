// Stands in for the class generated from the public DrawingML (ECMA-376) schema; written from this project's calls.
package org.openxmlformats.schemas.drawingml._2006.main;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class CTOfficeArtExtensionList {
	@XmlElement(name = "ext")
	protected List<CTOfficeArtExtension> ext;

	public List<CTOfficeArtExtension> getExt() {
		if (ext == null) { ext = new ArrayList<CTOfficeArtExtension>(); }
		return ext;
	}
}

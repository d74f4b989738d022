// Stands in for the class generated from the public DrawingML (ECMA-376) schema; written from this project's calls.
package org.openxmlformats.schemas.drawingml._2006.main;

import javax.xml.bind.annotation.XmlElement;

/** A format scheme (fmtScheme, or a connector scheme read from an extension). */
public class CTStyleMatrix {
	/**
	 * The schema's effectStyleLst and the name attribute are not mapped in this stub.
	 */
	@XmlElement(name = "fillStyleLst")
	protected CTFillStyleList fillStyleLst;
	@XmlElement(name = "lnStyleLst")
	protected CTLineStyleList lnStyleLst;
	@XmlElement(name = "bgFillStyleLst")
	protected CTFillStyleList bgFillStyleLst;

	public CTFillStyleList getFillStyleLst() { return fillStyleLst; }
	public CTLineStyleList getLnStyleLst() { return lnStyleLst; }
	public CTFillStyleList getBgFillStyleLst() { return bgFillStyleLst; }
}

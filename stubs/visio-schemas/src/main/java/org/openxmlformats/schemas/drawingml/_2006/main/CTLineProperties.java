// Stands in for the class generated from the public DrawingML (ECMA-376) schema; written from this project's calls.
package org.openxmlformats.schemas.drawingml._2006.main;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * The join (round, bevel, miter), headEnd, tailEnd and extLst children and the algn attribute are
 * not mapped in this stub, unlike the schema's line properties.
 */
public class CTLineProperties {
	@XmlElement(name = "noFill")
	protected CTNoFillProperties noFill;
	@XmlElement(name = "solidFill")
	protected CTSolidColorFillProperties solidFill;
	@XmlElement(name = "gradFill")
	protected CTGradientFillProperties gradFill;
	@XmlElement(name = "pattFill")
	protected CTPatternFillProperties pattFill;
	@XmlElement(name = "prstDash")
	protected CTPresetLineDashProperties prstDash;
	@XmlElement(name = "custDash")
	protected CTDashStopList custDash;
	@XmlAttribute(name = "w")
	protected Integer w;
	@XmlAttribute(name = "cap")
	protected STLineCap cap;
	@XmlAttribute(name = "cmpd")
	protected STCompoundLine cmpd;

	public CTNoFillProperties getNoFill() { return noFill; }
	public CTSolidColorFillProperties getSolidFill() { return solidFill; }
	public CTGradientFillProperties getGradFill() { return gradFill; }
	public CTPatternFillProperties getPattFill() { return pattFill; }
	public CTPresetLineDashProperties getPrstDash() { return prstDash; }
	public CTDashStopList getCustDash() { return custDash; }
	public Integer getW() { return w; }
	public STLineCap getCap() { return cap; }
	public STCompoundLine getCmpd() { return cmpd; }
}

// Stands in for the class generated from the public DrawingML (ECMA-376) schema; written from this project's calls.
package org.openxmlformats.schemas.drawingml._2006.main;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.adapters.HexBinaryAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public class CTSRgbColor {
	/**
	 * Only tint, shade, satMod and lumMod are mapped; the schema's colour transform group also has
	 * elements such as alpha, lumOff and hueMod, which never appear in this list.
	 */
	@XmlElementRefs({
		@XmlElementRef(name = "tint", namespace = "http://schemas.openxmlformats.org/drawingml/2006/main", type = JAXBElement.class, required = false),
		@XmlElementRef(name = "shade", namespace = "http://schemas.openxmlformats.org/drawingml/2006/main", type = JAXBElement.class, required = false),
		@XmlElementRef(name = "satMod", namespace = "http://schemas.openxmlformats.org/drawingml/2006/main", type = JAXBElement.class, required = false),
		@XmlElementRef(name = "lumMod", namespace = "http://schemas.openxmlformats.org/drawingml/2006/main", type = JAXBElement.class, required = false)
	})
	protected List<JAXBElement<?>> egColorTransform;
	@XmlAttribute(name = "val")
	@XmlJavaTypeAdapter(HexBinaryAdapter.class)
	protected byte[] val;

	public List<JAXBElement<?>> getEGColorTransform() {
		if (egColorTransform == null) { egColorTransform = new ArrayList<JAXBElement<?>>(); }
		return egColorTransform;
	}
	public byte[] getVal() { return val; }
	public void setVal(byte[] value) { val = value; }
}

// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class LayerMemType {
	@XmlElement(name = "LayerMember")
	protected List<CellType> layerMember;
	@XmlAttribute(name = "Del")
	protected BigInteger del;

	public List<CellType> getLayerMember() {
		if (layerMember == null) { layerMember = new ArrayList<CellType>(); }
		return layerMember;
	}
	public BigInteger getDel() { return del; }
}

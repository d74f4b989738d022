// Stands in for the class generated from the public Visio 2013 (.vsdx) package schema; written from this project's calls.
package com.microsoft.schemas.visio._2013.core;

import javax.xml.bind.annotation.XmlAttribute;

public class ConnectType {
	@XmlAttribute(name = "FromSheet")
	protected long fromSheet;
	@XmlAttribute(name = "FromCell")
	protected String fromCell;
	@XmlAttribute(name = "FromPart")
	protected Integer fromPart;
	@XmlAttribute(name = "ToSheet")
	protected long toSheet;
	@XmlAttribute(name = "ToCell")
	protected String toCell;
	@XmlAttribute(name = "ToPart")
	protected Integer toPart;

	public long getFromSheet() { return fromSheet; }
	public String getFromCell() { return fromCell; }
	public Integer getFromPart() { return fromPart; }
	public long getToSheet() { return toSheet; }
	public String getToCell() { return toCell; }
	public Integer getToPart() { return toPart; }
}

// Stands in for the class generated from the public Visio 2013 (.vsdx) package schema; written from this project's calls.
package com.microsoft.schemas.visio._2013.core;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class ConnectsType {
	@XmlElement(name = "Connect")
	protected List<ConnectType> connect;

	public List<ConnectType> getConnect() {
		if (connect == null) { connect = new ArrayList<ConnectType>(); }
		return connect;
	}
}

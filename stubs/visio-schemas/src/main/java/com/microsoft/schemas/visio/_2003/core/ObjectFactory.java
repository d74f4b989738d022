// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
package com.microsoft.schemas.visio._2003.core;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Only the cp, pp and fld declarations scoped to Text are kept here; the generated factory also
 * has a no-argument create method for every schema type.
 */
@XmlRegistry
public class ObjectFactory {

	private static final String NS = "http://schemas.microsoft.com/visio/2003/core";

	@XmlElementDecl(namespace = NS, name = "cp", scope = TextType.class)
	public JAXBElement<CpType> createTextCp(CpType value) {
		return new JAXBElement<CpType>(new QName(NS, "cp"), CpType.class, TextType.class, value);
	}

	@XmlElementDecl(namespace = NS, name = "pp", scope = TextType.class)
	public JAXBElement<PpType> createTextPp(PpType value) {
		return new JAXBElement<PpType>(new QName(NS, "pp"), PpType.class, TextType.class, value);
	}

	@XmlElementDecl(namespace = NS, name = "fld", scope = TextType.class)
	public JAXBElement<FldType> createTextFld(FldType value) {
		return new JAXBElement<FldType>(new QName(NS, "fld"), FldType.class, TextType.class, value);
	}
}

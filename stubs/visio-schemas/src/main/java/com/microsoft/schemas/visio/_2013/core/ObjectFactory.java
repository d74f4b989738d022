// Stands in for the class generated from the public Visio 2013 (.vsdx) package schema; written from this project's calls.
package com.microsoft.schemas.visio._2013.core;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Only the element factories this project calls are present here. The public generated
 * ObjectFactory also has a no-argument create method for each generated type, which this stub
 * lacks.
 */
@XmlRegistry
public class ObjectFactory {

	private static final String NS = "http://schemas.microsoft.com/office/visio/2012/main";

	@XmlElementDecl(namespace = NS, name = "VisioDocument")
	public JAXBElement<VisioDocumentType> createVisioDocument(VisioDocumentType value) {
		return new JAXBElement<VisioDocumentType>(new QName(NS, "VisioDocument"), VisioDocumentType.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "Pages")
	public JAXBElement<PagesType> createPages(PagesType value) {
		return new JAXBElement<PagesType>(new QName(NS, "Pages"), PagesType.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "PageContents")
	public JAXBElement<PageContentsType> createPageContents(PageContentsType value) {
		return new JAXBElement<PageContentsType>(new QName(NS, "PageContents"), PageContentsType.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "Masters")
	public JAXBElement<MastersType> createMasters(MastersType value) {
		return new JAXBElement<MastersType>(new QName(NS, "Masters"), MastersType.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "MasterContents")
	public JAXBElement<MasterContentsType> createMasterContents(MasterContentsType value) {
		return new JAXBElement<MasterContentsType>(new QName(NS, "MasterContents"), MasterContentsType.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "Windows")
	public JAXBElement<WindowsType> createWindows(WindowsType value) {
		return new JAXBElement<WindowsType>(new QName(NS, "Windows"), WindowsType.class, null, value);
	}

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

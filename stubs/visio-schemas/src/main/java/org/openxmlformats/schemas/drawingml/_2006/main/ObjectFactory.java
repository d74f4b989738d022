// Stands in for the class generated from the public DrawingML (ECMA-376) schema; written from this project's calls.
package org.openxmlformats.schemas.drawingml._2006.main;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Declares only the theme element and four colour transforms, with none of the no-argument create
 * methods a schema-generated factory has.
 */
@XmlRegistry
public class ObjectFactory {

	private static final String NS = "http://schemas.openxmlformats.org/drawingml/2006/main";

	@XmlElementDecl(namespace = NS, name = "theme")
	public JAXBElement<CTOfficeStyleSheet> createTheme(CTOfficeStyleSheet value) {
		return new JAXBElement<CTOfficeStyleSheet>(new QName(NS, "theme"), CTOfficeStyleSheet.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "tint")
	public JAXBElement<CTPositiveFixedPercentage> createTint(CTPositiveFixedPercentage value) {
		return new JAXBElement<CTPositiveFixedPercentage>(new QName(NS, "tint"), CTPositiveFixedPercentage.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "shade")
	public JAXBElement<CTPositiveFixedPercentage> createShade(CTPositiveFixedPercentage value) {
		return new JAXBElement<CTPositiveFixedPercentage>(new QName(NS, "shade"), CTPositiveFixedPercentage.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "satMod")
	public JAXBElement<CTPercentage> createSatMod(CTPercentage value) {
		return new JAXBElement<CTPercentage>(new QName(NS, "satMod"), CTPercentage.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "lumMod")
	public JAXBElement<CTPercentage> createLumMod(CTPercentage value) {
		return new JAXBElement<CTPercentage>(new QName(NS, "lumMod"), CTPercentage.class, null, value);
	}
}

package com.solmeno.transform.jaxb;

import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

/**
 * Reads XML into a JAXB type, whether or not the type is declared as a root element. An optional
 * class loader is used to find the JAXB implementation.
 */
public class JaxbXmlMarshaller<T> {

	private final ClassLoader classLoader;
	private final Class<T> type;
	private JAXBContext context;

	public JaxbXmlMarshaller(Class<T> type) {
		this(null, type);
	}

	public JaxbXmlMarshaller(ClassLoader classLoader, Class<T> type) {
		this.classLoader = classLoader;
		this.type = type;
	}

	public T unmarshal(InputStream stream) throws JAXBException {
		XMLInputFactory factory = XMLInputFactory.newFactory();
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		try {
			JAXBElement<T> element = getContext().createUnmarshaller().unmarshal(factory.createXMLStreamReader(stream), type);
			return element.getValue();
		}
		catch (XMLStreamException e) {
			throw new JAXBException(e);
		}
	}

	private synchronized JAXBContext getContext() throws JAXBException {
		if(context == null) {
			Thread thread = Thread.currentThread();
			ClassLoader previous = thread.getContextClassLoader();
			if(classLoader != null) {
				thread.setContextClassLoader(classLoader);
			}
			try {
				context = JAXBContext.newInstance(type);
			}
			finally {
				thread.setContextClassLoader(previous);
			}
		}
		return context;
	}
}

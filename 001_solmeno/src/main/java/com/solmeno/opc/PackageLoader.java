/*
 * Maps OPC content types to unmarshallers, then opens a package and turns each part with a
 * registered type into an object. register and registerJaxb must be called before load, because
 * load looks up each part's content type in the map at that time. Parts with no entry are logged
 * at debug level and skipped. Each loaded object is added to PackageContents under its part URI,
 * together with the registered key class and the part's relationships. Format and I/O failures
 * while opening or reading are rethrown wrapped in RuntimeException.
 */
package com.solmeno.opc;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The PackageLoader is responsible for loading the contents of an OPC Package.   
 */
public class PackageLoader {
  
  private static final Logger logger = LoggerFactory.getLogger(PackageLoader.class);

  /**
   * Keyed by the exact content-type string, so registering the same type again replaces the
   * earlier entry.
   */
  private final HashMap<String, ContentTypeValues> contentTypeToValuesMap = new HashMap<String,ContentTypeValues>(); 
  
  
  /**
   * The JAXB context is built here, once per registration, so a JAXBException from a bad
   * ObjectFactory class surfaces at registration rather than during load.
   */
  public <T> void registerJaxb(String contentType, Class<T> keyClass, Class objectFactoryClass) throws JAXBException {
    register(contentType, keyClass, new JAXBUnmarshaller<T>(keyClass, objectFactoryClass));
  }
  
  public <T> void register(String contentType, Class<T> keyClass, Unmarshaller<T> unmarshaller) {
    contentTypeToValuesMap.put(contentType, new ContentTypeValues<T>(keyClass, unmarshaller));
  }
    
  public PackageContents load(InputStream packageInputStream){
    try {
      OPCPackage opcPackage = OPCPackage.open(packageInputStream);
      PackageContents contents = new PackageContents();
      List<PackagePart> parts = opcPackage.getParts();
      for (PackagePart part: parts) {
        String contentType = part.getContentType();
        if (contentTypeToValuesMap.containsKey(contentType)){
          @SuppressWarnings("unchecked")
          ContentTypeValues values = contentTypeToValuesMap.get(part.getContentType());
          @SuppressWarnings("unchecked")
          Unmarshaller unmarshaller = values.unmarshaller;
          // The unmarshaller is used as a raw type, so its result is only an Object. The key class
          // stored beside it is what tells PackageContents the object's type.
          Object element = unmarshaller.unmarshal(part.getInputStream());
          contents.addObject(part.getPartName().getURI(), element, values.keyClass, part.getRelationships());
        } else {
          logger.debug("PackageContents.load() could not load content type: " + contentType);
        }
      }
      return contents;
    } catch (InvalidFormatException e) {
      throw new RuntimeException(e);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Holds the unmarshaller and the key class registered for a content type.
   */
  static private class ContentTypeValues<T>{
    final Class<T> keyClass;
    final Unmarshaller<T> unmarshaller;
    ContentTypeValues(Class<T> keyClass, Unmarshaller<T> unmarshaller) {
      this.keyClass = keyClass;
      this.unmarshaller = unmarshaller;
    }
  }
  
  /**
   * Unmarshals a part's stream through StAX and returns the value wrapped in the JAXBElement
   * produced for the root element.
   */
  private static class JAXBUnmarshaller<T> implements Unmarshaller<T> {

    private final javax.xml.bind.Unmarshaller jaxbUnmarshaller;
    /**
     * Each unmarshaller has its own StAX factory. The constructor switches DTD support off on it
     * before any stream is read.
     */
    private final XMLInputFactory factory = XMLInputFactory.newFactory();

    public JAXBUnmarshaller(Class<T> keyClass, Class objectFactoryClass) throws JAXBException {
      jaxbUnmarshaller = JAXBContext.newInstance(objectFactoryClass).createUnmarshaller();
      factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
    }

    @Override
    public T unmarshal(InputStream inputStream) {
      try {
        @SuppressWarnings("unchecked")
        JAXBElement<T> element = (JAXBElement<T>)jaxbUnmarshaller.unmarshal(factory.createXMLStreamReader(inputStream));
        return element.getValue();
      } catch (JAXBException | XMLStreamException e) {
        throw new RuntimeException(e);
      }
    }
    
  }


}

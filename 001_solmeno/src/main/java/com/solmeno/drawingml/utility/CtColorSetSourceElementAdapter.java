/*
 * Reads one color choice from a DOM element and exposes it through the color-set source interface.
 * Only the sRGB variant is built: the first direct child with local name srgbClr is found, its hex
 * val attribute is parsed into three bytes, and a new color object is returned. Every other
 * accessor throws NotImplementedException.
 */
package com.solmeno.drawingml.utility;

import com.solmeno.core.exceptions.NotImplementedException;

import org.openxmlformats.schemas.drawingml._2006.main.CTHslColor;
import org.openxmlformats.schemas.drawingml._2006.main.CTPresetColor;
import org.openxmlformats.schemas.drawingml._2006.main.CTSRgbColor;
import org.openxmlformats.schemas.drawingml._2006.main.CTScRgbColor;
import org.openxmlformats.schemas.drawingml._2006.main.CTSchemeColor;
import org.openxmlformats.schemas.drawingml._2006.main.CTSystemColor;
import org.w3c.dom.Element;

public class CtColorSetSourceElementAdapter implements CtColorSetSource {
  
  private final Element rootElement;
  
  public CtColorSetSourceElementAdapter(Element rootElement) {
    this.rootElement = rootElement;
  }
  
  public CTScRgbColor getScrgbColor() {
    throw new NotImplementedException();
  }

  public CTSRgbColor getSrgbColor() {
    // Takes the first direct child element whose local name is srgbClr, whatever its namespace
    // prefix.
    Element colorElement = findColorElement("srgbClr");
    String val = colorElement.getAttribute("val");
    // The value must be exactly six hex digits, two each for red, green and blue; any other length
    // raises IllegalStateException.
    if (val.length() != 6){
      throw new IllegalStateException();
    }
    byte[] bytes = new byte[3];
    // Each pair of digits becomes one byte. For example, "FF8000" gives 0xFF, 0x80, 0x00. The cast
    // stores 0xFF as -1 but keeps the same bit pattern.
    for (int c = 0; c < val.length(); c+=2) {
      int byteValue = Integer.parseInt(val.substring(c,c+2), 16);
      bytes[c/2] = (byte)byteValue;
    }
    CTSRgbColor color = new CTSRgbColor();
    color.setVal(bytes);
    return color;
  }

  public CTHslColor getHslColor() {
    throw new NotImplementedException();
  }

  public CTSystemColor getSystemColor() {
    throw new NotImplementedException();
  }

  public CTSchemeColor getSchemeColor() {
    throw new NotImplementedException();
  }

  public CTPresetColor getPresetColor() {
    throw new NotImplementedException();
  }

  
  /**
   * Only direct children are searched. Text and comment nodes are skipped by the instanceof check,
   * and null is returned when no element matches.
   */
  private Element findColorElement(String localName) {
    int childCount = rootElement.getChildNodes().getLength();
    for (int childIndex = 0; childIndex < childCount; childIndex++) {
      if (rootElement.getChildNodes().item(childIndex) instanceof Element) {
        Element child = (Element)rootElement.getChildNodes().item(childIndex);
        if (localName.equals(child.getLocalName())) {
          return child;
        }
      }
    }
    return null;
  }

}

/*
 * Lets code read the six DrawingML colour choices in the same way, whichever JAXB element carries
 * them, by checking which getter returns non-null.
 */
package com.solmeno.drawingml.utility;

import org.openxmlformats.schemas.drawingml._2006.main.CTHslColor;
import org.openxmlformats.schemas.drawingml._2006.main.CTPresetColor;
import org.openxmlformats.schemas.drawingml._2006.main.CTSRgbColor;
import org.openxmlformats.schemas.drawingml._2006.main.CTScRgbColor;
import org.openxmlformats.schemas.drawingml._2006.main.CTSchemeColor;
import org.openxmlformats.schemas.drawingml._2006.main.CTSystemColor;

/**
 * One view of a DrawingML colour choice, whatever element holds it. At most one getter returns a
 * colour; the others return null.
 */
public interface CtColorSetSource {

  /**
   * scRGB is the linear-light RGB choice, distinct from the sRGB one below.
   */
  CTScRgbColor getScrgbColor();

  CTSRgbColor getSrgbColor();

  CTHslColor getHslColor();

  CTSystemColor getSystemColor();

  CTSchemeColor getSchemeColor();

  CTPresetColor getPresetColor();
}

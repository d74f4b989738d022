// Stands in for the class generated from the public DrawingML (ECMA-376) schema; written from this project's calls.
package org.openxmlformats.schemas.drawingml._2006.main;

/**
 * Empty in this stub; the schema's prstClr has a val attribute and colour transforms.
 */
public class CTPresetColor {
}

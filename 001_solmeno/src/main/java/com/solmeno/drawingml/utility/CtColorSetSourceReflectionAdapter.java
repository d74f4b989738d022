/*
 * Answers each colour getter by looking up the same-named public no-argument method on the wrapped
 * object at call time and invoking it. One class thus serves every colour-bearing JAXB type
 * without a shared interface.
 */
package com.solmeno.drawingml.utility;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.openxmlformats.schemas.drawingml._2006.main.CTHslColor;
import org.openxmlformats.schemas.drawingml._2006.main.CTPresetColor;
import org.openxmlformats.schemas.drawingml._2006.main.CTSRgbColor;
import org.openxmlformats.schemas.drawingml._2006.main.CTScRgbColor;
import org.openxmlformats.schemas.drawingml._2006.main.CTSchemeColor;
import org.openxmlformats.schemas.drawingml._2006.main.CTSystemColor;

/**
 * Exposes any JAXB object holding a colour choice (CTColor, CTSolidColorFillProperties,
 * CTGradientStop and the like) through CtColorSetSource, calling its getSrgbClr, getSchemeClr and
 * sibling getters by reflection. A getter the class lacks reads as null.
 */
public class CtColorSetSourceReflectionAdapter implements CtColorSetSource {

  /**
   * Not checked for null; a null object fails at the first getter call.
   */
  private final Object jaxbObject;

  public CtColorSetSourceReflectionAdapter(Object jaxbObject) {
    this.jaxbObject = jaxbObject;
  }

  public CTScRgbColor getScrgbColor() {
    return invoke("getScrgbClr", CTScRgbColor.class);
  }

  public CTSRgbColor getSrgbColor() {
    return invoke("getSrgbClr", CTSRgbColor.class);
  }

  public CTHslColor getHslColor() {
    return invoke("getHslClr", CTHslColor.class);
  }

  public CTSystemColor getSystemColor() {
    return invoke("getSysClr", CTSystemColor.class);
  }

  public CTSchemeColor getSchemeColor() {
    return invoke("getSchemeClr", CTSchemeColor.class);
  }

  public CTPresetColor getPresetColor() {
    return invoke("getPrstClr", CTPresetColor.class);
  }

  /**
   * getMethod finds public methods only, inherited ones included, and the lookup is repeated on
   * every call.
   */
  private <T> T invoke(String getterName, Class<T> resultClass) {
    Method getter;
    try {
      getter = jaxbObject.getClass().getMethod(getterName);
    } catch (NoSuchMethodException e) {
      return null;
    }
    try {
      // A getter returning another type throws ClassCastException, while a getter returning null
      // passes its null through.
      return resultClass.cast(getter.invoke(jaxbObject));
    } catch (IllegalAccessException e) {
      // Checked reflection failures become unchecked. For an exception thrown inside the getter,
      // its own cause is wrapped, not the reflection wrapper.
      throw new IllegalStateException(e);
    } catch (InvocationTargetException e) {
      throw new IllegalStateException(e.getCause());
    }
  }
}

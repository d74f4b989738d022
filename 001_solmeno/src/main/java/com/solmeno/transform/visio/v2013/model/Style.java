/*
 * Gives one style sheet's properties; its three style ids let line, fill and text properties be
 * inherited separately.
 */
package com.solmeno.transform.visio.v2013.model;

/**
 * A style sheet of the document: its properties and the ids of the styles it inherits line, fill
 * and text from (-1 for none).
 */
public interface Style {

    public int getId();

    public PropertyBag getPropertyBag();

    public int getLineStyleId();

    public int getFillStyleId();

    public int getTextStyleId();
}

/*
 * Describes one kind of cell so that evaluation can find it by name, run its evaluator and fall
 * back to its default.
 */
package com.solmeno.transform.visio.v2013.model;

import com.solmeno.core.types.Variant;
import com.solmeno.transform.visio.v2013.property.evaluation.PropertyEvaluator;

/**
 * A kind of cell: its name in the sheet, its default value and how its text is evaluated (the
 * evaluator may be null, leaving the default).
 */
public interface PropertyType {

    public String getName();

    public Variant getDefaultValue();

    public PropertyEvaluator getEvaluator();
}

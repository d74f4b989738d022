/*
 * Lists the character-level text properties (case, color, font, letter spacing, size, style) as
 * enum constants, each with the name that getName and toString return, a default Variant and an
 * evaluator that does not read the theme. Callers resolve a value by calling evaluate on a
 * constant with a property context and a property-chain tree node. That call hands the tree node,
 * the context and the constant itself to PropertyEvaluationUtils.evaluate. That code can then read
 * the constant's name, default and evaluator through the PropertyType getters.
 */
package com.solmeno.transform.visio.v2013.property.types;

import com.solmeno.core.color.RgbaColor;
import com.solmeno.core.tree.TreeNode;
import com.solmeno.core.types.Variant;
import com.solmeno.transform.visio.v2013.model.PropertyType;
import com.solmeno.transform.visio.v2013.property.PropertyChain;
import com.solmeno.transform.visio.v2013.property.PropertyContext;
import com.solmeno.transform.visio.v2013.property.evaluation.PropertyEvaluationUtils;
import com.solmeno.transform.visio.v2013.property.evaluation.PropertyEvaluator;
import com.solmeno.transform.visio.v2013.property.evaluation.evaluators.ColorPropertyEvaluator;
import com.solmeno.transform.visio.v2013.property.evaluation.evaluators.DoublePropertyEvaluator;
import com.solmeno.transform.visio.v2013.property.evaluation.evaluators.IntegerPropertyEvaluator;
import com.solmeno.transform.visio.v2013.property.evaluation.evaluators.StringPropertyEvaluator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum TextCharacterPropertyTypes implements PropertyType {

	// The text resources from the VSDX file
	CASE("Case", new Variant(0L), IntegerPropertyEvaluator.NO_THEME),
	/**
	 * The default is black with alpha 1.0, wrapped with Variant.custom because RgbaColor is not a
	 * primitive variant type.
	 */
	COLOR("Color", Variant.custom(new RgbaColor(0.0, 0.0, 0.0, 1.0)), ColorPropertyEvaluator.NO_THEME),
	/**
	 * No font name is assumed, so the default is Variant.NULL rather than an empty string.
	 */
	FONT("Font", Variant.NULL, StringPropertyEvaluator.NO_THEME),
	LETTERSPACE("Letterspace", new Variant(0.0), DoublePropertyEvaluator.NO_THEME),
	SIZE("Size", new Variant(0.0), DoublePropertyEvaluator.NO_THEME),
	STYLE("Style", new Variant(0L), IntegerPropertyEvaluator.NO_THEME);

	private static final Logger logger = LoggerFactory.getLogger(TextCharacterPropertyTypes.class);

	private final String name;
	private final Variant defaultValue;
	private final PropertyEvaluator evaluator;

	private TextCharacterPropertyTypes(final String name, final Variant defaultValue,
			final PropertyEvaluator evaluator)
	{
		this.defaultValue = defaultValue;
		this.evaluator = evaluator;
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Variant getDefaultValue() {
		return defaultValue;
	}

	@Override
	public PropertyEvaluator getEvaluator() {
		return evaluator;
	}

	/**
	 * Unlike the text color and text style types, this takes the property-chain tree node
	 * explicitly, so a caller can evaluate against a chosen node rather than just the context.
	 */
	public Variant evaluate(final PropertyContext context,
			final TreeNode<PropertyChain> treeNode)
	{
		return PropertyEvaluationUtils.evaluate(treeNode, context, this);
	}

	@Override
	public String toString() {
		return name;
	}
}

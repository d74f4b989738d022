/*
 * Names the two cells of a Paragraph row, with their defaults and integer evaluators. evaluate
 * passes the row's tree node, the context and the constant to PropertyEvaluationUtils, which does
 * the lookup. The getters serve the PropertyType interface, and toString returns the cell name
 * instead of the constant name.
 */
package com.solmeno.transform.visio.v2013.property.types;

import com.solmeno.core.tree.TreeNode;
import com.solmeno.core.types.Variant;
import com.solmeno.transform.visio.v2013.model.PropertyType;
import com.solmeno.transform.visio.v2013.property.PropertyChain;
import com.solmeno.transform.visio.v2013.property.PropertyContext;
import com.solmeno.transform.visio.v2013.property.evaluation.PropertyEvaluationUtils;
import com.solmeno.transform.visio.v2013.property.evaluation.PropertyEvaluator;
import com.solmeno.transform.visio.v2013.property.evaluation.evaluators.IntegerPropertyEvaluator;

/**
 * The cells of one row of a Paragraph section. HorzAlign runs 0 (left) to 4 (forced justify) and
 * defaults to 1 (centred); any non-zero Bullet is a bullet.
 */
public enum TextParagraphPropertyTypes implements PropertyType {

	HORIZONTAL_ALIGNMENT("HorzAlign", new Variant(1L), IntegerPropertyEvaluator.NO_THEME),
	/**
	 * With the default of 0, a row that has no Bullet cell is not a bullet.
	 */
	BULLET("Bullet", new Variant(0L), IntegerPropertyEvaluator.NO_THEME);

	private final String name;
	private final Variant defaultValue;
	private final PropertyEvaluator evaluator;

	private TextParagraphPropertyTypes(final String name, final Variant defaultValue, final PropertyEvaluator evaluator)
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
	 * Evaluates the cell of this name in the given paragraph row.
	 */
	public Variant evaluate(final PropertyContext context,
			final TreeNode<PropertyChain> treeNode)
	{
		// The enum passes itself, so the utility can read its name, default and evaluator.
		return PropertyEvaluationUtils.evaluate(treeNode, context, this);
	}

	@Override
	public String toString() {
		return name;
	}
}

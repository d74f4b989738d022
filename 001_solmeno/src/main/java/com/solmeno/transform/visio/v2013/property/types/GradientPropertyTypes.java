/*
 * Names the three cells of a FillGradient stop row, and gives each the value read when the cell is
 * absent and the evaluator that reads it. The getters expose these through PropertyType. evaluate
 * passes the row's tree node, the context and the constant itself to PropertyEvaluationUtils,
 * which does the lookup and the evaluation.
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

/**
 * The cells of one row (stop) of a FillGradient section. A row without a position reads -1, which
 * leaves it out of the gradient.
 */
public enum GradientPropertyTypes implements PropertyType {

	GRADIENT_STOP_POSITION("GradientStopPosition", new Variant(-1d), DoublePropertyEvaluator.NO_THEME),
	/**
	 * An absent colour reads as black, with the fourth (alpha) RgbaColor component at 1.0.
	 */
	GRADIENT_STOP_COLOR("GradientStopColor", Variant.custom(new RgbaColor(0.0, 0.0, 0.0, 1.0)), ColorPropertyEvaluator.NO_THEME),
	GRADIENT_STOP_COLOR_TRANSPARENCY("GradientStopColorTrans", new Variant(0d), DoublePropertyEvaluator.NO_THEME);

	private final String name;
	private final Variant defaultValue;
	private final PropertyEvaluator evaluator;

	private GradientPropertyTypes(final String name, final Variant defaultValue, final PropertyEvaluator evaluator)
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
	 * Evaluates the cell of this name in the given gradient stop row.
	 */
	public Variant evaluate(final PropertyContext context,
			final TreeNode<PropertyChain> treeNode)
	{
		// Passing this lets the utility reach the cell name, default and evaluator through the
		// getters above.
		return PropertyEvaluationUtils.evaluate(treeNode, context, this);
	}

	@Override
	public String toString() {
		return name;
	}
}

/*
 * One constant per cell a Geometry row kind can hold, each carrying the XML cell name, a default
 * and the evaluator that parses it. Callers pass a section or row node to evaluate, which uses the
 * shared node lookup. The lookup goes by cell name alone, so the row kind in a constant's name
 * only chooses the default and the evaluator, never which node is read.
 */
package com.solmeno.transform.visio.v2013.property.types;

import com.solmeno.core.tree.TreeNode;
import com.solmeno.core.types.Variant;
import com.solmeno.transform.visio.v2013.model.PropertyType;
import com.solmeno.transform.visio.v2013.property.PropertyChain;
import com.solmeno.transform.visio.v2013.property.PropertyContext;
import com.solmeno.transform.visio.v2013.property.evaluation.PropertyEvaluationUtils;
import com.solmeno.transform.visio.v2013.property.evaluation.PropertyEvaluator;
import com.solmeno.transform.visio.v2013.property.evaluation.evaluators.BooleanPropertyEvaluator;
import com.solmeno.transform.visio.v2013.property.evaluation.evaluators.DoublePropertyEvaluator;
import com.solmeno.transform.visio.v2013.property.evaluation.evaluators.IntegerPropertyEvaluator;
import com.solmeno.transform.visio.v2013.property.evaluation.evaluators.StringPropertyEvaluator;

/**
 * The cells of Geometry sections: the section's NoFill, NoLine and NoShow flags, and the X, Y and
 * A to E cells of its rows (which cells a row kind uses is in the constant's name). Coordinates
 * are in inches, or fractions of the shape size for the Rel rows; the formula cells of PolylineTo
 * (A) and NURBSTo (E) are read as text.
 */
public enum GeometryPropertyTypes implements PropertyType {

	/**
	 * The three flags default to false and are parsed as booleans.
	 */
	NO_FILL("NoFill", new Variant(false), BooleanPropertyEvaluator.NO_THEME),
	NO_LINE("NoLine", new Variant(false), BooleanPropertyEvaluator.NO_THEME),
	NO_SHOW("NoShow", new Variant(false), BooleanPropertyEvaluator.NO_THEME),
	/**
	 * MOVETO_X and LINETO_X both read the row's X cell with the same default and evaluator, so
	 * they give identical results on any row and can be used in place of each other.
	 */
	MOVETO_X("X", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	MOVETO_Y("Y", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	/**
	 * The Rel constants also read the plain X and Y cells. Evaluation does no scaling, so the
	 * fraction comes back exactly as parsed.
	 */
	REL_MOVETO_X("X", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	REL_MOVETO_Y("Y", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	LINETO_X("X", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	LINETO_Y("Y", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	REL_LINETO_X("X", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	REL_LINETO_Y("Y", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	ARCTO_X("X", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	/**
	 * ARCTO_A and the other A to D cells of these rows are doubles that default to 0.0, like the
	 * coordinates.
	 */
	ARCTO_Y("Y", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	ARCTO_A("A", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	INFINITELINE_X("X", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	INFINITELINE_Y("Y", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	INFINITELINE_A("A", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	INFINITELINE_B("B", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	ELLIPSE_X("X", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	ELLIPSE_Y("Y", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	ELLIPSE_A("A", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	ELLIPSE_B("B", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	ELLIPSE_C("C", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	ELLIPSE_D("D", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	ELLIPTICALARCTO_X("X", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	ELLIPTICALARCTO_Y("Y", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	ELLIPTICALARCTO_A("A", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	ELLIPTICALARCTO_B("B", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	ELLIPTICALARCTO_C("C", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	ELLIPTICALARCTO_D("D", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	REL_ELLIPTICALARCTO_X("X", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	REL_ELLIPTICALARCTO_Y("Y", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	REL_ELLIPTICALARCTO_A("A", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	REL_ELLIPTICALARCTO_B("B", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	REL_ELLIPTICALARCTO_C("C", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	REL_ELLIPTICALARCTO_D("D", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	REL_CUBBEZTO_X("X", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	REL_CUBBEZTO_Y("Y", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	REL_CUBBEZTO_A("A", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	REL_CUBBEZTO_B("B", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	REL_CUBBEZTO_C("C", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	REL_CUBBEZTO_D("D", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	REL_QUADBEZTO_X("X", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	REL_QUADBEZTO_Y("Y", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	REL_QUADBEZTO_A("A", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	REL_QUADBEZTO_B("B", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	SPLINESTART_X("X", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	SPLINESTART_Y("Y", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	SPLINESTART_A("A", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	SPLINESTART_B("B", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	SPLINESTART_C("C", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	/**
	 * SPLINESTART_D is the only cell here read as a whole number: its text is rounded by
	 * IntegerPropertyEvaluator, so "3.6" gives 4, and its default is the long 0.
	 */
	SPLINESTART_D("D", new Variant(0L), IntegerPropertyEvaluator.NO_THEME),
	SPLINEKNOT_X("X", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	SPLINEKNOT_Y("Y", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	SPLINEKNOT_A("A", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	POLYLINETO_X("X", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	POLYLINETO_Y("Y", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	/**
	 * The default is Variant.NULL, so a missing or empty formula cell gives Variant.NULL instead
	 * of 0.
	 */
	POLYLINETO_A("A", Variant.NULL, StringPropertyEvaluator.NO_THEME),
	NURBSTO_X("X", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	NURBSTO_Y("Y", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	NURBSTO_A("A", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	NURBSTO_B("B", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	NURBSTO_C("C", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	NURBSTO_D("D", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
	/**
	 * Like POLYLINETO_A, the NURBS formula in E comes back as raw text for the caller to parse.
	 */
	NURBSTO_E("E", Variant.NULL, StringPropertyEvaluator.NO_THEME);

	/**
	 * Several constants share one name, so the name is not unique; compare the constants
	 * themselves, not getName or toString, to tell them apart.
	 */
	private final String name;
	private final Variant defaultValue;
	private final PropertyEvaluator evaluator;

	private GeometryPropertyTypes(final String name, final Variant defaultValue, final PropertyEvaluator evaluator)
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
	 * Evaluates the cell in a Geometry section: the given node itself when it is the cell (the
	 * section flags), or the row's cell of this name.
	 */
	public Variant evaluate(final PropertyContext context,
			final TreeNode<PropertyChain> treeNode)
	{
		// Hands off to the node form of PropertyEvaluationUtils. Example: ARCTO_A on a node with
		// children X, Y and A reads A; with no A child, or with a null node, it returns 0.0.
		return PropertyEvaluationUtils.evaluate(treeNode, context, this);
	}

	@Override
	public String toString() {
		// Returns the cell name, so MOVETO_X and LINETO_X print the same; name() still tells them
		// apart.
		return name;
	}
}

/*
 * Builds a linear Gradient value for a fill property tree. If the first node of the first child's
 * chain reads "Themed", the gradient comes from the theme's format scheme, selected by the
 * quick-style fill matrix. Otherwise each child of the tree becomes one stop, and the fill angle
 * sets the direction. Stop colors are computed again on every getColor call rather than stored, so
 * the captured context and tree nodes are used whenever the gradient is read. A tree with fewer
 * than two children, or a themed fill that is not a linear gradient, yields defaultValue.
 */
package com.solmeno.transform.visio.v2013.property.evaluation.evaluators;

import com.solmeno.core.color.ColorSource;
import com.solmeno.core.color.RgbaColor;
import com.solmeno.core.tree.TreeNode;
import com.solmeno.core.types.Variant;
import com.solmeno.drawingml.scheme.FormatScheme;
import com.solmeno.drawingml.style.FillStyle;
import com.solmeno.drawingml.style.GradientFillStyle;
import com.solmeno.drawingml.theme.Theme;
import com.solmeno.transform.diagram.Point;
import com.solmeno.transform.diagram.Transform;
import com.solmeno.transform.diagram.Unit;
import com.solmeno.transform.diagram.UnitValue;
import com.solmeno.transform.visio.v2013.property.PropertyChain;
import com.solmeno.transform.visio.v2013.property.PropertyContext;
import com.solmeno.transform.visio.v2013.property.types.FillStylePropertyTypes;
import com.solmeno.transform.visio.v2013.property.types.GradientPropertyTypes;
import com.solmeno.transform.visio.v2013.svg.Gradient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GradientPropertyEvaluator extends ThemePropertyEvaluator {

    /**
     * Holds no state, so one instance is shared.
     */
    public static final GradientPropertyEvaluator INSTANCE = new GradientPropertyEvaluator();

    private static final Logger logger = LoggerFactory.getLogger(GradientPropertyEvaluator.class);

    @Override
    public Variant evaluate(final PropertyContext context, TreeNode<PropertyChain> propertyChainTreeRoot, Variant defaultValue) {
        // The child-count checks guard the nested getChildAt calls. Only the first chain node of
        // the first child is tested for "Themed".
        if (propertyChainTreeRoot.getChildCount() > 0
                && propertyChainTreeRoot.getChildAt(0).getChildCount() > 0
                && "Themed".equals(propertyChainTreeRoot.getChildAt(0).getChildAt(0).getData().getNodes().get(0).getProperty().getValue())) {
            return evaluateThemed(context, propertyChainTreeRoot, defaultValue);
        }

        // A tree with zero or one child falls straight through to defaultValue.
        if (propertyChainTreeRoot.getChildCount() > 1) {
            List<Gradient.Stop> stops = new ArrayList<>(propertyChainTreeRoot.getChildCount());
            for (final TreeNode<PropertyChain> childTreeNode : propertyChainTreeRoot.getChildren()) {
                final double position = GradientPropertyTypes.GRADIENT_STOP_POSITION.evaluate(context, childTreeNode).getDouble();
                // A negative position drops that stop instead of clamping it, so the list can end
                // up with fewer stops than children, or none.
                if (position < 0) {
                    continue;
                }
                stops.add(new Gradient.Stop() {
                    @Override
                    public double getPosition() {
                        return position;
                    }

                    @Override
                    public RgbaColor getColor() {
                        // The stop color is re-evaluated from the child node on each call. Alpha
                        // is one minus transparency: a transparency of 0.25 gives alpha 0.75.
                        RgbaColor color = (RgbaColor) GradientPropertyTypes.GRADIENT_STOP_COLOR.evaluate(context, childTreeNode).getCustomValue();
                        double alpha = 1.0 - GradientPropertyTypes.GRADIENT_STOP_COLOR_TRANSPARENCY.evaluate(context, childTreeNode).getDouble();
                        return new RgbaColor(color.getRed(), color.getGreen(), color.getBlue(), alpha);
                    }
                });
            }
            // The angle is used as radians. Start and end are the images of (0,0) and (1,0) under
            // a transform with zero offset, unit scale and this rotation, so the two points give
            // the gradient's direction in a unit-length frame.
            double fillAngle = FillStylePropertyTypes.FILL_GRADIENT_ANGLE.evaluate(context).getDouble();
            Transform transform = new Transform();
            transform.setUnits(Unit.pixel, Unit.radian, Unit.ratio);
            transform.setPosition(new Point(0, 0, Unit.pixel));
            transform.setScale(new Point(1, 1, Unit.ratio));
            transform.setRotation(new UnitValue(fillAngle, Unit.radian));
            final Point start = transform.transform(new Point(0, 0, Unit.pixel));
            final Point end = transform.transform(new Point(1, 0, Unit.pixel));
            return Variant.custom(new Gradient() {
                @Override
                public int getStopCount() {
                    // Reports the stops that were kept, which can be fewer than the tree's
                    // children.
                    return stops.size();
                }

                @Override
                public Collection<Stop> getStops() {
                    return stops;
                }

                @Override
                public Point getStart() {
                    return start;
                }

                @Override
                public Point getEnd() {
                    return end;
                }
            });
        }

        return defaultValue;
    }

    /**
     * Themed path, reached through evaluateThemed. It picks a fill style from the theme's format
     * scheme according to QuickStyleFillMatrix and converts it into a Gradient only when that
     * style is a linear gradient fill.
     */
    @Override
    protected Variant evaluate(PropertyContext context, TreeNode<PropertyChain> propertyChainTreeRoot, final Theme theme, FormatScheme formatScheme, StyleValueProvider styleValueProvider, Variant defaultValue) {
        FillStyle fillStyle = null;
        final int matrixType = styleValueProvider.getQuickStyleFillMatrix();
        // Matrix 0 bypasses the theme: the FILL_GRADIENT property of style facade 0 is returned as
        // is. Values 1 to 6 pick foreground fill styles 0 to 5, so 3 selects index 2.
        if (matrixType == 0) {
            return FillStylePropertyTypes.FILL_GRADIENT.evaluate(context.getProjectFacade().getStyleFacade(0));
        } else if (matrixType >= 1 && matrixType <= 6) {
            fillStyle = formatScheme.getForegroundFillStyle(matrixType - 1);
        } else if (matrixType >= 100 && matrixType <= 103) {
            // Values 100 to 103 consult the variation style scheme chosen by VariationStyleIndex.
            // For example, 101 reads fill slot 1, and if that slot holds 4 the foreground fill
            // style at index 3 is used.
            int styleIndex = theme.getVariationStyleScheme(styleValueProvider.getVariationStyleIndex()).getFillIndex((matrixType - 100)) - 1;
            fillStyle = formatScheme.getForegroundFillStyle(styleIndex);
        } else {
            // Any other matrix value leaves fillStyle null, so the method ends with defaultValue.
            logger.debug("QuickStyleFillMatrix undocumented value.");
        }

        // Solid or missing fill styles produce no gradient and fall through to defaultValue.
        if (fillStyle instanceof GradientFillStyle) {
            GradientFillStyle gradientFillStyle = (GradientFillStyle)fillStyle;
            int stopCount = gradientFillStyle.getStopCount();
            final List<Gradient.Stop> stops = new ArrayList<Gradient.Stop>(stopCount);
            for (int stopIndex = 0; stopIndex < stopCount; ++stopIndex) {
                final double position = gradientFillStyle.getStopPosition(stopIndex);
                final ColorSource colorSource = gradientFillStyle.getStopColorSource(stopIndex);
                stops.add(new Gradient.Stop() {
                    @Override
                    public double getPosition() {
                        return position;
                    }

                    @Override
                    public RgbaColor getColor() {
                        // The base color is the quick-style fill color resolved against the
                        // theme's color scheme and variation colors. The stop's own color source
                        // is then applied relative to that base. Both are evaluated on every call.
                        RgbaColor baseColor = getQuickStyleColorSource(theme, styleValueProvider.getQuickStyleFillColor(), styleValueProvider.getVariationColorIndex()).getSrgbaColor(theme, null);
                        return colorSource.getSrgbaColor(theme, baseColor);
                    }
                });
            }

            // Only the LINEAR shade style is converted; any other shade style returns
            // defaultValue. The direction uses the same unit-vector transform as the untyped path,
            // with the style's linear shade angle as radians.
            if (gradientFillStyle.getShadeStyle() == GradientFillStyle.ShadeStyle.LINEAR) {
                Transform transform = new Transform();
                transform.setUnits(Unit.pixel, Unit.radian, Unit.ratio);
                transform.setPosition(new Point(0, 0, Unit.pixel));
                transform.setScale(new Point(1, 1, Unit.ratio));
                transform.setRotation(new UnitValue(gradientFillStyle.getLinearShadeAngle(), Unit.radian));
                final Point start = transform.transform(new Point(0, 0, Unit.pixel));
                final Point end = transform.transform(new Point(1, 0, Unit.pixel));
                return Variant.custom(new Gradient() {
                    @Override
                    public int getStopCount() {
                        // Equals stops.size() here, because no stop is skipped on the themed path.
                        return stopCount;
                    }

                    @Override
                    public Collection<Stop> getStops() {
                        return stops;
                    }

                    @Override
                    public Point getStart() {
                        return start;
                    }

                    @Override
                    public Point getEnd() {
                        return end;
                    }
                });
            }
        }

        return defaultValue;
    }

}

/*
 * Builds one SVG group element for a diagram shape. Callers stream path commands, points and
 * values through the appendPath overloads into two parallel buffers, one for the stroke outline
 * and one for the fill. They also set colours, widths, caps, dash arrays, gradients or patterns,
 * then call finalizeShape to turn the buffers into one or two path children of the group. The
 * noShow, noLine and noFill flags are read at append time, so they must be set before the
 * fragments they should affect. Points and boxes passed in add up to a bounding box, which
 * getBoundingBox reports with the group's transform applied.
 */
package com.solmeno.transform.visio.v2013.svg;

import com.solmeno.transform.TransformUtils;
import com.solmeno.transform.diagram.BoundingBox;
import com.solmeno.transform.diagram.Point;
import com.solmeno.transform.diagram.Transform;
import com.solmeno.transform.diagram.Unit;
import com.solmeno.transform.diagram.UnitValue;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SvgShape {
    /**
     * Significant figures used by convertToString(UnitValue): spatial, angle and other units get
     * three, and scalar units get the four of RATIO_SIGFIGS.
     */
    private static final int STANDARD_SIGFIGS = 3;
    private static final int RATIO_SIGFIGS = 4;

    private static final String ELEMENT_PATH = "path";
    private static final String ELEMENT_G = "g";
    private static final String ELEMENT_LINEAR_GRADIENT = "linearGradient";
    private static final String ELEMENT_RADIAL_GRADIENT = "radialGradient";
    private static final String ELEMENT_STOP = "stop";
    private static final String ELEMENT_DEFS = "defs";
    private static final String ELEMENT_PATTERN = "pattern";
    private static final String ELEMENT_RECT = "rect";

    private static final String ATTRIBUTE_FILL_RULE = "fill-rule";
    private static final String ATTRIBUTE_FILL = "fill";
    private static final String ATTRIBUTE_STROKE = "stroke";
    private static final String ATTRIBUTE_STROKE_WIDTH = "stroke-width";
    private static final String ATTRIBUTE_STROKE_DASHARRAY = "stroke-dasharray";
    private static final String ATTRIBUTE_PATH = "d";
    private static final String ATTRIBUTE_CENTER_X = "cx";
    private static final String ATTRIBUTE_CENTER_Y = "cy";
    private static final String ATTRIBUTE_RADIUS = "r";
    private static final String ATTRIBUTE_RADIUS_X = "rx";
    private static final String ATTRIBUTE_RADIUS_Y = "ry";
    private static final String ATTRIBUTE_TRANSFORM = "transform";
    private static final String ATTRIBUTE_VECTOR_EFFECT = "vector-effect";
    private static final String ATTRIBUTE_X = "x";
    private static final String ATTRIBUTE_Y = "y";
    private static final String ATTRIBUTE_VIEW_BOX = "viewBox";
    private static final String ATTRIBUTE_WIDTH = "width";
    private static final String ATTRIBUTE_HEIGHT = "height";
    private static final String ATTRIBUTE_X1 = "x1";
    private static final String ATTRIBUTE_Y1 = "y1";
    private static final String ATTRIBUTE_X2 = "x2";
    private static final String ATTRIBUTE_Y2 = "y2";
    private static final String ATTRIBUTE_OFFSET = "offset";
    private static final String ATTRIBUTE_STOP_COLOR = "stop-color";
    private static final String ATTRIBUTE_STOP_OPACITY = "stop-opacity";
    private static final String ATTRIBUTE_ID = "id";
    private static final String ATTRIBUTE_FILL_OPACITY = "fill-opacity";
    private static final String ATTRIBUTE_STROKE_LINECAP = "stroke-linecap";
    private static final String ATTRIBUTE_STROKE_OPACITY = "stroke-opacity";

    private static final String ATTRIBUTE_PATTERN_UNITS = "patternUnits";

    private static final String VALUE_NON_SCALING_STROKE = "non-scaling-stroke";
    private static final String VALUE_EVEN_ODD = "evenodd";
    private static final String VALUE_NONE = "none";
    private static final String VALUE_USER_SPACE = "userSpaceOnUse";

    /**
     * Each constant's name is written verbatim into the path data as the SVG path command letter.
     */
    public static enum Command {
        M, Z, L, H, V, C, S, Q, T, A;
    }

    /**
     * These three values are compared against transform parts so identity steps are left out of
     * the transform string; ONE is also the base from which each transparency is subtracted to get
     * an SVG opacity.
     */
    private static final Point ORIGIN = new Point(0, 0, Unit.pixel);
    private static final UnitValue ZERO_DEGREES = new UnitValue(0, Unit.degree);
    private static final UnitValue ONE = new UnitValue(1, Unit.ratio);

    private static final Unit DEFAULT_POSITION_UNIT = Unit.pixel;
    private static final Unit DEFAULT_ROTATION_UNIT = Unit.degree;
    private static final Unit DEFAULT_SCALE_UNIT = Unit.ratio;

    /**
     * A colour paired with a transparency; every writer in this class emits ONE minus the
     * transparency as the SVG opacity attribute.
     */
    public static class Color32 {
        private java.awt.Color color;
        private UnitValue transparency;

        public Color32(java.awt.Color color, UnitValue transparency) {
            this.color = color;
            this.transparency = transparency;
        }

        public java.awt.Color getColor() {
            return color;
        }

        public void setColor(java.awt.Color color) {
            this.color = color;
        }

        public UnitValue getTransparency() {
            return transparency;
        }

        public void setTransparency(UnitValue transparency) {
            this.transparency = transparency;
        }
    }

    /**
     * Adds the stop position written as the offset attribute of a gradient stop.
     */
    public static class GradientColor32 extends Color32 {
        private UnitValue offset;

        public GradientColor32(java.awt.Color color, UnitValue transparency, UnitValue offset) {
            super(color, transparency);
            this.offset = offset;
        }

        public UnitValue getOffset() {
            return offset;
        }

        public void setOffset(UnitValue offset) {
            this.offset = offset;
        }
    }

    /**
     * Static, so the counter is shared by every SvgShape and definition ids stay distinct across
     * shapes until resetId is called.
     */
    private static int defId = 0;

    /**
     * Both buffers receive the same fragments unless a flag suppresses one, or appendPath(Command)
     * rewrites a move as a line in the fill; identical buffers let finalizeShape emit a single
     * path.
     */
    private StringBuilder strokePath = null;
    private StringBuilder fillPath = null;
    /**
     * Points collected by grow(Point) since the last finalizeShape; pushControlPoints folds them
     * into boundingBox and then empties the list.
     */
    private List<Point> controlPoints = new ArrayList<Point>();

    private String fillId = null;
    private Color32 fillColor = null;
    private Color32 strokeColor = null;
    private UnitValue strokeWidth = null;
    /**
     * Starts at zero pixels and only ever rises, so it holds the widest stroke width set so far.
     */
    private UnitValue maxWidth = new UnitValue(0, Unit.pixel);
    /**
     * Null means no stroke-linecap attribute is written; whichever of setRoundCaps or setButtCaps
     * ran last decides the value.
     */
    private String cap = null;

    private Element root = null;
    private Element defs = null;

    private Document document;
    private Transform transform;

    /**
     * The pattern flags suppress styling and output in finalizeShape, while noFill, noLine and
     * noShow stop fragments from reaching the buffers at append time.
     */
    private boolean noFillPattern = false;
    private boolean noFill = false;
    private boolean noLinePattern = false;
    private boolean noLine = false;
    private boolean noShow = false;

    private BoundingBox boundingBox = null;

    private String dashArray = null;

    /**
     * Holds the letter of the last command written to the fill buffer, which may be L where the
     * stroke got M.
     */
    private Command lastFillCommand;

    /**
     * pathStart is the first point of the open fill subpath, recorded only while filling and
     * showing; pathEnd is the most recent point appended.
     */
    private Point pathStart = null;
    private Point pathEnd = null;

    public SvgShape(Document document) {
        this(document, null);
    }

    public SvgShape(Document document, Transform transform) {
        this.document = document;
        this.transform = transform;

        // Put the transform on the group so every path added later is placed by it.
        root = this.document.createElement(ELEMENT_G);

        if (this.transform != null) {
            root.setAttribute(ATTRIBUTE_TRANSFORM, convertToString(transform));
            // Both scale parts are rounded through convertToString before the test. For example,
            // scale 0.05,0.05 adds non-scaling-stroke so stroke widths are not shrunk with the
            // geometry, but 0.05,0.5 does not.
            if ((Math.abs(Double.parseDouble(convertToString(transform.getScale().getX()))) < 0.1d)
                    && (Math.abs(Double.parseDouble(convertToString(transform.getScale().getY()))) < 0.1d)) {
                root.setAttribute(ATTRIBUTE_VECTOR_EFFECT, VALUE_NON_SCALING_STROKE);
            }
        }

        strokePath = new StringBuilder();
        fillPath = new StringBuilder();
    }

    public Element getRoot() {
        return root;
    }

    /**
     * Ignored while noShow is set, so hidden geometry does not widen the bounding box.
     */
    public void grow(Point point) {
        if (!noShow) {
            controlPoints.add(point);
        }
    }

    /**
     * The first box is used to build a box this shape owns, and later boxes grow it in place.
     * noShow does not gate this overload.
     */
    public void grow(BoundingBox boundingBox) {
        if (this.boundingBox == null) {
            this.boundingBox = new BoundingBox(boundingBox);
        } else {
            this.boundingBox.grow(boundingBox);
        }
    }

    public void setDashArray(String dashArray) {
        this.dashArray = dashArray;
    }

    /**
     * Draws the ellipse as four quarter arcs, because an SVG arc whose end equals its start is not
     * drawn. Example: center 10,10 and radius 4,2 give p1 14,10 and p3 6,10; clockwise puts p2 at
     * 10,12 and p4 at 10,8 with sweep flag 1, and counterclockwise swaps them with sweep flag 0.
     */
    public SvgShape drawEllipse(Point center, Point radius, boolean clockwise) {
        Point bound1 = center.add(radius);
        Point bound2 = center.subtract(radius);

        Point p1 = new Point(bound1);
        p1.setY(center.getY());

        Point p3 = new Point(bound2);
        p3.setY(center.getY());

        String arcDirection;
        Point p2;
        Point p4;

        if (clockwise) {
            arcDirection = "0 0 1 ";
            p2 = new Point(bound1);
            p4 = new Point(bound2);
        } else {
            arcDirection = "0 0 0 ";
            p2 = new Point(bound2);
            p4 = new Point(bound1);
        }

        p2.setX(center.getX());
        p4.setX(center.getX());

        // Each arc writes the radii, then x-axis rotation 0, large-arc flag 0 and the sweep flag,
        // then the arc's end point.
        appendPath(SvgShape.Command.M).appendPath(p1).appendPath(SvgShape.Command.A).appendPath(radius)
                .appendPath(arcDirection).appendPath(p2).appendPath(SvgShape.Command.A).appendPath(radius)
                .appendPath(arcDirection).appendPath(p3).appendPath(SvgShape.Command.A).appendPath(radius)
                .appendPath(arcDirection).appendPath(p4).appendPath(SvgShape.Command.A).appendPath(radius)
                .appendPath(arcDirection).appendPath(p1);

        // The two opposite corners of the ellipse's box are enough for the bounding box.
        grow(bound1);
        grow(bound2);

        return this;
    }

    /**
     * A move that starts a new subpath while the previous one is still open goes to the fill as a
     * line. For example, "M 0,0 L 5,0 M 10,0 L 10,5" strokes two separate lines, but the fill gets
     * "M 0,0 L 5,0 L 10,0 L 10,5". In that case pathStart keeps the first subpath's start, so a
     * later closure is judged against it.
     */
    public SvgShape appendPath(SvgShape.Command command) {
        String line = command.toString();
        String fill;
        lastFillCommand = command;
        if(command == SvgShape.Command.M ) {
            // A move with no subpath open, or after the path came back to its start point, stays a
            // move in both buffers and clears pathStart for the next point.
            if(pathStart == null || pathStart.equals(pathEnd)) {
                pathStart = null;
            } else {
                lastFillCommand = Command.L;
            } 
        }
        fill = lastFillCommand.toString();
        appendPath(line, fill);
        return this;
    }

    public SvgShape appendPath(Point point) {
        // pathStart is only needed for fill rewriting, so it is not recorded when fill or the
        // whole shape is hidden; pathEnd is updated regardless.
        if(!noFill && !noShow && pathStart == null) {
            pathStart = point;
        }
        pathEnd = point;
        // Points are written as "x,y" plus a trailing space, which separates them from whatever is
        // appended next.
        appendPath(convertToString(point)).appendPath(" ");
        return this;
    }

    public SvgShape appendPath(UnitValue unitValue) {
        appendPath(convertToString(unitValue)).appendPath(" ");
        return this;
    }

    /**
     * The stroke buffer takes line and the fill buffer takes fill. noShow blocks both, while
     * noLine and noFill each block one.
     */
    private SvgShape appendPath(String line, String fill) {
        if (!noShow) {
            if (!noLine) {
                strokePath.append(line);
            }
            if (!noFill) {
                fillPath.append(fill);
            }
        }
        return this;
    }

    /**
     * Raw text such as the arc flags goes to both buffers unchanged.
     */
    public SvgShape appendPath(String string) {
        return appendPath(string, string);
    }

    public SvgShape finalizeShape() {
        // A trailing move in the fill is followed by a zero-length line to the last point, so the
        // path does not end on a bare move.
        if(lastFillCommand == Command.M) {
            appendPath(Command.L);
            appendPath(pathEnd);
        }
        String stroke = strokePath.toString().trim();
        String fill = fillPath.toString().trim();
        // When both buffers match, one path carries both styles. Its path data is only set, and
        // the path only added, if at least one style applied.
        if (stroke.equals(fill) && stroke.length() > 0) {
            Element shape = document.createElement(ELEMENT_PATH);
            // The two style calls are separate statements so the line style is always written even
            // when the fill style already succeeded.
            boolean result = applyFillStyle(shape);
            if (applyLineStyle(shape)) {
                result = true;
            }
            if (result) {
                shape.setAttribute(ATTRIBUTE_PATH, stroke);
                root.appendChild(shape);
            }
        } else {
            // Otherwise the fill is emitted first with stroke none, and the stroke path follows
            // with fill none, so the outline paints on top.
            Element fillShape = document.createElement(ELEMENT_PATH);
            if (fill.length() > 0 && applyFillStyle(fillShape)) {
                fillShape.setAttribute(ATTRIBUTE_STROKE, VALUE_NONE);
                fillShape.setAttribute(ATTRIBUTE_PATH, fillPath.toString().trim());
                root.appendChild(fillShape);
            }

            Element strokeShape = document.createElement(ELEMENT_PATH);
            // Unless noLinePattern is set, applyLineStyle reads strokeColor and strokeWidth, so
            // both must be set before this point whenever there is stroke data.
            if (stroke.length() > 0 && applyLineStyle(strokeShape)) {
                strokeShape.setAttribute(ATTRIBUTE_FILL, VALUE_NONE);
                strokeShape.setAttribute(ATTRIBUTE_PATH, strokePath.toString().trim());
                root.appendChild(strokeShape);
            }
        }
        pushControlPoints();

        return this;
    }

    /**
     * Builds the box from the pending points the first time, and grows it after that. The list is
     * cleared either way, so each point is counted once.
     */
    private void pushControlPoints() {
        if (controlPoints.size() > 0) {
            if (boundingBox == null) {
                boundingBox = new BoundingBox();
                boundingBox.fit(controlPoints);
            } else {
                boundingBox.grow(controlPoints);
            }
        }
        controlPoints.clear();
    }

    /**
     * Returns whether a stroke should be drawn; noLinePattern writes stroke none and reports false
     * so the caller drops the element.
     */
    private boolean applyLineStyle(Element shape) {
        if (noLinePattern) {
            shape.setAttribute(ATTRIBUTE_STROKE, VALUE_NONE);
            return false;
        }

        if (dashArray != null) {
            shape.setAttribute(ATTRIBUTE_STROKE_DASHARRAY, dashArray);
        }

        shape.setAttribute(ATTRIBUTE_STROKE_OPACITY, convertToString(ONE.subtract(strokeColor.transparency)));
        shape.setAttribute(ATTRIBUTE_STROKE, TransformUtils.colorToString(strokeColor.color, "#"));
        shape.setAttribute(ATTRIBUTE_STROKE_WIDTH, convertToString(strokeWidth));

        if (cap != null) {
            shape.setAttribute(ATTRIBUTE_STROKE_LINECAP, cap);
        }

        return true;
    }

    /**
     * A solid fillColor takes priority over a gradient or pattern reference in fillId. The evenodd
     * rule makes inner subpaths, including those joined by rewritten moves, cut holes. With
     * neither set, the method reports false and the fill element is skipped.
     */
    private boolean applyFillStyle(Element shape) {
        if (noFillPattern) {
            shape.setAttribute(ATTRIBUTE_FILL, VALUE_NONE);
            return false;
        }

        if (fillColor != null) {
            shape.setAttribute(ATTRIBUTE_FILL, TransformUtils.colorToString(fillColor.color, "#"));
            shape.setAttribute(ATTRIBUTE_FILL_OPACITY, convertToString(ONE.subtract(fillColor.transparency)));
            shape.setAttribute(ATTRIBUTE_FILL_RULE, VALUE_EVEN_ODD);
            return true;
        } else if (fillId != null) {
            shape.setAttribute(ATTRIBUTE_FILL, fillId);
            shape.setAttribute(ATTRIBUTE_FILL_RULE, VALUE_EVEN_ODD);
            return true;
        } else {
            shape.setAttribute(ATTRIBUTE_FILL, VALUE_NONE);
            return false;
        }
    }

    /**
     * SVG applies the listed steps to a point from right to left: shift by the origin offset,
     * scale, rotate, then move to position. For example, position 100,50 with origin offset -10,-5
     * and no rotation or scale gives "translate(100,50) translate(-10,-5)". An identity transform
     * yields an empty string.
     */
    public static String convertToString(Transform transform) {
        StringBuilder xform = new StringBuilder();

        if (!transform.getPosition().equals(ORIGIN)) {
            xform.append("translate(").append(convertToString(transform.getPosition())).append(") ");
        }
        if (!transform.getRotation().equals(ZERO_DEGREES)) {
            xform.append("rotate(").append(convertToString(transform.getRotation())).append(") ");
        }
        if (!transform.getScale().equals(new Point(ONE, ONE))) {
            xform.append("scale(").append(convertToString(transform.getScale())).append(") ");
        }
        if (!transform.getOriginOffset().equals(ORIGIN)) {
            xform.append("translate(").append(convertToString(transform.getOriginOffset())).append(") ");
        }

        return xform.toString().trim();
    }

    public static String convertToString(Point point) {
        return convertToString(point.getX()) + "," + convertToString(point.getY());
    }

    /**
     * Spatial values are converted to pixels, angles to degrees and scalar values to ratio with
     * four significant figures; any other unit is written as its raw value.
     */
    public static String convertToString(UnitValue unitValue) {
        Unit unit = unitValue.getUnit();

        if (unit.isSpatial()) {
            return TransformUtils.toString(unitValue.getValue(DEFAULT_POSITION_UNIT), STANDARD_SIGFIGS);
        } else if (unit.isAngle()) {
            return TransformUtils.toString(unitValue.getValue(DEFAULT_ROTATION_UNIT), STANDARD_SIGFIGS);
        } else if (unit.isScalar()) {
            return TransformUtils.toString(unitValue.getValue(DEFAULT_SCALE_UNIT), RATIO_SIGFIGS);
        } else {
            return TransformUtils.toString(unitValue.getValue(), STANDARD_SIGFIGS);
        }
    }

    public Color32 getFillColor() {
        return fillColor;
    }

    public void setFillColor(Color32 fillColor) {
        this.fillColor = fillColor;
    }

    public Color32 getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(Color32 strokeColor) {
        this.strokeColor = strokeColor;
    }

    public UnitValue getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * The width must not be null, since compareTo is called on it. maxWidth keeps the widest width
     * even after a narrower one replaces it.
     */
    public void setStrokeWidth(UnitValue strokeWidth) {
        this.strokeWidth = strokeWidth;
        if (this.strokeWidth.compareTo(maxWidth) > 0) {
            maxWidth = this.strokeWidth;
        }
    }

    /**
     * Passing false clears any cap, including one set by setButtCaps.
     */
    public void setRoundCaps(boolean roundCaps) {
        if (roundCaps) {
            cap = "round";
        } else {
            cap = null;
        }
    }

    /**
     * Passing false clears any cap, including one set by setRoundCaps.
     */
    public void setButtCaps(boolean buttCaps) {
        if (buttCaps) {
            cap = "butt";
        } else {
            cap = null;
        }
    }

    public boolean isNoFill() {
        return noFill;
    }

    public void setNoFill(boolean noFill) {
        this.noFill = noFill;
    }

    public boolean isNoLine() {
        return noLine;
    }

    public void setNoLine(boolean noLine) {
        this.noLine = noLine;
    }

    public boolean isNoShow() {
        return noShow;
    }

    public void setNoShow(boolean noShow) {
        this.noShow = noShow;
    }

    public boolean isNoLinePattern() {
        return noLinePattern;
    }

    public void setNoLinePattern(boolean noLinePattern) {
        this.noLinePattern = noLinePattern;
    }

    public boolean isNoFillPattern() {
        return noFillPattern;
    }

    public void setNoFillPattern(boolean noFillPattern) {
        this.noFillPattern = noFillPattern;
    }

    /**
     * Returns a new box on each call, so the stored box stays in local coordinates and repeated
     * calls do not apply the transform twice. It covers only points already pushed by
     * finalizeShape, plus boxes given to grow(BoundingBox), and is null if there are none.
     */
    public BoundingBox getBoundingBox() {
        if (boundingBox != null) {
            BoundingBox boundingBox = new BoundingBox(this.boundingBox);
            if (transform != null) {
                boundingBox.applyTransform(transform);
            }
            return boundingBox;
        } else {
            return null;
        }
    }

    /**
     * Each call adds a new definition and points fillId at it; earlier definitions stay in defs. A
     * solid fillColor still wins in applyFillStyle.
     */
    public void setLinearGradient(Point start, Point end, GradientColor32... gradientColors) {
        Element gradient = document.createElement(ELEMENT_LINEAR_GRADIENT);
        gradient.setAttribute(ATTRIBUTE_X1, convertToString(start.getX()));
        gradient.setAttribute(ATTRIBUTE_Y1, convertToString(start.getY()));
        gradient.setAttribute(ATTRIBUTE_X2, convertToString(end.getX()));
        gradient.setAttribute(ATTRIBUTE_Y2, convertToString(end.getY()));

        for (GradientColor32 gradientColor : gradientColors) {
            gradient.appendChild(createStopColor(gradientColor));
        }

        fillId = appendToDef(gradient);
    }

    /**
     * Like setLinearGradient, this replaces fillId with a reference to a new definition, and the
     * radius goes through the same unit conversion as positions.
     */
    public void setRadialGradient(Point center, UnitValue radius, GradientColor32... gradientColors) {
        Element gradient = document.createElement(ELEMENT_RADIAL_GRADIENT);
        gradient.setAttribute(ATTRIBUTE_CENTER_X, convertToString(center.getX()));
        gradient.setAttribute(ATTRIBUTE_CENTER_Y, convertToString(center.getY()));
        gradient.setAttribute(ATTRIBUTE_RADIUS, convertToString(radius));

        for (GradientColor32 gradientColor : gradientColors) {
            gradient.appendChild(createStopColor(gradientColor));
        }

        fillId = appendToDef(gradient);
    }

    /**
     * The stop opacity is ONE minus the colour's transparency, as with solid fills.
     */
    private Element createStopColor(GradientColor32 gradientColor) {
        Element stopColor = document.createElement(ELEMENT_STOP);
        stopColor.setAttribute(ATTRIBUTE_OFFSET, convertToString(gradientColor.getOffset()));
        stopColor.setAttribute(ATTRIBUTE_STOP_COLOR, TransformUtils.colorToString(gradientColor.getColor(), "#"));
        stopColor
                .setAttribute(ATTRIBUTE_STOP_OPACITY, convertToString(ONE.subtract(gradientColor.getTransparency())));
        return stopColor;
    }

    /**
     * For example, right after resetId the first definition gets id element_0 and the method
     * returns "url(#element_0)", ready for a fill attribute. The defs element is created inside
     * this group on first use.
     */
    private String appendToDef(Element element) {
        String id = "element_" + defId;
        defId++;

        element.setAttribute(ATTRIBUTE_ID, id);

        if (defs == null) {
            defs = document.createElement(ELEMENT_DEFS);
            root.appendChild(defs);
        }
        defs.appendChild(element);

        return "url(#" + id + ")";
    }

    /**
     * The tile is dimensions divided by scale in user space, while the viewBox keeps the unscaled
     * dimensions so the path is drawn in those units. For example, dimensions 8,8 with scale 2,2
     * give a 4 by 4 tile and viewBox "0 -8 8 8".
     */
    public void setPattern(Point dimensions, Point scale, String path, Color32 foreground, Color32 background) {
        Point svgDimensions = dimensions.divide(scale);
        String width = convertToString(dimensions.getX());
        String height = convertToString(dimensions.getY());

        Element pattern = document.createElement(ELEMENT_PATTERN);
        pattern.setAttribute(ATTRIBUTE_X, "0");
        pattern.setAttribute(ATTRIBUTE_Y, "0");
        pattern.setAttribute(ATTRIBUTE_WIDTH, convertToString(svgDimensions.getX()));
        pattern.setAttribute(ATTRIBUTE_HEIGHT, convertToString(svgDimensions.getY()));
        pattern.setAttribute(ATTRIBUTE_VIEW_BOX, "0 -" + height + " " + width + " " + height);
        pattern.setAttribute(ATTRIBUTE_PATTERN_UNITS, VALUE_USER_SPACE);

        Element parent = document.createElement(ELEMENT_G);
        // Flipping y maps content drawn from 0 to height onto minus height to 0, which is the
        // range the viewBox starts at.
        parent.setAttribute(ATTRIBUTE_TRANSFORM, "scale(1, -1)");
        pattern.appendChild(parent);

        // The background rectangle fills the whole tile before the foreground path is drawn over
        // it.
        Element element = document.createElement(ELEMENT_RECT);
        element.setAttribute(ATTRIBUTE_X, "0");
        element.setAttribute(ATTRIBUTE_Y, "0");
        element.setAttribute(ATTRIBUTE_WIDTH, width);
        element.setAttribute(ATTRIBUTE_HEIGHT, height);
        element.setAttribute(ATTRIBUTE_FILL, TransformUtils.colorToString(background.color, "#"));
        element.setAttribute(ATTRIBUTE_FILL_OPACITY, convertToString(ONE.subtract(background.transparency)));
        element.setAttribute(ATTRIBUTE_STROKE, VALUE_NONE);
        parent.appendChild(element);

        element = document.createElement(ELEMENT_PATH);
        element.setAttribute(ATTRIBUTE_PATH, path);
        element.setAttribute(ATTRIBUTE_FILL, TransformUtils.colorToString(foreground.color, "#"));
        element.setAttribute(ATTRIBUTE_FILL_OPACITY, convertToString(ONE.subtract(foreground.transparency)));
        element.setAttribute(ATTRIBUTE_STROKE, VALUE_NONE);
        parent.appendChild(element);

        fillId = appendToDef(pattern);
    }

    public UnitValue getMaxWidth() {
        return maxWidth;
    }

    /**
     * Ids issued after a reset repeat those issued before it, so reset only when earlier output
     * will not share a document with later output.
     */
    public static void resetId() {
        defId = 0;
    }
}

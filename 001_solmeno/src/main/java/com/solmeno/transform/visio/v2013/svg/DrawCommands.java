package com.solmeno.transform.visio.v2013.svg;

import com.solmeno.transform.diagram.BoundingBox;
import com.solmeno.transform.diagram.Point;
import com.solmeno.transform.diagram.Unit;
import com.solmeno.transform.diagram.UnitValue;
import com.solmeno.transform.tools.ShapeUtils;
import com.solmeno.transform.tools.Spline;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for interpreting APXML geometry draw commands and computing the needed output primitives.
 */
public class DrawCommands {

    private static final Logger logger = LoggerFactory.getLogger(DrawCommands.class);
	
    /**
     * The first three types are flags stored in a Path's noLine, noShow and noFill fields, and
     * moveTo goes in its moveTo field. Only the remaining types are ever added to Path.commands.
     */
    private enum CommandType {noLine, noShow, noFill, moveTo, lineTo, arcTo, infiniteLineTo, ellipse, ellipticalArcTo, spline,polylineTo, nurbsTo, cubBezTo, quadBezTo}
    /**
     * Reference zero for the zero-radius test in ellipticalArcTo and for picking the smallest
     * radius in computeRadius.
     */
    private static final UnitValue ZERO_PIXEL = new UnitValue(0,Unit.pixel);
    /**
     * An arc scale or aspect ratio equal to this turns the arc into a plain lineTo.
     */
    private static final UnitValue ZERO_RATIO = new UnitValue(0,Unit.ratio);
    /**
     * Used both to find a chord midpoint and to halve a segment length.
     */
    private static final UnitValue HALF_SCALE = new UnitValue(0.5,Unit.ratio);

    /*
     * DrawCommands can contain lines, arcs, splines and beziers.
     * Every command also contains enable flags for line, fill and show.
     * Path contains a set of commands and flags that are considered part of the same outline ran contiguously.
     * In APXML the concept of path does not exist as an entity, commands are just placed sequentially and
     * implicitly assume that a command starts where the previous one ended, except explicit moveTo
     * commands that break the continuity of the commands.  This class is going to regroup the commands 
     * into distinct paths by splitting as needed.
     */
    private class Path {
        /**
         * A path holds at most one of each flag and one moveTo. Recording a second one of the same
         * kind starts a new path instead of overwriting the first.
         */
        Command noFill = null;
        Command noShow = null;
        Command noLine = null;
        Command moveTo = null;
        List<Command> commands = new ArrayList<Command>();

        /*
         * Utility method.  The path is closed if it has a moveTo with the start at the beginning of the path and 
         * the last command ends at the same point.
         */
        boolean isClosed() {
            // Compares the last command's end with Point.equals, so trimming that end in
            // roundCorners changes the answer. A path without a moveTo is never closed.
            if (moveTo != null && commands.size() > 0)
                return commands.get(commands.size() - 1).getEnd().equals(moveTo.getStart());
            else
                return false;
        }

        Command getFirst() {
            if (commands.size() > 0)
                return commands.get(0);
            else
                return null;
        }

        Command getLast() {
            if (commands.size() > 0)
                return commands.get(commands.size() - 1);
            else
                return null;
        }
    }

    /*
     * Individual drawing command.  Contains the basic commands as explicit line commands.
     * In addition to basic line command, contains curve commands and flags that can be turned
     * on and off as commands.  The flags are only used for interpretation of the output and 
     * to determine if the shape can be treated as a simple line or if it should be processed as a 
     * generically shaped.  (ex. vector arrow object)
     */
    private class Command {

        /**
         * Only the fields used by the command's type are set and the rest stay null. Bezier
         * commands have no points list, only endPoint and control points.
         */
        private CommandType type;
        private List<Point> points;
        private Point center;
        private Point radius;
        private UnitValue xAxisRotation;
        private Spline spline;
        private boolean boolValue;
        private UnitValue lastKnot;
        private Point controlPointA;
        private Point controlPointB;
        private Point endPoint;

        Command(CommandType type){
            this.type=type;
        }

        Command(CommandType type, boolean boolValue){
            this.type=type;
            this.boolValue=boolValue;
        }

        Command(CommandType type, Point start) {
            this.type=type;
            this.points = new ArrayList<Point>();
            this.points.add(start);
        }

        Command(CommandType type, Point start, Point end) {
            this.type=type;
            this.points = new ArrayList<Point>();
            this.points.add(start);
            this.points.add(end);
        }

        /**
         * Null for flag, ellipse and Bezier commands, which have no points list.
         */
        private Point getStart() {
            if (this.points != null && this.points.size() > 0)
                return this.points.get(0);
            else
                return null;
        }

        /**
         * endPoint is checked first so that Bezier commands, which have no points, can still be
         * continued from. Flags and ellipses yield null.
         */
        private Point getEnd() {
            if (this.endPoint != null)
                return this.endPoint;
            else if (this.points != null && this.points.size() > 0)
                return this.points.get(this.points.size() - 1);
            else
                return null;
        }

    }

    /* member variables */
    private List<Path> paths;
    /**
     * The most recent command of any kind, flags included. After noFill, noLine, noShow or ellipse
     * it has no end point.
     */
    private Command current;
    private BoundingBox boundingBox;
    private boolean lineOnlyCommands;
    /**
     * Set only by moveTo and lineTo. Curve commands add to the path without setting it.
     */
    private boolean hasDrawingCommand;

    /**
     * Constructor for class.  On initialization, the group will default to
     * being line only in case no draw commands come in.  As the commands come
     * in parameters are set as to what kind of object to return to the caller.
     * When the commands are complete the class will return the most appropriate
     * output.
     * 
     * @param boundingBox	The bounding box associated with  the draw commands.
     */
    public DrawCommands(BoundingBox boundingBox) {
        this.paths = new ArrayList<Path>();
        this.boundingBox = boundingBox;
        this.lineOnlyCommands = true;
        this.hasDrawingCommand = false;
    }

    /*
     * Convenience method for getting the current path that contains the current command.  If none exists, it will create a new 
     * Path for you.
     */
    private Path getCurrentPath() {
        // The first path is created lazily. Every later path comes only from a repeated flag or
        // moveTo.
        if (this.paths.size() == 0) {
            Path path = new Path();
            this.paths.add(path);
            return path;
        } else
            return this.paths.get(this.paths.size() - 1);
    }

    /*
     * Utility method.
     * Gets the end point of the current command.  This is used by other commands to know 
     * where to start.
     * Copies the point so it can be returned. This is done in order
     * to keep Points immutable to avoid unintended changes.
     */
    private Point getCurrentEndPoint() {
        // The copy lets roundCorner move the previous command's end and the next command's start
        // to different fillet points; a shared Point would take both edits. Requires current to
        // have an end point.
        return new Point(this.current.getEnd());
    }

    // INTERFACE

    /**
     * Parses results and determines if a line only object should be returned
     * or a generic shape object.
     * 
     * @return the result of looking at the calculated results.
     */
    public boolean isLineOnlyCommands() {
        // An empty or flags-only group reports false, even though lineOnlyCommands starts true.
        return this.lineOnlyCommands && this.hasDrawingCommand;
    }

    /**
     * Records the noFill flag on the current path.  If the current path
     * already has a noFill flag, a new path is started for it.  (Does
     * not turn lineOnlyCommands to false when noFill is set, as the purpose
     * of this command is to remove attributes that make it not lineOnly.)
     * 
     * @param noFill The desired state of noFill for the drawing command.
     */
    public void noFill(boolean noFill) {
        // noFill(false) means the shape is filled, which a plain line cannot show. noFill(true)
        // leaves the flag alone.
        if (!noFill)
            this.lineOnlyCommands = false;
        this.current = new Command(CommandType.noFill, noFill);
        // The check runs before the new flag is stored, so the new path receives it and the old
        // path keeps its own.
        if (getCurrentPath().noFill != null) {
            Path path = new Path();
            this.paths.add(path);
        }
        this.getCurrentPath().noFill = this.current;
    }

    /**
     * Records the noLine flag on the current path.  If the current path
     * already has a noLine flag, a new path is started for it.
     * 
     * @param noLine The desired state of noLine for the drawing command.
     */
    public void noLine(boolean noLine) {
        // A hidden line, like noShow(true) below, means the shape is not a plain visible line.
        if (noLine)
            this.lineOnlyCommands = false;
        this.current = new Command(CommandType.noLine, noLine);
        if (getCurrentPath().noLine != null) {
            Path path = new Path();
            this.paths.add(path);
        }
        this.getCurrentPath().noLine = this.current;
    }

    /**
     * Records the noShow flag on the current path.  If the current path
     * already has a noShow flag, a new path is started for it.
     * 
     * @param noShow The desired state of noShow for the drawing command.
     */
    public void noShow(boolean noShow) {
        if (noShow)
            this.lineOnlyCommands = false;
        this.current = new Command(CommandType.noShow, noShow);
        if (getCurrentPath().noShow != null) {
            Path path = new Path();
            this.paths.add(path);
        }
        this.getCurrentPath().noShow = this.current;
    }

    /**
     * Sets the starting location of the draw command.  If the current path
     * already has a starting location, a new path is started.
     * 
     * @param start
     *            the location to start next command.
     */
    public void moveTo(Point start) {
        // moveTo itself sets hasDrawingCommand. The first moveTo therefore keeps line-only status,
        // and every later one clears it, even with no lineTo in between.
        if (hasDrawingCommand)
            this.lineOnlyCommands = false; // moveTo without a drawCommand in between should not artificially break up the lineObject, so only set it to false if there has been a drawCommand.
        this.hasDrawingCommand = true;
        this.current = new Command(CommandType.moveTo, start);
        // A path that so far has only flags takes this moveTo. A path that already has one is
        // closed off.
        if (getCurrentPath().moveTo != null) {
            Path path = new Path();
            this.paths.add(path);
        }
        this.getCurrentPath().moveTo = this.current;
    }

    /**
     * Adds a line from the end of the current command to the given point.
     * 
     * @param end
     *            the location of the new draw point.
     */
    public void lineTo(Point end) {
        this.hasDrawingCommand = true;
        // lineTo leaves lineOnlyCommands unchanged; it is the only drawing command a line-only
        // result may contain.
        this.current = new Command(CommandType.lineTo, this.getCurrentEndPoint(), end);
        this.getCurrentPath().commands.add(this.current);
    }

    /**
     * Arc to point.  Adds an arc from the end of the current command to the given point.  Arc is defined by creating a circle that touches both the drawing command endpoint and the given endpoint.  The perpendicularBisectorScale of 0 describes a straight line while 1 is pushing the arc to the highest point on the circle.
     * 
     * @param end
     *            the location where the arc will end
     * @param perpendicularBisectorScale
     *            defines the scale of the perpendicular bisector to use as the third point to define the circle in which the arc should follow.
     */
    public void arcTo(Point end, UnitValue perpendicularBisectorScale) {
        this.lineOnlyCommands = false;

        Point start = this.getCurrentEndPoint();
        // A zero scale means no bulge, so a lineTo is stored and corner rounding can later apply
        // to it.
        if (perpendicularBisectorScale.equals(ZERO_RATIO)) {
            this.current = new Command(CommandType.lineTo, start, end);
        } else {
            this.current = new Command(CommandType.arcTo, start, end);

            // lerp midPoint from perpBisectScale
            Point point = start.lerp(end, HALF_SCALE);
            Point perpBi = start.perpendicularBisector(end);
            point = point.lerp(perpBi, perpendicularBisectorScale);

            // Circle through start, end and the third point. The radius is stored on both axes,
            // and only its x is passed to handleArcTo.
            Point center = ShapeUtils.getCircleCenter(start, end, point);

            UnitValue radius = center.distance(start);
            this.current.center = center;
            this.current.radius = new Point(radius, radius);

            // Records which side of the chord the third point lies on, passed to the converter as
            // side.
            this.current.boolValue = ShapeUtils.isAbove(start, end, point);
        }

        this.getCurrentPath().commands.add(this.current);
    }

    /**
     * This returns an infinite line from start point to end point.  This is not completely functional as visio does not support rendering the line other than to the edges of the drawing area, and contextually visio will render the line until the extent of the shapes..
     * @param start.
     * @param end.
     * 
     */
    public void infiniteLineTo(Point start, Point end) {
        // Uses the given start rather than the current end point, so it does not join the previous
        // command.
        this.lineOnlyCommands = false;

        this.current = new Command(CommandType.infiniteLineTo, start, end);
        this.getCurrentPath().commands.add(this.current);
    }

    /**
     * Draw ellipse given a 2D parallelogram
     * 
     * @param center
     *              Center of parallelogram.
     * @param onePoint
     *              First point on parallelogram.
     * @param theOtherPoint
     *              Second point on parallelogram.
     */
    public void ellipse(Point center, Point onePoint, Point theOtherPoint) {
        // Points that cannot be valid => return without rendering ellipse.
        Point radius = ShapeUtils.getEllipseRadius(center, onePoint, theOtherPoint);
        // An invalid parallelogram gives a NaN radius. Nothing is recorded, and current,
        // lineOnlyCommands and the path stay unchanged.
        if (Double.isNaN(radius.getX().getValue()) || Double.isNaN(radius.getY().getValue())) {
            logger.debug("Ellipse resolution failed. Omitting command.");
            return;
        }
        
        this.lineOnlyCommands = false;
        // An ellipse has no points, so it cannot be the start of a following drawing command.
        this.current = new Command(CommandType.ellipse);

        this.current.center = center;
        this.current.radius = radius;
        this.current.boolValue = ShapeUtils.isAbove(center, onePoint, theOtherPoint);

        this.getCurrentPath().commands.add(this.current);
    }

    /**
     * Command to draw an elliptical arc  from the current point defined by
     * coordinate x,y to a new point
     * 
     * @param end
     *            end point of arc to draw.
     * @param pointOnArc
     *            force the arc along path of third point.
     * @param xAxisAngle
     *            rotation angle of ellipse's x axis relative to the x axis of
     *            the shape.
     * @param aspectRatio
     *            ratio of the y-axis diameter of the ellipse to the x-axis
     *            diameter.
     */
    public void ellipticalArcTo(Point end, Point pointOnArc, UnitValue xAxisAngle, UnitValue aspectRatio) {
        this.lineOnlyCommands = false;

        Point center;
        Point radius;
        Point start = this.getCurrentEndPoint();

        /* Start and end points are as follows:
         *     P2 > P1 > p0
         *    p3   C     p4
         *   /      \      \
         *  P3       P4     P0
         * 
         */
        if (!aspectRatio.equals(ZERO_RATIO)) {
            // compute center from given aspect ratio
            center = ShapeUtils.getEllipseCenter(start, pointOnArc, end, xAxisAngle, aspectRatio);
            // The radius is measured from start, using the same rotation and aspect ratio that
            // located the center.
            radius = ShapeUtils.getEllipseRadius(center, start, xAxisAngle, aspectRatio);

            if (!center.isValid() || !radius.isValid() 
                 || radius.getX().equals(ZERO_PIXEL)  || radius.getY().equals(ZERO_PIXEL))
                 // sometimes radius is zero so we must throw them away becomes they cannot be rendered
                this.current = new Command(CommandType.lineTo, start, end);
            else {
                // Points are start, pointOnArc and end, so getEnd gives end and toPointList emits
                // pointOnArc and end.
                this.current = new Command(CommandType.ellipticalArcTo, start);
                this.current.points.add(pointOnArc);
                this.current.points.add(end);
                this.current.center = center;
                this.current.radius = radius;
                this.current.xAxisRotation = xAxisAngle;

                this.current.boolValue = ShapeUtils.isAbove(start, end, pointOnArc);
            }
        } else
            this.current = new Command(CommandType.lineTo, start, end);

        this.getCurrentPath().commands.add(this.current);
    }

    /**
     * Command to draw a Cubic Bezier curve.
     * 
     * @param endPoint
     *            End point of Cubic Bezier curve to be drawn.
     * @param controlPointA
     *            First control point of the Cubic Bezier curve.
     * @param controlPointB
     *            Second control point of the Cubic Bezier curve.
     */
    public void cubicBezierTo(Point endPoint, Point controlPointA, Point controlPointB) {
        // A curve is not a plain line. Bezier commands leave hasDrawingCommand unchanged. The
        // converter receives only the control points and end, not a start.
        this.lineOnlyCommands = false;
        this.current = new Command(CommandType.cubBezTo);
        this.current.endPoint = endPoint;
        this.current.controlPointA = controlPointA;
        this.current.controlPointB = controlPointB;

        this.getCurrentPath().commands.add(this.current);
    }

    /**
     * Command to draw a Quadratic Bezier curve.
     * @param endPoint
     *      End point of Quadratic Bezier curve to be drawn.
     * @param controlPoint
     *      Control point of the Quadratic Bezier curve.
     */
    public void quadraticBezierTo(Point endPoint, Point controlPoint) {
        this.lineOnlyCommands = false;
        this.current = new Command(CommandType.quadBezTo);
        this.current.endPoint = endPoint;
        this.current.controlPointA = controlPoint;

        this.getCurrentPath().commands.add(this.current);
    }

    /**
     * Creates new spline to be processed. First two points are added to the
     * spline (previous point and given point). For those two points two knots are
     * added as well The last knot parameter is stored in the spline command, in
     * case no additional points are given afterwards. If additional points are
     * given afterwards in splineKnot, the lastKnot specified as param here will not be used.
     * The previous point via getCurrentEndPoint().
     * 
     * @param controlPoint
     *            control point to add to the spline
     * @param firstKnot First knot
     * @param secondKnot Second knot
     * @param lastKnot The last knot parameter is stored in the spline command, in case no additional points are given afterwards.
     * @param order Order of the Spline
     */
    public void splineStart(Point controlPoint, UnitValue firstKnot, UnitValue secondKnot, UnitValue lastKnot, int order) {
        this.lineOnlyCommands = false;

        Point start = this.getCurrentEndPoint();

        // Only the first two knots go in now. The last knot is appended getOrder()+1 times in
        // convert, after splineKnot has added any further knots.
        Spline spline = new Spline(order);
        spline.addControlPoint(start);
        spline.addControlPoint(controlPoint);
        spline.addKnot(firstKnot);
        spline.addKnot(secondKnot);

        // points mirrors the spline's control points, so getEnd follows the latest control point
        // for the next command.
        this.current = new Command(CommandType.spline, start, controlPoint);
        // UniValues are immutable, so it's fine to just keep the reference
        this.current.lastKnot = lastKnot;
        this.current.spline = spline;

        this.getCurrentPath().commands.add(this.current);
    }

    /**
     * New control point and new knot to current spline.
     * 
     * @param controlPoint to add to spline, along with last knot.
     * @param knot to add to spline.
     */
    public void splineKnot(Point controlPoint, UnitValue knot) {
        // Requires current to be a spline started by splineStart, with no other command recorded
        // since; otherwise spline or points is null.
        this.current.spline.addKnot(knot);
        this.current.spline.addControlPoint(controlPoint);
        this.current.points.add(controlPoint);
    }
    
    /**
     * Creates a polyline command, with the polyline equation obtained via tinkering.
     * @param endPoint - The final endPoint of the polyline command.
     * @param equation - Parses polyline equation with format POLYLINE "<x0Type>, <y0Type>, <x0>, <y0>, <x1>, <y1>, ..., <xn>, <yn>"
     *      where xxType of value should be boolean because it will map to a subtype of AX_CO, AX_CO_STRING or AX_CO_INCORRECT_STRING DATA
     *      type values.
     */
    public void polylineTo(Point endPoint, String equation) {
        this.lineOnlyCommands = false;

        Point controlPoint;
        Point start = this.getCurrentEndPoint();
        this.current = new Command(CommandType.polylineTo, start);

        // The label only scopes the parsing locals. Example: "POLYLINE(0, 1, 0.5, 2)" strips to
        // "0,1,0.5,2", giving xType 0, yType 1 and one point (0.5, 2) whose x is then mapped into
        // the bounding box.
        PARSE_POLYLINE_EQUATION : {
		    // i.e. "POLYLINE "1, -217.979969349816, -282.339879938294, -48204.1584830645, -1109552.97418211""
		    // Remove POLYLINE, whitespace, (, ) returing a "," delimited string
		    String str = equation.replaceAll("(^\\s*POLYLINE\\s*\\()|(\\s*\\)\\s*$)|(\\s+)", "");
		    // the first element is x0Type
		    int xType = Integer.parseInt((str.split(","))[0]);
		    // the second element is y0Type
		    int yType = Integer.parseInt((str.split(","))[1]);
		    //the next 2n elements are xi, yi, iterate to construct control points
		    for (int i = 2; i < str.split(",").length; i += 2) {
		        // Values come in x, y pairs. An odd count throws ArrayIndexOutOfBoundsException
		        // and a non-numeric token throws NumberFormatException; either way current holds a
		        // command that is never added to the path.
		        controlPoint = new Point(Double.parseDouble((str.split(","))[i]), Double.parseDouble((str.split(","))[i + 1]), Unit.inch);
		        convertToAbsolute(controlPoint, xType, yType);
		        
		        this.current.points.add(controlPoint);
		    }
		    // endPoint comes last, so getEnd returns it for the next command.
		    this.current.points.add(endPoint);
        }

        this.getCurrentPath().commands.add(this.current);
    }
    
    /**
     * Adds the control point and knot pairs from the NURBSTo Command equation
     * to the spline.<br>
     * The NURBSTo Equation is of the form:<br>
     * NURBS(lastKnot, order, xType, yType, x1, y1, knot1, weight1, ..., xn, yn, knotn, weightn)<br>
     * Where an xType or yType of 0 means the coordinates are relative to the
     * bounding box, otherwise they are absolute.
     * 
     * @param end
     *            End point of the command.<br>
     * @param firstKnot
     *            First knot in the spline.<br>
     * @param secondToLastKnot
     *            Second to last knot in the spline.<br>
     * @param firstWeight
     *            First weight for a NURBSTo Equation.<br>
     * @param lastWeight
     *            Last weight for a NURBSTo Equation.<br>
     * @param equation
     *            NURBSTo Command to render.<br>
     */
    public void nurbsTo(Point end, UnitValue firstKnot, UnitValue secondToLastKnot, UnitValue firstWeight, UnitValue lastWeight, String equation) {
        this.lineOnlyCommands = false;

        // Control point read from the equation
        Point controlPoint;
        // Start Point
        Point start = this.getCurrentEndPoint();

        // Last knot
        UnitValue lastKnot;

        int order;
        int xType, yType;

        /**
         * 1. Remove NURBS<start>, <end> and whitespace 2. Parse <lastKnot>,
         * <order>, <xType>, <yType>parameters
         */
        // remove garbage characters
        String str = equation.replaceAll("(^\\s*NURBS\\s*\\()|(\\s*\\)\\s*$)|(\\s+)", "");
        // We can split the line at commas "," and get it into standard form
        // where each split token has a well defined spot
        String[] splitEquation = str.split(",");
        // Last knot
        lastKnot = new UnitValue(Double.parseDouble(splitEquation[0]), Unit.ratio);
        // Establish order
        order = Integer.parseInt(splitEquation[1]);
        // Type of x value
        xType = Integer.parseInt(splitEquation[2]);
        // Type of y value
        yType = Integer.parseInt(splitEquation[3]);

        // From index 4 on, each group of four values holds x, y, knot and weight of a middle point
        Spline spline = new Spline(order);
        // Control points are start, the parsed middle points, then end. Knots are firstKnot, one
        // per middle point, secondToLastKnot, then lastKnot repeated. Example: "NURBS(1, 3, 0, 0,
        // 0.5, 0.5, 0.25, 1)" gives lastKnot 1, order 3 and one middle point (0.5, 0.5) with knot
        // 0.25; with getOrder() 3 that is 3 control points and 7 knots.
        spline.addControlPoint(start);
        spline.addKnot(firstKnot);

        int i = 4;
        // Each middle point takes four tokens. An incomplete final group throws
        // ArrayIndexOutOfBoundsException before anything is added to the path.
        while (i < splitEquation.length) {
            // TODO - Unit.inch - Not a valid default unit, update spline
            // constructor to support generics
            controlPoint = new Point(Double.parseDouble(splitEquation[i]), Double.parseDouble(splitEquation[i + 1]), Unit.inch);
            convertToAbsolute(controlPoint, xType, yType);
            spline.addControlPoint(controlPoint);
            spline.addKnot(new UnitValue(Double.parseDouble(splitEquation[i + 2]), Unit.ratio));
            i = i + 4;
        }

        spline.addControlPoint(end);
        spline.addKnot(secondToLastKnot);

        // Repeat the last knot order + 1 times.
        for (int s = 0; s <= spline.getOrder(); s++) {
            spline.addKnot(lastKnot);
        }

        // points holds only start and end, so toPointList treats this curve as one straight
        // segment.
        this.current = new Command(CommandType.nurbsTo, start, end);
        this.current.spline = spline;

        this.getCurrentPath().commands.add(this.current);
    }

    /*
     * Some of the drawing commands extract info from the bounding box.  Modifies the coordinates
     * without regard of the current orientation.  Flags are sent with the command that determine 
     * the state of this adjustment.
     */
    private void convertToAbsolute(Point point, int xType, int yType) {
        //Missing logic for rotation and flipping from BoundingBox.toPoint
        if (xType == 0) {
            //Convert to absolute
            UnitValue value = boundingBox.getMin().getX().lerp(boundingBox.getMax().getX(), point.getX().divide(new UnitValue(1, point.getX().getUnit())));
            // Type 0 reads the coordinate as a fraction of the box: with x from 100 to 300, 0.25
            // becomes 150. Dividing by 1 in the point's own unit makes the fraction unitless. The
            // point is changed in place, and a nonzero type keeps the parsed inch value.
            point.setX(value);
        }
        if (yType == 0) {
            //Convert to absolute
            UnitValue value = boundingBox.getMin().getY().lerp(boundingBox.getMax().getY(), point.getY().divide(new UnitValue(1, point.getY().getUnit())));
            point.setY(value);
        }
    }

    // OUTPUT

    /**
     * Primarily used for when the shape is line only.  Returns the points associated with this as if it was a polyline
     * drawing call.
     * 
     *  @return List of points for each path that signify a polyline.
     */
    public List<Point> toPointList() {
        // All paths are flattened into one list, so path breaks are lost. Requires every path to
        // have a moveTo and every command a points list.
        List<Point> result = new ArrayList<Point>();
        for (Path path : this.paths) {
            result.add(new Point(path.moveTo.getStart())); //results in a copy of the point
            for (Command command : path.commands) {
                // Skips each command's first point, which repeats the previous end point.
                for (Point point : command.points.subList(1,  command.points.size()))
                    result.add(new Point(point));  //results in a copy of the point
            }
        }
        return result;
    }

    /**
     * Rounds corners by trimming up to maxRadius from the line segments and adding an ArcTo command.
     *
     * @param maxRadius
     *            maximum corner radius allowed.
     */
    public void roundCorners(UnitValue maxRadius) {
        // A null, zero or negative maxRadius leaves every path unchanged.
        if (maxRadius == null || maxRadius.compareTo((new UnitValue(0,Unit.pixel))) <= 0)
            return;
            
        for (Path path : this.paths) {
            int size = path.commands.size();
            int i;
            Command prevCommand;

            // Read before any trimming, because trimming the last command's end makes the path
            // test as open afterwards.
            boolean isPathClosed = path.isClosed();
            if (isPathClosed) {
                // if is closed, start on last command and wrap around
                i = 0;
                // A closed path first rounds the corner between its last and first commands. An
                // open path has no corner before its first command.
                prevCommand = path.getLast();
            } else {
                // if not closed, start on second command and don't wrap
                i = 1;
                prevCommand = path.getFirst();
            }

            while (i < size) {
                Command command = path.commands.get(i);
                Command corner = this.roundCorner(prevCommand, command, maxRadius);

                if (corner != null) {
                    // The arc goes before command i, between the two segments it joins.
                    path.commands.add(i, corner);
                    // skip past the inserted corner
                    i++;
                }
                prevCommand = command;
                i++;
                // size must follow the inserted corners
                size = path.commands.size();
            }

            // keep the start of a closed path on the trimmed end of its last command
            if (isPathClosed)
                path.moveTo.getStart().setXY(path.getLast().getEnd());
        }
    }

    /*
     * Arc/Line to Line to arc.
     */
    private Command roundCorner(Command prevCommand, Command command, UnitValue maxRadius) {
        Command corner;
        UnitValue radius = this.computeRadius(prevCommand, command, maxRadius);

        if (radius != null) {
            // A null fillet means none fits, and the corner stays sharp.
            ShapeUtils.Fillet fillet = ShapeUtils.fillet(prevCommand.getStart(), command.getStart(), command.getEnd(), radius);
            if (fillet != null) {
                // Trims both segments in place, which depends on their end and start being
                // separate Point objects.
                prevCommand.getEnd().setXY(fillet.endSegment1);
                command.getStart().setXY(fillet.startSegment2);

                corner = new Command(CommandType.arcTo, fillet.endSegment1, fillet.startSegment2);
                corner.center = fillet.arcCenter;
                corner.radius = new Point(radius, radius);

                /*
                 * is the arcCenter above or below the arc chord? the arcCenter is either above or below the chord...
                 * so we get that direct answer from ShapeUtils.isAbove(), then invert the "above" truth value
                 */
                corner.boolValue = !ShapeUtils.isAbove(fillet.endSegment1, fillet.startSegment2, fillet.arcCenter);
                return corner;
            }
        }

        return null;
    }

    /*
     * Determines the drawn radius as the shortest computations of all three possible values. (the first line, the second line or the maximum allowed.
     */
    private UnitValue computeRadius(Command prevCommand, Command command, UnitValue maxRadius) {
        // Only corners between two lineTo segments are rounded; any other neighbour leaves the
        // corner sharp.
        if (command.type != CommandType.lineTo)
            return null;
        if (prevCommand.type != CommandType.lineTo)
            return null;

        Point start = prevCommand.getStart();
        Point corner = command.getStart();
        Point end = command.getEnd();

        // radius is limited by the previous segment, half of the current segment and the maximum
        UnitValue prevMaxRadius = start.distance(corner);
        UnitValue currentMaxRadius = corner.distance(end).multiply(HALF_SCALE);
        return ZERO_PIXEL.closest(prevMaxRadius, currentMaxRadius, maxRadius);
    }

    /**
     * Given a geometry converter object to interpret the commands, it iterates through the defined commands and calls the converter.
     * 
     * @param converter converts the command into meaningful output that can be dumped into the exported format.
     */
    public void convert(GeomConverter converter) {
        // Flags are sent before their own path's moveTo and commands, so the converter applies
        // them to that path.
        for (Path path : this.paths) {
            if (path.noLine != null)
                converter.handleNoLine(path.noLine.boolValue);
            if (path.noFill != null)
                converter.handleNoFill(path.noFill.boolValue);
            if (path.noShow != null)
                converter.handleNoShow(path.noShow.boolValue);
            if (path.moveTo != null)
                converter.handleMoveTo(path.moveTo.getStart());
            for (Command command : path.commands) {
                switch (command.type) {
                    case lineTo:
                        converter.handleLineTo(command.getStart(), command.getEnd());
                        break;
                    case arcTo:
                        // Only the x of the radius is passed; arcTo stores equal x and y.
                        converter.handleArcTo(command.getStart(), command.getEnd(), command.center, command.radius.getX(), command.boolValue);
                        break;
                    case infiniteLineTo:
                        converter.handleInfiniteLine(command.getStart(), command.getEnd());
                        break;
                    case ellipse:
                        converter.handleEllipse(command.center, command.radius, command.boolValue);
                        break;
                    case ellipticalArcTo:
                        converter.handleEllipticalArcTo(command.getStart(), command.getEnd(), command.center, command.radius, command.xAxisRotation, command.boolValue);
                        break;
                    case spline:
                        // The last knot is appended here rather than in splineStart so that
                        // splineKnot calls land before it. Each convert call appends these knots
                        // again to the stored spline.
                        for (int i = 0; i <= command.spline.getOrder(); i++) {
                            command.spline.addKnot(command.lastKnot);
                        }
                        converter.handleSpline(command.spline);
                        break;
                    case polylineTo:
                        converter.handlePolylineTo(command.points);
                        break;
                    case nurbsTo:
                        converter.handleNURBSTo(command.spline);
                        break;
                    case cubBezTo:
                    	converter.handleCubicBezierCurve(command.controlPointA, command.controlPointB, command.endPoint);
                    	break;
                    case quadBezTo:
                    	converter.handleQuadraticBezierCurve(command.controlPointA, command.endPoint);
                    	break;
                    // Flag and moveTo types never appear in commands.
                    default:
                        break;
                }
            }
        }
    }
}

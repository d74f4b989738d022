package com.solmeno.transform.visio.v2003.shape;

import com.solmeno.transform.diagram.BoundingBox;
import com.solmeno.transform.diagram.Point;
import com.solmeno.transform.diagram.Transform;
import com.solmeno.transform.diagram.UnitValue;
import com.solmeno.transform.tools.Spline;

import java.awt.Color;
import java.util.List;

/**
 * Converts geometry into final format
 *
 * NOTE: the converter can be reused, with the reset() method called in between.
 */
public interface GeomConverter {
	
	/**
	 * Converts resulting geometry to a string, ideally XML.
	 * @return String representation of the drawing geometry.
	 */
	public String convertToString();
	
	/**
	 * @return The mime type to be associated with the converted drawing commands.
	 */
	public String getConverterMimeType();

	/**
	 * Sets the transform to map from the unscaled coordinate system to the final display system (embedded in vdx).
	 * @param transform.
	 */
	public void setCanvasTransform(Transform transform);

	/**
	 * Sets the scale transform to draw the APXML object.
	 * @param scale
	 */
	public void setScale(Point scale);

	/**
	 * Setup the next drawing command to be filled
	 * @param fillType
	 * @param backColor
	 * @param backOpacity
	 */
	public void handleFill(int fillType, Color backColor, UnitValue backOpacity);

    /**
     * Setup the next drawing command to be filled in a linear gradient
     * @param fillType
     * @param foreColor
     * @param forOpacity
     * @param backColor
     * @param backOpacity
     * @param start
     * @param end
     */
	public void handleLinearGradientFill(int fillType, Color foreColor, UnitValue forOpacity, Color backColor,
                                         UnitValue backOpacity, Point start, Point end);

    /**
     * Setup the next drawing command to be filled in a radial gradient
     * @param fillType
     * @param foreColor
     * @param forOpacity
     * @param backColor
     * @param backOpacity
     * @param center
     * @param focus
     */
	public void handleRadialGradientFill(int fillType, Color foreColor, UnitValue forOpacity, Color backColor,
                                         UnitValue backOpacity, Point center, UnitValue focus);
	
	/**
	 * Pattern counterpart of handleFill. It takes a pattern number and separate fore and back
	 * colors, each with its own opacity. Like the other fill setters it configures the drawing
	 * that follows, so it belongs before the handleMoveTo of the path it should affect.
	 * DrawCommands.convert does not call it.
	 */
	public void handlePatternFill(int pattern, Color foreColor, UnitValue forOpacity, Color backColor, UnitValue backOpacity);

	/**
	 * Takes no flag, unlike handleNoFill(boolean), which DrawCommands.convert calls once for each
	 * path that recorded a noFill command.
	 */
	public void handleNoFillPattern();

	/**
	 * Takes no flag, unlike handleNoLine(boolean), which DrawCommands.convert calls once for each
	 * path that recorded a noLine command.
	 */
	public void handleNoLinePattern();
	
	/**
	 * Sets the shape to show as a dashed line on the next drawing command.
	 * @param lineStyle dash type
	 * @param lineColor line color
	 * @param lineWeight line weight
	 * @param lineTransparency line transparency
         * @param roundedEnds rounded line ends
	 */
	public void handleDashedLine(int lineStyle, Color lineColor, UnitValue lineWeight, UnitValue lineTransparency, boolean roundedEnds);

	/**
	 * Sets the shape to show as a solid line on the next drawing command.
	 * @param lineStyle dash type
	 * @param lineColor line color
	 * @param lineWeight line weight
	 * @param lineTransparency line transparency
         * @param roundedEnds rounded line ends
	 */
	public void handleLine(int lineStyle, Color lineColor, UnitValue lineWeight, UnitValue lineTransparency, boolean roundedEnds);

	
	/**
	 * Sets the shape to not be filled on the next drawing command.
	 * @param nofill flag.
	 */
	public void handleNoFill(final boolean nofill);

	/**
	 * Sets the shape to not show lines on the next drawing command.
	 * @param noline flag.
	 */
	public void handleNoLine(final boolean noline);
	
	
	/**
	 * Sets the shape to not show the next drawing command as visible.
	 * @param noshow flag.
	 */
	public void handleNoShow(final boolean noshow);

	/**
	 * Start a new command anywhere in defined coordinate space.  In
	 * Visio the |moveTo point also starts a new shape, so be
	 * careful with ordering operations that the command and fill
	 * attributes properly match up with the intendt drawing command.
	 * @param start
	 */
	public void handleMoveTo(Point start);
	
	/**
	 * Draw a line starting at start and ending at end with
	 * the current configuration of fill and line settings. 
	 * @param start
	 * @param end
	 */
	public void handleLineTo(Point start, Point end);
	
	/**
	 * Draw an arc starting at start and ending at end with
	 * the current configuration of fill and line settings. 
	 * @param start
	 * @param end
	 * @param center
	 * @param radius
	 * @param side
	 */
	public void handleArcTo(Point start, Point end, Point center, UnitValue radius, boolean side);
	
	/**
	 * Draw an infinite line starting from the "start point"  and continuing endlessly.
	 * @param start
	 * @param end
	 */
	public void handleInfiniteLine(Point start, Point end);

	/**
	 * Draw an ellipse
	 * 
	 * @param center
	 *              Center of parallelogram.
	 * @param radius .
	 * @param side .
	 */
	public void handleEllipse(final Point center, final Point radius, final boolean side);
	
	/**
	 * Draw an elliptical arc starting at start and ending at end with the
	 * current configuration of fill and line settings.
	 * 
	 * @param start
	 * @param end
	 * @param center
	 * @param radius
	 * @param xAxisRotation
	 * @param side
	 */
	public void handleEllipticalArcTo(Point start, Point end, Point center, Point radius, UnitValue xAxisRotation, boolean side);

	/**
	 * Rasterize a Spline and append the sequential points to the vertices.
	 * Add line segments in-between vertices to renderer.
	 * Add last vertex as next vertex to render
	 * 
	 * @param spline
	 */
	public void handleSpline(Spline spline);

	/**
	 * Handles Basic Polyline command. Takes all points from the PolylineTo
	 * equation and renders it, adding a line segment between each point
	 * unconditionally.
	 * 
	 * @param points
	 */
	public void handlePolylineTo(List<Point> points);

	/**
	 * Rasterize a NURBS Spline and append the sequential points to the
	 * vertices. Add line segments in-between vertices to renderer. Add last
	 * vertex as next vertex to render. All adaptive logic to render iterative
	 * splines is done in this function. This is based on the derivative values
	 * for the X scale and Y scale they have been kept separate in case they vary
	 * greatly
	 * 
	 * @param spline to render
	 */
	public void handleNURBSTo(Spline spline);
	

	/**	 
	 * Clear out command specifier.
	 */
	public void startDrawCommands();
	
	/**
	 * Finalize last command tha was posted together
	 */
	public void endDrawCommands();


    /**
	 * Implements a separation of a new shape from a larger and often multipoint shape.  Ex.
	 * child shape of a polyline
	 */
	public void pushNewShape(final Transform t);

	/**
	 * Implements a separation of a new shape from a larger and often multipoint shape.  Ex.
	 * child shape of a polyline
	 */
	public void popNewShape();

    /** Finalizes the generated vector shape...
	 */
	public void finalize();

	/**
	 * Provides the total bounding box for the drawn objects.
	 * @return bounding box
	 */
	public BoundingBox getBoundingBox();

	/**
	 * Resets the state of the geometry converter.
	 */
	public void reset();

}

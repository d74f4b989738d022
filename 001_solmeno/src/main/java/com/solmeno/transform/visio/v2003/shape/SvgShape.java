/*
 * Builds one SVG group element from a stream of path commands and style settings. Callers create
 * the shape with a DOM Document and an optional Transform, add commands and points through
 * appendPath or drawEllipse, set fill and stroke style, and then call finalizeShape. That call
 * turns the two accumulated path buffers into one or two path elements under root. Gradients and
 * patterns go into a lazily created defs child, with ids from a counter shared by all instances
 * that resetId restarts. Points gathered while drawing are folded into a bounding box at
 * finalization, and getBoundingBox returns a transformed copy.
 */
package com.solmeno.transform.visio.v2003.shape;

import com.solmeno.transform.TransformUtils;
import com.solmeno.transform.diagram.BoundingBox;
import com.solmeno.transform.diagram.Point;
import com.solmeno.transform.diagram.Transform;
import com.solmeno.transform.diagram.Unit;
import com.solmeno.transform.diagram.UnitValue;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * SvgShape represents a generic vector-based graphic object. It includes utilities to convert
 * its contents to a proper SVG format, and handles basic vector-styling functions such as fill
 * patterns (e.g., none, solid, gradient) and line styles (e.g., weight, pattern, line-ends).
 */
public class SvgShape
{
   /**
    * SVG path data command letters; the enum name returned by toString is the exact text written
    * into the path buffers.
    */
   public static enum Command
   {
      M, Z, L, H, V, C, S, Q, T, A;
   };

   /**
    * These identity values let convertToString(Transform) leave out any translate, rotate or scale
    * step that would have no effect.
    */
   private static final Point ORIGIN = new Point(0, 0, Unit.pixel);
   private static final UnitValue ZERO_DEGREES = new UnitValue(0, Unit.degree);
   private static final UnitValue ONE = new UnitValue(1, Unit.ratio);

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

   private static final Unit DEFAULT_POSITION_UNIT = Unit.pixel;
   private static final Unit DEFAULT_ROTATION_UNIT = Unit.degree;
   private static final Unit DEFAULT_SCALE_UNIT = Unit.ratio;
   /**
    * Ratios such as scale and opacity are formatted with a precision argument of four, while
    * positions and angles use three.
    */
   private static final int STANDARD_SIGFIGS = 3;
   private static final int RATIO_SIGFIGS = 4;

   /**
    * Pairs a color with a transparency; every writer of SVG output turns it into opacity as ONE
    * minus transparency, so a transparency of 0.25 ratio gives an opacity of 0.75.
    */
   public static class Color32
   {
      private Color color;
      private UnitValue transparency;

      public Color32(Color color, UnitValue transparency)
      {
         this.color = color;
         this.transparency = transparency;
      }

      public Color getColor()
      {
         return color;
      }

      public void setColor(Color color)
      {
         this.color = color;
      }

      public UnitValue getTransparency()
      {
         return transparency;
      }

      public void setTransparency(UnitValue transparency)
      {
         this.transparency = transparency;
      }
   }

   /**
    * Adds the stop position that createStopColor writes as the gradient stop offset.
    */
   public static class GradientColor32 extends Color32
   {
      private UnitValue offset;

      public GradientColor32(Color color, UnitValue transparency, UnitValue offset)
      {
         super(color, transparency);
         this.offset = offset;
      }

      public UnitValue getOffset()
      {
         return offset;
      }

      public void setOffset(UnitValue offset)
      {
         this.offset = offset;
      }
   }

   /**
    * Static, so ids keep counting across every SvgShape until resetId is called.
    */
   private static int defId = 0;

   /**
    * Both buffers receive the same text, except that a move may be written to the fill buffer as a
    * line (see appendPath(Command)); noLine and noFill stop text from reaching the matching
    * buffer.
    */
   private StringBuilder strokePath = null;
   private StringBuilder fillPath = null;

   /**
    * Points from grow(Point) wait here until finalizeShape merges them into boundingBox.
    */
   private List<Point> controlPoints = new ArrayList<Point>();
   /**
    * Holds a url(#id) reference set by the gradient and pattern methods; applyFillStyle uses it
    * only when fillColor is null.
    */
   private String fillId = null;
   private Color32 fillColor = null;
   private Color32 strokeColor = null;
   private UnitValue strokeWidth = null;
   /**
    * Holds the largest width ever passed to setStrokeWidth, starting from 0 pixels.
    */
   private UnitValue maxWidth = new UnitValue(0, Unit.pixel);
   private String cap = null;

   private Element root = null;
   private Element defs = null;
   private Document document;
   private Transform transform;
   /**
    * The two pattern flags are read in finalizeShape and suppress styling. The other three are
    * read at append time and stop path text from being collected.
    */
   private boolean noFillPattern = false;
   private boolean noFill = false;
   private boolean noLinePattern = false;
   private boolean noLine = false;
   private boolean noShow = false;

   private BoundingBox boundingBox = null;
   private String dashArray = null;
   /**
    * Mark the first and latest point of the current fill subpath, so appendPath(Command) can tell
    * whether a move leaves that subpath open.
    */
   private Point pathStart = null;
   private Point pathEnd = null;
   private Command lastFillCommand;

   public SvgShape(Document document)
   {
      this(document, null);
   }

   public SvgShape(Document document, Transform transform)
   {
      this.document = document;
      this.transform = transform;

      this.root = this.document.createElement(ELEMENT_G);
      if (this.transform != null)
      {
         this.root.setAttribute(ATTRIBUTE_TRANSFORM, convertToString(transform));
         // The scale is formatted and parsed again so that the rounded values are compared. For
         // example, a scale of 0.05,0.05 sets non-scaling-stroke, which keeps stroke widths from
         // shrinking with the tiny scale; a scale of 0.05,1 does not.
         if (Math.abs(Double.parseDouble(convertToString(transform.getScale().getX()))) < 0.1
               && Math.abs(Double.parseDouble(convertToString(transform.getScale().getY()))) < 0.1)
         {
            this.root.setAttribute(ATTRIBUTE_VECTOR_EFFECT, VALUE_NON_SCALING_STROKE);
         }
      }

      strokePath = new StringBuilder();
      fillPath = new StringBuilder();
   }

   public Element getRoot()
   {
      return this.root;
   }

   /**
    * Ignored while noShow is set, so hidden geometry does not enlarge the bounding box.
    */
   public void grow(Point point)
   {
      if (!noShow)
         controlPoints.add(point);
   }

   /**
    * The first box starts a new BoundingBox from the argument, and later boxes grow it. Unlike
    * grow(Point), this call is not gated by noShow.
    */
   public void grow(BoundingBox boundingBox)
   {
      if (this.boundingBox == null)
         this.boundingBox = new BoundingBox(boundingBox);
      else
         this.boundingBox.grow(boundingBox);
   }

   public void setDashArray(String dashArray)
   {
      this.dashArray = dashArray;
   }

   /**
    * Draws a closed ellipse as four quarter arcs through the extreme points. For center 10,10 and
    * radius 4,2 with clockwise set, it moves to 14,10 and then arcs to 10,12, 6,10, 10,8 and back
    * to 14,10. The flags are x-axis-rotation 0, large-arc 0 and a sweep flag of 1 or 0.
    * Counterclockwise swaps the top and bottom points.
    */
   public SvgShape drawEllipse(Point center, Point radius, boolean clockwise)
   {
      Point bound1 = center.add(radius);
      Point bound2 = center.subtract(radius);
      Point p1 = new Point(bound1);
      p1.setY(center.getY());
      Point p3 = new Point(bound2);
      p3.setY(center.getY());

      String arcDirection;
      Point p2;
      Point p4;

      if (clockwise)
      {
         arcDirection = "0 0 1 ";
         p2 = new Point(bound1);
         p4 = new Point(bound2);
      }
      else
      {
         arcDirection = "0 0 0 ";
         p2 = new Point(bound2);
         p4 = new Point(bound1);
      }

      p2.setX(center.getX());
      p4.setX(center.getX());

      // The radius is written as an "rx,ry" point, so the arc text reads like A4,2 0 0 1 10,12.
      this.appendPath(Command.M).appendPath(p1)
            .appendPath(Command.A).appendPath(radius).appendPath(arcDirection).appendPath(p2)
            .appendPath(Command.A).appendPath(radius).appendPath(arcDirection).appendPath(p3)
            .appendPath(Command.A).appendPath(radius).appendPath(arcDirection).appendPath(p4)
            .appendPath(Command.A).appendPath(radius).appendPath(arcDirection).appendPath(p1);
      // Only the two corner points are recorded, which is enough for the box to cover the whole
      // ellipse.
      this.grow(bound1);
      this.grow(bound2);

      return this;
   }

   /**
    * A move that starts a new subpath while the previous subpath is still open (its end differs
    * from its start) reaches the fill buffer as a line. For example, M0,0 L10,0 M20,20 strokes as
    * written, but fills as M0,0 L10,0 L20,20. pathStart is kept in that case, so the fill goes on
    * as one subpath. After a closed subpath, pathStart is reset and the fill also gets M.
    */
   public SvgShape appendPath(Command command)
   {
      String line = command.toString();
      lastFillCommand = command;
      if (command == Command.M)
      {
         if (pathStart != null && !pathStart.equals(pathEnd))
         {
            lastFillCommand = Command.L;
         }
         else
         {
            pathStart = null;
         }
      }
      String fill = lastFillCommand.toString();
      appendPath(line, fill);
      return this;
   }

   public SvgShape appendPath(Point point)
   {
      // The start is recorded only while fill text is being collected, because only the fill
      // buffer needs the open-subpath check.
      if (!noFill && !noShow && pathStart == null)
      {
         pathStart = point;
      }
      pathEnd = point;

      appendPath(convertToString(point)).appendPath(" ");
      return this;
   }

   /**
    * Writes the formatted value followed by a separating space, the same way points are written.
    */
   public SvgShape appendPath(UnitValue unitValue)
   {
      appendPath(convertToString(unitValue)).appendPath(" ");
      return this;
   }

   /**
    * noShow drops everything; otherwise each buffer is gated by its own flag, so one can stay
    * empty while the other fills.
    */
   private SvgShape appendPath(String line, String fill)
   {
      if (!noShow)
      {
         if (!noLine)
            strokePath.append(line);

         if (!noFill)
            fillPath.append(fill);
      }

      return this;
   }

   /**
    * Sends identical text to both buffers; drawEllipse uses it for the arc flag text.
    */
   public SvgShape appendPath(String string)
   {
      return appendPath(string, string);
   }

   public SvgShape finalizeShape()
   {
      //close path
      if (lastFillCommand == Command.M)
      {
         appendPath(Command.L);
         appendPath(pathEnd);
      }

      String stroke = strokePath.toString().trim();
      String fill = fillPath.toString().trim();
      // When both buffers match and are not empty, one path element carries fill and stroke
      // together. It is kept only if at least one style was applied.
      if (stroke.equals(fill) && stroke.length() > 0)
      {
         Element shape = document.createElement(ELEMENT_PATH);
         boolean result = applyFillStyle(shape);
         // Called as its own statement rather than joined with ||, so stroke attributes are
         // written even when the fill style already succeeded.
         if (applyLineStyle(shape))
            result = true;
         if (result)
         {
            shape.setAttribute(ATTRIBUTE_PATH, stroke);
            root.appendChild(shape);
         }
      }
      else
      {
         Element fillShape = document.createElement(ELEMENT_PATH);
         if (fill.length() > 0 && applyFillStyle(fillShape))
         {
            fillShape.setAttribute(ATTRIBUTE_STROKE, VALUE_NONE);
            fillShape.setAttribute(ATTRIBUTE_PATH, fillPath.toString().trim());
            root.appendChild(fillShape);
         }
         Element strokeShape = document.createElement(ELEMENT_PATH);
         if (stroke.length() > 0 && applyLineStyle(strokeShape))
         {
            strokeShape.setAttribute(ATTRIBUTE_FILL, VALUE_NONE);
            strokeShape.setAttribute(ATTRIBUTE_PATH, strokePath.toString().trim());
            root.appendChild(strokeShape);
         }
      }

      // Runs after the elements are built, so the points recorded during this shape's drawing are
      // included in the box.
      pushControlPoints();
      return this;
   }

   /**
    * The first batch fits a new box to the points, and later batches grow it. The list is cleared
    * in every case, so no point is counted twice.
    */
   private void pushControlPoints()
   {
      if (controlPoints.size() > 0)
      {
         if (boundingBox == null)
         {
            boundingBox = new BoundingBox();
            this.boundingBox.fit(controlPoints);
         }
         else
            this.boundingBox.grow(controlPoints);
      }
      controlPoints.clear();
   }

   /**
    * Returns false only when noLinePattern is set. Otherwise strokeColor and strokeWidth are
    * dereferenced, so both must be set before finalizeShape whenever line styling is not disabled.
    */
   private boolean applyLineStyle(Element shape)
   {
      if (noLinePattern)
      {
         shape.setAttribute(ATTRIBUTE_STROKE, VALUE_NONE);
         return false;
      }
      if (dashArray != null)
         shape.setAttribute(ATTRIBUTE_STROKE_DASHARRAY, dashArray);
      shape.setAttribute(ATTRIBUTE_STROKE_OPACITY, SvgShape.convertToString(ONE.subtract(strokeColor.transparency)));
      shape.setAttribute(ATTRIBUTE_STROKE, TransformUtils.colorToString(strokeColor.color, "#"));
      shape.setAttribute(ATTRIBUTE_STROKE_WIDTH, convertToString(strokeWidth));
      if (cap != null)
         shape.setAttribute(ATTRIBUTE_STROKE_LINECAP, cap);
      return true;
   }

   /**
    * A solid fillColor takes precedence over a gradient or pattern in fillId. The even-odd rule
    * lets overlapping subpaths leave holes. The return value tells finalizeShape whether anything
    * will be painted.
    */
   private boolean applyFillStyle(Element shape)
   {
      if (noFillPattern)
      {
         shape.setAttribute(ATTRIBUTE_FILL, VALUE_NONE);
         return false;
      }
      else if (fillColor != null)
      {
         shape.setAttribute(ATTRIBUTE_FILL, TransformUtils.colorToString(fillColor.color, "#"));
         shape.setAttribute(ATTRIBUTE_FILL_OPACITY, SvgShape.convertToString(ONE.subtract(fillColor.transparency)));
         shape.setAttribute(ATTRIBUTE_FILL_RULE, VALUE_EVEN_ODD);
         return true;
      }
      else if (fillId != null)
      {
         shape.setAttribute(ATTRIBUTE_FILL, fillId);
         shape.setAttribute(ATTRIBUTE_FILL_RULE, VALUE_EVEN_ODD);
         return true;
      }
      else
      {
         //No fill to apply, so don't paint it.
         shape.setAttribute(ATTRIBUTE_FILL, VALUE_NONE);
         return false;
      }
   }

   /**
    * SVG applies the rightmost step first, so coordinates are shifted by the origin offset, then
    * scaled, rotated and translated to the position. A transform with only position 5,5 gives
    * "translate(5,5)", and a full identity transform gives an empty string.
    */
   public static String convertToString(Transform transform)
   {
      StringBuilder xform = new StringBuilder();
      if (!transform.getPosition().equals(ORIGIN))
         xform.append("translate(").append(convertToString(transform.getPosition())).append(") ");
      if (!transform.getRotation().equals(ZERO_DEGREES))
         xform.append("rotate(").append(convertToString(transform.getRotation())).append(") ");
      if (!transform.getScale().equals(new Point(ONE, ONE)))
         xform.append("scale(").append(convertToString(transform.getScale())).append(") ");
      if (!transform.getOriginOffset().equals(ORIGIN))
         xform.append("translate(").append(convertToString(transform.getOriginOffset())).append(") ");
      return xform.toString().trim();
   }

   /**
    * Formats the point as "x,y" with no space, which keeps the space free to separate path tokens.
    */
   public static String convertToString(Point point)
   {
      return convertToString(point.getX()) + "," + convertToString(point.getY());
   }

   /**
    * Lengths are converted to pixels, angles to degrees and scalars to ratio. Any other unit is
    * written as its raw value with three significant digits.
    */
   public static String convertToString(UnitValue unitValue)
   {
      Unit unit = unitValue.getUnit();
      if (unit.isSpatial())
         return TransformUtils.toString(unitValue.getValue(DEFAULT_POSITION_UNIT), STANDARD_SIGFIGS);
      if (unit.isAngle())
         return TransformUtils.toString(unitValue.getValue(DEFAULT_ROTATION_UNIT), STANDARD_SIGFIGS);
      if (unit.isScalar())
         return TransformUtils.toString(unitValue.getValue(DEFAULT_SCALE_UNIT), RATIO_SIGFIGS);
      return TransformUtils.toString(unitValue.getValue(), STANDARD_SIGFIGS);
   }

   public Color32 getFillColor()
   {
      return fillColor;
   }

   public void setFillColor(Color32 fillColor)
   {
      this.fillColor = fillColor;
   }

   public Color32 getStrokeColor()
   {
      return strokeColor;
   }

   public void setStrokeColor(Color32 strokeColor)
   {
      this.strokeColor = strokeColor;
   }

   public UnitValue getStrokeWidth()
   {
      return strokeWidth;
   }

   /**
    * The width must not be null, because compareTo is called on it. maxWidth keeps the largest
    * width seen even if a later call sets a smaller one.
    */
   public void setStrokeWidth(UnitValue strokeWidth)
   {
      this.strokeWidth = strokeWidth;
      if (this.strokeWidth.compareTo(this.maxWidth) > 0)
         this.maxWidth = this.strokeWidth;
   }

   /**
    * Shares the cap field with setButtCaps, so the last call wins. Passing false clears either
    * cap: setRoundCaps(true) followed by setButtCaps(false) leaves no cap.
    */
   public void setRoundCaps(boolean roundCaps)
   {
      if (roundCaps)
         cap = "round";
      else
         cap = null;
   }

   public void setButtCaps(boolean buttCaps)
   {
      if (buttCaps)
         cap = "butt";
      else
         cap = null;
   }

   public boolean isNoFill()
   {
      return noFill;
   }

   /**
    * Takes effect only for path text appended after the call, because the flag is checked while
    * text is buffered.
    */
   public void setNoFill(boolean noFill)
   {
      this.noFill = noFill;
   }

   public boolean isNoLine()
   {
      return noLine;
   }

   /**
    * Like noFill, this gates the stroke buffer at append time, so set it before drawing.
    */
   public void setNoLine(boolean noLine)
   {
      this.noLine = noLine;
   }

   public boolean isNoShow()
   {
      return noShow;
   }

   /**
    * Also stops grow(Point) and the recording of pathStart, but does not affect grow(BoundingBox).
    */
   public void setNoShow(boolean noShow)
   {
      this.noShow = noShow;
   }

   public boolean isNoLinePattern()
   {
      return noLinePattern;
   }

   /**
    * Read only in finalizeShape, so it can be set at any point before that call.
    */
   public void setNoLinePattern(boolean noLinePattern)
   {
      this.noLinePattern = noLinePattern;
   }

   public boolean isNoFillPattern()
   {
      return noFillPattern;
   }

   /**
    * Read only in finalizeShape. It overrides both fillColor and fillId.
    */
   public void setNoFillPattern(boolean noFillPattern)
   {
      this.noFillPattern = noFillPattern;
   }

   /**
    * Applies the transform to a new BoundingBox built from the stored one, leaving the stored
    * local box unchanged. Points drawn since the last finalizeShape are not yet included, and the
    * method returns null if nothing has been grown.
    */
   public BoundingBox getBoundingBox()
   {
      if (boundingBox != null)
      {
         BoundingBox boundingBox = new BoundingBox(this.boundingBox);
         if (transform != null)
            boundingBox.applyTransform(transform);
         return boundingBox;
      }
      return null;
   }

   /**
    * Each stop is added in argument order, and the gradient replaces any earlier fillId. The
    * earlier element stays in defs. No gradientUnits attribute is set, so SVG's default
    * bounding-box units apply to x1..y2.
    */
   public void setLinearGradient(Point start, Point end, GradientColor32... gradientColors)
   {
      Element gradient = document.createElement(ELEMENT_LINEAR_GRADIENT);
      gradient.setAttribute(ATTRIBUTE_X1, convertToString(start.getX()));
      gradient.setAttribute(ATTRIBUTE_Y1, convertToString(start.getY()));
      gradient.setAttribute(ATTRIBUTE_X2, convertToString(end.getX()));
      gradient.setAttribute(ATTRIBUTE_Y2, convertToString(end.getY()));
      for (GradientColor32 gradientColor : gradientColors)
         gradient.appendChild(createStopColor(gradientColor));
      fillId = appendToDef(gradient);
   }

   /**
    * The center and radius follow the same unit handling as other values; the gradient is used
    * only while fillColor is null.
    */
   public void setRadialGradient(Point center, UnitValue radius, GradientColor32... gradientColors)
   {
      Element gradient = document.createElement(ELEMENT_RADIAL_GRADIENT);
      gradient.setAttribute(ATTRIBUTE_CENTER_X, convertToString(center.getX()));
      gradient.setAttribute(ATTRIBUTE_CENTER_Y, convertToString(center.getY()));
      gradient.setAttribute(ATTRIBUTE_RADIUS, convertToString(radius));
      for (GradientColor32 gradientColor : gradientColors)
         gradient.appendChild(createStopColor(gradientColor));
      fillId = appendToDef(gradient);
   }

   /**
    * The stop opacity is one minus the color's transparency, as in the stroke and fill styles.
    */
   private Element createStopColor(GradientColor32 gradientColor)
   {
      Element stopColor = document.createElement(ELEMENT_STOP);
      stopColor.setAttribute(ATTRIBUTE_OFFSET, SvgShape.convertToString(gradientColor.getOffset()));
      stopColor.setAttribute(ATTRIBUTE_STOP_COLOR, TransformUtils.colorToString(gradientColor.getColor(), "#"));
      stopColor.setAttribute(ATTRIBUTE_STOP_OPACITY, SvgShape.convertToString(ONE.subtract(gradientColor.getTransparency())));

      return stopColor;
   }

   /**
    * The first definition after resetId gets id element_0 and returns "url(#element_0)". The defs
    * element is created once and appended to root at that moment, which may be before any path
    * elements.
    */
   private String appendToDef(Element element)
   {
      String id =  "element_" + defId;
      defId++;

      element.setAttribute(ATTRIBUTE_ID, id);
      if (defs == null)
      {
         defs = document.createElement(ELEMENT_DEFS);
         root.appendChild(defs);
      }
      defs.appendChild(element);
      return "url(#" + id +")";
   }

   /**
    * The tile size in user space is dimensions divided by scale, while the viewBox keeps the
    * unscaled size, so the pattern content is stretched to fit the tile. For dimensions 8,8 and
    * scale 2,2 the tile is 4 by 4 with viewBox "0 -8 8 8".
    */
   public void setPattern(Point dimensions, Point scale, String path, Color32 foreground, Color32 background)
   {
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
      // The flip maps content drawn with y from 0 to height onto -height to 0, which is exactly
      // the viewBox range.
      parent.setAttribute(ATTRIBUTE_TRANSFORM, "scale(1, -1)");
      pattern.appendChild(parent);

      Element element = document.createElement(ELEMENT_RECT);
      element.setAttribute(ATTRIBUTE_X, "0");
      element.setAttribute(ATTRIBUTE_Y, "0");
      element.setAttribute(ATTRIBUTE_WIDTH, width);
      element.setAttribute(ATTRIBUTE_HEIGHT, height);
      element.setAttribute(ATTRIBUTE_FILL, TransformUtils.colorToString(background.color, "#"));
      element.setAttribute(ATTRIBUTE_FILL_OPACITY, SvgShape.convertToString(ONE.subtract(background.transparency)));
      element.setAttribute(ATTRIBUTE_STROKE, VALUE_NONE);
      parent.appendChild(element);

      element = document.createElement(ELEMENT_PATH);
      element.setAttribute(ATTRIBUTE_PATH, path);
      element.setAttribute(ATTRIBUTE_FILL, TransformUtils.colorToString(foreground.color, "#"));
      element.setAttribute(ATTRIBUTE_FILL_OPACITY, SvgShape.convertToString(ONE.subtract(foreground.transparency)));
      element.setAttribute(ATTRIBUTE_STROKE, VALUE_NONE);
      parent.appendChild(element);

      fillId = appendToDef(pattern);
   }

   /**
    * Returns the largest width ever set, which may be larger than the current stroke width.
    */
   public UnitValue getMaxWidth()
   {
      return maxWidth;
   }

   /**
    * After a reset, new ids repeat ones already issued, so definitions made before and after it
    * must not share a document.
    */
   public static void resetId()
   {
      SvgShape.defId = 0;
   }

}

/*
 * Builds an SVG document from a stream of drawing callbacks: each path handler appends SVG path
 * commands to the current SvgShape and grows that shape's bounding box by the points it writes.
 * Fill and line handlers set style on the same current shape, looking up tile paths and dash
 * lengths by pattern number in two static tables. Nested shapes are handled with a stack:
 * pushNewShape saves the current shape and starts a child, and popNewShape attaches the child
 * under its parent. After drawing, finalize derives a view transform from the canvas transform and
 * optional scale, then writes the transform, size, viewBox and a custom bounding box attribute.
 * reset, also run by the constructor, rebuilds the empty document so one instance can be reused.
 */
package com.solmeno.transform.visio.v2013.svg;

import static com.solmeno.transform.diagram.Unit.degree;
import static com.solmeno.transform.diagram.Unit.pixel;
import static com.solmeno.transform.diagram.Unit.radian;
import static com.solmeno.transform.diagram.Unit.ratio;

import com.solmeno.transform.TransformUtils;
import com.solmeno.transform.diagram.BoundingBox;
import com.solmeno.transform.diagram.Point;
import com.solmeno.transform.diagram.Transform;
import com.solmeno.transform.diagram.UnitValue;
import com.solmeno.transform.tools.ShapeUtils;
import com.solmeno.transform.tools.Spline;
import com.solmeno.transform.visio.v2013.importer.adapter.ColorAdapter;
import com.solmeno.transform.visio.v2013.svg.Gradient.Stop;
import com.solmeno.transform.visio.v2013.svg.SvgShape.Color32;
import com.solmeno.transform.visio.v2013.svg.SvgShape.GradientColor32;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import org.apache.commons.lang.StringUtils;
import org.apache.xerces.dom.DocumentImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SvgGeomConverter implements GeomConverter
{

   private static enum Command
   {
      M, Z, L, H, V, C, S, Q, T, A
   };

   /**
    * Holds the SVG path data for one tile of a fill pattern and the tile's size in pixels;
    * handlePatternFill passes both to SvgShape.setPattern.
    */
   private static class Pattern
   {
      String path;
      Point dimensions;

      Pattern(String path, int width, int height)
      {
         dimensions = new Point(width, height, pixel);
         this.path = path;
      }
   }

   /**
    * Indexed directly by fill pattern number; entries 0 and 1 are null and are never read, because
    * handlePatternFill only indexes values greater than 1 and below the array length.
    */
   private final static Pattern PATTERNS[] = new Pattern[]
   {
      null,
      null,
      new Pattern("m 0,0 0,1.5 1.5,-1.5 -1.5,0 z m 8,0 -8,8 1.5,0 6.5,-6.5 0,-1.5 z", 8, 8),
      new Pattern("m 7,0 0,1 -7,0 0,1 7,0 0,6 1,0 0,-8 -1,0 z", 8, 8),
      new Pattern("m 0,0 0,1 1,-1 -1,0 z "
            + "m 5,0 1.25,1.25 -3.25,3.25 -3,-3 0,1.5 2.25,2.25 -2.25,2.25 0,0.5 "
            + "1,0 2,-2 2,2 1.5,0 -2.75,-2.75 3.25,-3.25 1,1 0,-1.5 -0.25,"
            + "-0.25 0.25,-0.25 0,-1 -0.5,0 -0.5,0.5 -0.5,-0.5 -1.5,0 z "
            + "m 3,7.5 -0.5,0.5 0.5,0 0,-0.5 z", 8, 8),
      new Pattern("m 4,0 4,4 0,-1.5 -2.5,-2.5 -1.5,0 z m -4,2.5 0,1.5 4,4 1.5,0 -5.5,-5.5 z", 8, 8),
      new Pattern("m 0,0 1,0 0,1 -1,0 z", 1, 8),
      new Pattern("m 7,0 1,0 0,1 -1,0 z", 8, 1),
      new Pattern("m 0,1 0,1 2,0 0,-1 1,0 0,1 1,0 0,-2 -3,0 0,1 z", 4, 2),
      new Pattern("m 1,0 0,1 1,0 0,-1 -1,0 z "
            + "m 0,1 -1,0 0,1 1,0 0,-1 z", 2, 2),
      new Pattern("m 1,0 0,1 1,0 0,-1 -1,0 z "
            + "m 2,1 0,1 1,0 0,-1 -1,0 z", 4, 2),
      new Pattern("m 3,0 0,1 1,0 0,-1 -1,0 z "
            + "m -2,2 0,1 1,0 0,-1 -1,0 z", 4, 4),
      new Pattern("m 3,0 0,1 1,0 0,-1 -1,0 z "
            + "m 4,2 0,1 1,0 0,-1 -1,0 z", 8, 4),
      new Pattern("m 0,0 1,0 0,2 -1,0 z", 1, 4),
      new Pattern("m 0,0 0,1 1,0 0,-1 -1,0 z "
            + "m 3,0 0,1 1,0 0,-1 -1,0 z", 4, 1),
      new Pattern("m 1,0 3,3 0,-2 -1,-1 -2,0 z m -1,1 0,2 1,1 2,0 -3,-3 z", 4, 4),
      new Pattern("m 2,0 -2,2 0,2 4,-4 -2,0 z m 2,2 -2,2 2,0 0,-2 z", 4, 4),
      new Pattern("m 2,0 0,2 2,0 0,-2 -2,0 z m 0,2 -2,0 0,2 2,0 0,-2 z", 4, 4),
      new Pattern("m 0,0 4,0 0,1 -2,0 0,1 2,0 0,2 -2,0 0,-1 -2,0 z", 4, 4),
      new Pattern("m 0,0 1,0 0,1 -1,0 z", 1, 4),
      new Pattern("m 2,0 0,1 1,0 0,-1 z", 4, 1),
      new Pattern("m 1,0 3,3 0,-1.5 -1.5,-1.5 -1.5,0 z "
            + "m -1,1.5 0,1.5 1,1 1.5,0 -2.5,-2.5 z", 4, 4),
      new Pattern("m 0,0 0,1.5 1.5,-1.5 -1.5,0 z m 4,0 -4,4 1.5,0 2.5,"
            + "-2.5 0,-1.5 z", 4, 4),
      new Pattern("m 3,0 0,1 -3,0 0,1 3,0 0,2 1,0 0,-4 -1,0 z", 4, 4),
      new Pattern("m 0,0 0,1.5 0.75,0.75 -0.75,0.75 0,1 0.5,0 1,-1 1,1"
            + " 1.5,0 -1.75,-1.75 1.25,-1.25 0.5,0.5 0,-1 0,-0.5 -1.5,0 0.25,"
            + "0.25 -1.25,1.25 -1.5,-1.5 z", 4, 4)
   };

   /**
    * Dash and gap lengths per line pattern number, in multiples of the scaled line width; entries
    * 0 and 1 are null and are guarded like PATTERNS. For example, pattern 2 {7, 5} with a 2 px
    * line at unit scale becomes "14,10".
    */
   private final static int[][] DASH_ARRAYS = new int[][]
   {
      null,
      null,
      new int[]
      {
         7, 5
      },
      new int[]
      {
         0, 5
      },
      new int[]
      {
         7, 5, 0, 5
      },
      new int[]
      {
         7, 5, 0, 5, 0, 5
      },
      new int[]
      {
         7, 5, 7, 5, 0, 5
      },
      new int[]
      {
         18, 5, 7, 5
      },
      new int[]
      {
         18, 5, 7, 5, 7, 5
      },
      new int[]
      {
         3, 3
      },
      new int[]
      {
         0, 3
      },
      new int[]
      {
         3, 3, 0, 3
      },
      new int[]
      {
         3, 3, 0, 3, 0, 3
      },
      new int[]
      {
         3, 3, 3, 3, 0, 3
      },
      new int[]
      {
         9, 3, 3, 3
      },
      new int[]
      {
         9, 3, 3, 3, 3, 3
      },
      new int[]
      {
         15, 9
      },
      new int[]
      {
         0, 9
      },
      new int[]
      {
         15, 9, 0, 9
      },
      new int[]
      {
         15, 9, 0, 9, 0, 9
      },
      new int[]
      {
         15, 9, 15, 9, 0, 9
      },
      new int[]
      {
         38, 9, 9, 9
      },
      new int[]
      {
         38, 9, 6, 9, 6, 9
      },
      new int[]
      {
         1, 2
      }
   };

   private static final UnitValue ZERO = new UnitValue(0, pixel);
   /**
    * Number of points sampled along an elliptical arc; passed as the count to
    * generatePointsOnUnitCircle and used only to estimate the arc's bounding box.
    */
   private static final int ELLIPSE_SAMPLE = 6;

   private static final Logger logger = LoggerFactory.getLogger(SvgGeomConverter.class);

   /**
    * Arcs whose swept angle in radians, reduced modulo a full turn, is not above this value are
    * written as straight lines instead of SVG arcs.
    */
   private static final double THETA_THRESHOLD = 0.03490658503988659;

   private static final String ELEMENT_SVG = "svg";
   private static final String ATTRIBUTE_TRANSFORM = "transform";
   private static final String ATTRIBUTE_XMLNS = "xmlns";
   private static final String ATTRIBUTE_VERSION = "version";
   private static final String ATTRIBUTE_WIDTH = "width";
   private static final String ATTRIBUTE_HEIGHT = "height";
   private static final String ATTRIBUTE_VIEWBOX = "viewBox";
   private static final String ATTRIBUTE_VECTOR_EFFECT = "vector-effect";
   private static final String VALUE_NON_SCALING_STROKE = "non-scaling-stroke";
   /**
    * Smallest width and height, in pixels, of the custom bounding box attribute written by
    * finalize.
    */
   private static final double MIN_DIMENSION = 15.0;
   private static final String SOLMENO_BB = "custombb";
   private static final String XMLNS = "http://www.w3.org/2000/svg";
   private static final String VERSION = "1.1";

   /**
    * Set only by finalize; until then getBoundingBox returns a new empty box.
    */
   private BoundingBox boundingBox;

   private Document document;
   private Element root;

   /**
    * Shape currently receiving path commands and styles; shapeStack holds the enclosing shapes
    * saved by pushNewShape.
    */
   private SvgShape shape;
   private Stack<SvgShape> shapeStack = new Stack<>();

   private Transform canvasTransform = null;
   private Point scale = null;

   /**
    * Static, so one adapter is shared by every converter instance.
    */
   static private ColorAdapter colorAdapter = new ColorAdapter();

   public SvgGeomConverter()
   {
      // reset creates the document, the svg root and the first shape, so handlers can be called
      // right after construction.
      reset();
   }

   @Override
   public void setScale(Point scale)
   {
      this.scale = scale;
   }

   @Override
   public void setCanvasTransform(Transform canvasTransform)
   {
      this.canvasTransform = canvasTransform;
   }

   @Override
   public void finalize()
   {
      // Does nothing when no point was ever added to the top shape, leaving the svg root without
      // size or viewBox.
      final BoundingBox shapeBoundingBox = shape.getBoundingBox();
      if (shapeBoundingBox != null)
      {
         // The canvas transform is copied and its translation zeroed, so placement comes from the
         // viewBox rather than from a translate in the transform.
         Transform viewTransform = new Transform();
         viewTransform.set(canvasTransform);

         Point canvasOffset = new Point(0.0, 0.0, pixel);
         viewTransform.setPosition(canvasOffset);

         // The scale transform's position is the per-axis sum of box min and max, zeroed on axes
         // with positive scale, so only a mirroring axis keeps an offset. For a box with x from 10
         // to 30, scale x of -1 keeps position x at 40, while scale x of 2 sets it to 0.
         if (scale != null)
         {
            Transform scaleTransform = new Transform();
            Point center = shapeBoundingBox.getMin().add(shapeBoundingBox.getMax());
            if (scale.getX().getValue() > 0)
            {
               center.getX().setValue(0);
            }
            if (scale.getY().getValue() > 0)
            {
               center.getY().setValue(0);
            }
            scaleTransform.setScale(scale);
            scaleTransform.setPosition(center);

            viewTransform = viewTransform.dot(scaleTransform);
         }

         // Padded by the shape's maximum width on every side before transforming, so the box
         // covers stroke width around the outermost points.
         Point pad = new Point(shape.getMaxWidth(), shape.getMaxWidth());
         boundingBox = new BoundingBox(shapeBoundingBox);
         boundingBox.getMin().subtract(pad, boundingBox.getMin());
         boundingBox.getMax().add(pad, boundingBox.getMax());

         boundingBox.applyTransform(viewTransform);

         // Rounding min down and max up keeps the viewBox and width and height on whole pixels; a
         // min of 2.3 becomes 2 and a max of 7.1 becomes 8.
         boundingBox.setMin(boundingBox.getMin().floor(new Point(pixel)));
         boundingBox.setMax(boundingBox.getMax().ceil(new Point(pixel)));

         // The custom bounding box is widened symmetrically to at least MIN_DIMENSION on each axis
         BoundingBox bb = new BoundingBox(boundingBox.getMin(), boundingBox.getMax());
         Point dim = bb.getDimensions();

         // For example, a width of 9 px gives a delta of 3, moving min left by 3 and max right by
         // 3 for a width of 15; the y axis is handled the same way.
         if (dim.getX().getValue(pixel) < MIN_DIMENSION)
         {
            UnitValue delta = new UnitValue((MIN_DIMENSION - dim.getX().getValue(pixel)) / 2, pixel);
            bb.getMin().subtract(new Point(delta, new UnitValue(pixel)), bb.getMin());
            bb.getMax().add(new Point(delta, new UnitValue(pixel)), bb.getMax());
         }
         if (dim.getY().getValue(pixel) < MIN_DIMENSION)
         {
            UnitValue delta = new UnitValue((MIN_DIMENSION - dim.getY().getValue(pixel)) / 2, pixel);
            bb.getMin().subtract(new Point(new UnitValue(pixel), delta), bb.getMin());
            bb.getMax().add(new Point(new UnitValue(pixel), delta), bb.getMax());
         }

         // The transform goes on the shape's own root element, while size and viewBox go on the
         // svg root.
         final String transform = SvgShape.convertToString(viewTransform);
         shape.getRoot().setAttribute(ATTRIBUTE_TRANSFORM, transform);

         // Values are compared as formatted strings, so the test matches what is written; when
         // both scale axes are below 0.1 the stroke is marked non-scaling so it keeps its width
         // under strong shrinking.
         if (Math.abs(Double.parseDouble(SvgShape.convertToString(viewTransform.getScale().getX()))) < 0.1
               && Math.abs(Double.parseDouble(SvgShape.convertToString(viewTransform.getScale().getY()))) < 0.1)
         {
            shape.getRoot().setAttribute(ATTRIBUTE_VECTOR_EFFECT, VALUE_NON_SCALING_STROKE);
         }

         // Width, height and viewBox use the padded, rounded box, not the widened copy used for
         // the custom attribute.
         final Point dimensions = boundingBox.getDimensions();

         root.setAttribute(ATTRIBUTE_WIDTH, SvgShape.convertToString(dimensions.getX()));
         root.setAttribute(ATTRIBUTE_HEIGHT, SvgShape.convertToString(dimensions.getY()));

         // Unlike the viewBox, this attribute lists the min and max corners, not an origin plus
         // width and height.
         final StringBuilder boundingBoxString = new StringBuilder();
         boundingBoxString.append(SvgShape.convertToString(bb.getMin().getX()));
         boundingBoxString.append(" ");
         boundingBoxString.append(SvgShape.convertToString(bb.getMin().getY()));
         boundingBoxString.append(" ");
         boundingBoxString.append(SvgShape.convertToString(bb.getMax().getX()));
         boundingBoxString.append(" ");
         boundingBoxString.append(SvgShape.convertToString(bb.getMax().getY()));
         root.setAttribute(SOLMENO_BB, boundingBoxString.toString());

         final StringBuilder viewbox = new StringBuilder();
         viewbox.append(SvgShape.convertToString(boundingBox.getMin().getX())).append(" ")
               .append(SvgShape.convertToString(boundingBox.getMin().getY())).append(" ")
               .append(SvgShape.convertToString(dimensions.getX())).append(" ")
               .append(SvgShape.convertToString(dimensions.getY()));
         root.setAttribute(ATTRIBUTE_VIEWBOX, viewbox.toString());
      }
   }

   @Override
   public String convertToString()
   {
      try
      {
         // Checked exceptions from serialisation are rethrown wrapped in a RuntimeException.
         return TransformUtils.getXmlContentAsString(document);
      }
      catch (Exception e)
      {
         throw new RuntimeException(e);
      }
   }

   @Override
   public String getConverterMimeType()
   {
      return "image/svg+xml";
   }

   @Override
   public void handleNoFill(boolean noFill)
   {
      shape.setNoFill(noFill);
   }

   @Override
   public void handleNoLine(boolean noLine)
   {
      shape.setNoLine(noLine);
   }

   @Override
   public void handleNoShow(boolean noShow)
   {
      shape.setNoShow(noShow);
   }

   @Override
   public void handleMoveTo(Point point)
   {
      // Every path handler writes its command and points and grows the shape's bounding box by the
      // same points, so the box follows the emitted path.
      shape.appendPath(SvgShape.Command.M).appendPath(point);
      shape.grow(point);
   }

   @Override
   public void handleLineTo(Point startPoint, Point endPoint)
   {
      // Only the end point is written; the path is already positioned at the start point by the
      // previous command.
      shape.appendPath(SvgShape.Command.L).appendPath(endPoint);
      shape.grow(endPoint);
   }

   @Override
   public void handleArcTo(Point startPoint, Point endPoint, Point center, UnitValue radius, boolean isAbove)
   {
      // A circular arc is drawn as an elliptical arc with equal radii and no axis rotation.
      handleEllipticalArcTo(startPoint, endPoint, center, new Point(radius, radius), new UnitValue(0, degree), isAbove);
   }

   @Override
   public void handleInfiniteLine(Point point1, Point point2)
   {
      // The line is written as a move to the first point and a line to the second.
      handleMoveTo(point1);
      handleLineTo(point1, point2);
      shape.grow(point1);
      shape.grow(point2);
   }

   @Override
   public void handleEllipse(Point center, Point radius, boolean clockwise)
   {
      // Path data and bounding box growth are left entirely to SvgShape.drawEllipse.
      shape.drawEllipse(center, radius, clockwise);
   }

   @Override
   public void handleEllipticalArcTo(Point startPoint, Point endPoint, Point center, Point radius, UnitValue xAxisAngle, boolean isAbove)
   {
      // Start angle and signed sweep are measured on the ellipse; isAbove chooses which of the two
      // arcs between the points is taken.
      List<UnitValue> angles = ShapeUtils.getAnglesOnEllipse(Arrays.asList(startPoint, endPoint), radius, center, xAxisAngle);
      UnitValue startTheta = angles.get(0);
      UnitValue deltaTheta = ShapeUtils.getDeltaAngle(startTheta, angles.get(1), isAbove);

      /*
       * Generate base points on the unit circle
       */
      double theta = deltaTheta.absoluteValue().getValue(radian) % (2 * Math.PI);
      if (theta > THETA_THRESHOLD)
      {
         List<Point> points = ShapeUtils.generatePointsOnUnitCircle(startTheta, deltaTheta, ELLIPSE_SAMPLE);

         /*
          * Create an ellipse transform
          */
         // NOTE - translation is not needed. All drawing will be done relative to center point
         Transform transform = new Transform();
         transform.setRotation(xAxisAngle);

         Point[] newPoints = new Point[points.size()];
         Point[] tangents = new Point[points.size()];
         for (int i = 0; i < points.size(); i++)
         {
            Point point = points.get(i);
            // Adding the perpendicular to a unit-circle point gives a second point on its tangent;
            // scaling and rotating both the same way keeps it on the ellipse's tangent, because
            // such affine maps preserve tangency.
            Point tangent = point.add(point.perpendicular());
            point = point.multiply(radius);
            tangent = tangent.multiply(radius);

            transform.transform(point, point);
            transform.transform(tangent, tangent);

            // The center is added after rotation because the transform carries no translation.
            point.add(center, point);
            tangent.add(center, tangent);

            tangents[i] = tangent;
            newPoints[i] = point;
         }

         // Tangents of neighbouring samples meet outside the arc between them, so growing the box
         // by each intersection covers the curve's bulge between samples.
         for (int i = 1; i < newPoints.length; i++)
         {
            final Point p1Start = newPoints[i - 1];
            final Point p1End = tangents[i - 1];

            final Point p2Start = newPoints[i];
            final Point p2End = tangents[i];

            shape.grow(ShapeUtils.getRayIntersection(p1Start, p1End, p2Start, p2End));
         }

         // The large-arc flag is 1 when the center lies on the same side of the chord as the
         // requested arc; the sweep flag is 1 when isAbove is false.
         final boolean centerAbove = ShapeUtils.isAbove(startPoint, endPoint, center);
         final String largeArcFlag = centerAbove == isAbove ? "1" : "0";
         final String sweepFlag = !isAbove ? "1" : "0";

         // Writes the SVG arc as radii, axis rotation, the two flags and the end point.
         shape.appendPath(SvgShape.Command.A)
               .appendPath(radius)
               .appendPath(xAxisAngle).appendPath(largeArcFlag).appendPath(" ").appendPath(sweepFlag).appendPath(" ").appendPath(endPoint);

         shape.grow(endPoint);
      }
      else
      {
         handleLineTo(startPoint, endPoint);
      }
   }

   @Override
   public void handleSpline(Spline spline)
   {
      // convertToBezier changes the passed spline in place, so the control points read next are
      // Bezier points.
      spline.convertToBezier();

      List<Point> points = spline.getControlPoints();

      // Control point 0 is the current pen position, so loops start at 1; order 2 consumes pairs
      // and order 3 triples, e.g. seven cubic points give curves at i = 1 and i = 4. Other orders
      // become a polyline through the control points.
      if (spline.getOrder() == 2)
      {
         for (int i = 1; i < points.size() - 1; i += 2)
         {
            handleQuadraticBezierCurve(points.get(i), points.get(i + 1));
         }
      }
      else if (spline.getOrder() == 3)
      {
         for (int i = 1; i < points.size() - 2; i += 3)
         {
            handleCubicBezierCurve(points.get(i), points.get(i + 1), points.get(i + 2));
         }
      }
      else
      {
         shape.appendPath(SvgShape.Command.L);
         for (int i = 1; i < points.size(); i++)
         {
            shape.appendPath(points.get(i));
            shape.grow(points.get(i));
         }
      }
   }

   @Override
   public void handlePolylineTo(List<Point> points)
   {
      // Point 0 is skipped as the current pen position; the remaining points follow one L command
      // as implicit line segments.
      shape.appendPath(SvgShape.Command.L);
      for (int i = 1; i < points.size(); i++)
      {
         shape.appendPath(points.get(i));
         shape.grow(points.get(i));
      }
   }

   @Override
   public void handleNURBSTo(Spline spline)
   {
      // NURBS segments take the same path as splines after Bezier conversion.
      handleSpline(spline);
   }

   @Override
   public void reset()
   {
      // Clears nested shapes and restarts SvgShape ids, then builds a fresh document with an svg
      // root carrying namespace and version and one top-level shape; scale is cleared but the
      // canvas transform is kept.
      shapeStack.clear();
      SvgShape.resetId();
      document = new DocumentImpl();
      root = document.createElement(ELEMENT_SVG);
      root.setAttribute(ATTRIBUTE_XMLNS, XMLNS);
      root.setAttribute(ATTRIBUTE_VERSION, VERSION);
      document.appendChild(root);
      shape = new SvgShape(document);
      root.appendChild(shape.getRoot());

      scale = null;
   }

   @Override
   public void startDrawCommands()
   {
   }

   @Override
   public void endDrawCommands()
   {
      // The current shape's output is completed here, so this must follow the draw commands for
      // that shape.
      shape.finalizeShape();
   }

   @Override
   public void pushNewShape(Transform transform)
   {
      // The parent is saved and later commands go to the new shape until popNewShape restores it.
      shapeStack.push(shape);
      shape = new SvgShape(document, transform);
   }

   @Override
   public void popNewShape()
   {
      // The child's element and box are read before the stack pop replaces the current shape.
      Element root = shape.getRoot();
      BoundingBox boundingBox = shape.getBoundingBox();
      shape = shapeStack.pop();

      // A child with no points is dropped; otherwise its element is attached to the parent and the
      // parent's box grows to include it. An unmatched pop empties the stack and throws
      // EmptyStackException.
      if (boundingBox != null)
      {
         shape.getRoot().appendChild(root);
         shape.grow(boundingBox);
      }
   }

   @Override
   public void handleNoFillPattern()
   {
      shape.setNoFillPattern(true);
   }

   @Override
   public void handleFill(int fillPattern, Color color, UnitValue transparency)
   {
      // fillPattern is not used here; the fill is always a solid colour.
      shape.setNoFillPattern(false);
      shape.setFillColor(new Color32(color, transparency));
   }

   @Override
   public void handlePatternFill(int fillPattern, Color foreground, UnitValue foregroundTransparency, Color background,
         UnitValue backgroundTransparency)
   {
      // Patterns from 2 to the last table index use a tile scaled by the converter scale, or by 1
      // on both axes when none is set; any other number falls back to a solid fill in the
      // foreground colour.
      if (fillPattern > 1 && fillPattern < PATTERNS.length)
      {
         Pattern p = PATTERNS[fillPattern];

         shape.setNoFillPattern(false);
         shape.setPattern(p.dimensions, scale != null ? scale : new Point(1.0, 1.0, ratio),
               p.path, new Color32(foreground, foregroundTransparency), new Color32(background, backgroundTransparency));
      }
      else
      {
         handleFill(fillPattern, foreground, foregroundTransparency);
      }
   }

   @Override
   public void handleLinearGradientFill(int fillPattern, Color foreground, UnitValue foregroundTransparency, Color background,
         UnitValue backgroundTransparency, Point start, Point end)
   {
      shape.setNoFillPattern(false);
      // Patterns 26 and 29 give three stops, background at 0, foreground at 0.5 and background at
      // 1; every other number runs from foreground at 0 to background at 1.
      if (fillPattern == 26 || fillPattern == 29)
      {
         shape.setLinearGradient(start, end, new GradientColor32(background, backgroundTransparency, new UnitValue(0, ratio)),
               new GradientColor32(foreground, foregroundTransparency, new UnitValue(0.5, ratio)),
               new GradientColor32(background, backgroundTransparency, new UnitValue(1, ratio)));
      }
      else
      {
         shape.setLinearGradient(start, end, new GradientColor32(foreground, foregroundTransparency, new UnitValue(0, ratio)),
               new GradientColor32(background, backgroundTransparency, new UnitValue(1, ratio)));
      }
   }

   @Override
   public void handleRadialGradientFill(int fillPattern, Color foreground, UnitValue foregroundTransparency, Color background,
         UnitValue backgroundTransparency, Point start, UnitValue radius)
   {
      shape.setNoFillPattern(false);

      // Foreground is at the gradient center and background at the given radius.
      shape.setRadialGradient(start, radius,
            new GradientColor32(foreground, foregroundTransparency, new UnitValue(0, ratio)),
            new GradientColor32(background, backgroundTransparency, new UnitValue(1, ratio)));
   }

   @Override
   public void handleGradient(Gradient gradient)
   {
      final GradientColor32[] svgStops = new GradientColor32[gradient.getStopCount()];

      int stopIndex = 0;
      for (Stop stop : gradient.getStops())
      {
         // Transparency is 1 minus the stop colour's alpha, so an alpha of 0.25 becomes 0.75; stop
         // positions pass through as ratios.
         svgStops[stopIndex++] = new GradientColor32(colorAdapter.adapt(stop.getColor()),
               new UnitValue(1.0 - stop.getColor().getAlpha(), ratio),
               new UnitValue(stop.getPosition(), ratio));
      }

      shape.setLinearGradient(gradient.getStart(), gradient.getEnd(), svgStops);
   }

   @Override
   public void handleLine(int linePattern, Color color, UnitValue transparency, UnitValue width, boolean roundCaps)
   {
      // linePattern is not used; this sets a solid stroke and clears the no-line-pattern flag.
      shape.setNoLinePattern(false);
      shape.setStrokeColor(new Color32(color, transparency));
      shape.setStrokeWidth(width);
      shape.setRoundCaps(roundCaps);
   }

   @Override
   public void handleNoLinePattern()
   {
      shape.setNoLinePattern(true);
   }

   @Override
   public void handleCubicBezierCurve(Point controlA, Point controlB, Point end)
   {
      shape.appendPath(SvgShape.Command.C).appendPath(controlA).appendPath(controlB).appendPath(end);
      shape.grow(controlA);
      shape.grow(controlB);
      shape.grow(end);
   }

   @Override
   public void handleQuadraticBezierCurve(Point control, Point end)
   {
      shape.appendPath(SvgShape.Command.Q).appendPath(control).appendPath(end);
      shape.grow(control);
      shape.grow(end);
   }

   @Override
   public void handleDashedLine(int linePattern, Color color, UnitValue transparency, UnitValue width, boolean roundCaps)
   {
      // A solid stroke is set first, so pattern numbers outside the dash table still draw a plain
      // line.
      handleLine(linePattern, color, transparency, width, true);
      if (linePattern > 1 && linePattern < DASH_ARRAYS.length)
      {
         final int[] dashArray = DASH_ARRAYS[linePattern];
         final String[] scaledDashArray = new String[dashArray.length];

         // The base dash unit is the line width times the average of both scale axes, at least 1
         // px. A 2 px line at scale (2, 1) gives a base of 3, so pattern 2 {7, 5} becomes "21,15";
         // a 0.5 px line at unit scale is raised to 1, so pattern 9 gives "3,3".
         Point dashScale = scale != null ? scale : new Point(1.0, 1.0, ratio);
         UnitValue scaleAverage = dashScale.getX().add(dashScale.getY()).multiply(new UnitValue(0.5, ratio));
         UnitValue baseSize = width.multiply(scaleAverage);

         if (baseSize.compareTo(new UnitValue(1, pixel)) < 0)
         {
            baseSize.setValue(1, pixel);
         }

         for (int i = 0; i < dashArray.length; i++)
         {
            int dashAmount = dashArray[i];
            dashAmount = (int)Math.round(baseSize.multiply(new UnitValue(dashAmount, ratio)).getValue(pixel));
            scaledDashArray[i] = String.valueOf(dashAmount);
         }

         final String dashArrayString = StringUtils.join(scaledDashArray, ",");
         shape.setDashArray(dashArrayString);
      }
   }

   @Override
   public BoundingBox getBoundingBox()
   {
      // Returns the box from the last finalize, or a new empty box if finalize has not set one.
      if (boundingBox != null)
      {
         return boundingBox;
      }

      return new BoundingBox();
   }

}

/*
 * Converts the active page of a Visio project facade into a Diagram of scene nodes. adapt creates
 * a fresh diagram and GeomParser, then addPageToDiagram handles background pages first, builds
 * nodes from the page's root shapes and wires up connections between them. createNodes sends each
 * shape by type to a plain graphic builder, a group builder or a mapped master-group builder, and
 * these share the populate helpers for transforms, bounding boxes, styles and text. Text is
 * assembled from per-shape style maps keyed by row index. The builders share state held on the
 * adapter: currentDiagram and geomParser, which only adapt sets up; the parentScales stack of
 * accumulated flips; and currentOrder, which gives most created nodes the next draw order in
 * creation order.
 */
package com.solmeno.transform.visio.v2013.importer.adapter;

import com.solmeno.core.color.RgbaColor;
import com.solmeno.core.tree.TreeNode;
import com.solmeno.patterns.Adapter;
import com.solmeno.transform.TransformUtils;
import com.solmeno.transform.TransformerOptions;
import com.solmeno.transform.diagram.BoundingBox;
import com.solmeno.transform.diagram.Diagram;
import com.solmeno.transform.diagram.HorizontalAlignment;
import com.solmeno.transform.diagram.Point;
import com.solmeno.transform.diagram.Transform;
import com.solmeno.transform.diagram.Unit;
import com.solmeno.transform.diagram.UnitValue;
import com.solmeno.transform.diagram.VerticalAlignment;
import com.solmeno.transform.diagram.graphic.Graphic;
import com.solmeno.transform.diagram.graphic.ImageGraphic;
import com.solmeno.transform.diagram.graphic.LineGraphic;
import com.solmeno.transform.diagram.graphic.LineStyle;
import com.solmeno.transform.diagram.graphic.MissingGraphic;
import com.solmeno.transform.diagram.graphic.ShapeGraphic;
import com.solmeno.transform.diagram.graphic.ShapeStyle;
import com.solmeno.transform.diagram.graphic.TextBlock;
import com.solmeno.transform.diagram.graphic.TextBlockStyle;
import com.solmeno.transform.diagram.graphic.TextGraphic;
import com.solmeno.transform.diagram.graphic.TextParagraph;
import com.solmeno.transform.diagram.graphic.TextParagraphStyle;
import com.solmeno.transform.diagram.graphic.TextStyle;
import com.solmeno.transform.diagram.library.PathNotFoundException;
import com.solmeno.transform.diagram.scene.GraphicNode;
import com.solmeno.transform.diagram.scene.GroupNode;
import com.solmeno.transform.diagram.scene.Node;
import com.solmeno.transform.diagram.scene.NodeList;
import com.solmeno.transform.mapping.MappingManager;
import com.solmeno.transform.mapping.MetaData;
import com.solmeno.transform.tools.Connection;
import com.solmeno.transform.tools.InvalidConnectionException;
import com.solmeno.transform.tools.NodeUtil;
import com.solmeno.transform.visio.FontSizeConstrainer;
import com.solmeno.transform.visio.v2013.importer.facade.ConnectionFacade;
import com.solmeno.transform.visio.v2013.importer.facade.MasterFacade;
import com.solmeno.transform.visio.v2013.importer.facade.PageFacade;
import com.solmeno.transform.visio.v2013.importer.facade.ProjectFacade;
import com.solmeno.transform.visio.v2013.importer.facade.ShapeCollectionFacade;
import com.solmeno.transform.visio.v2013.importer.facade.ShapeFacade;
import com.solmeno.transform.visio.v2013.importer.mutator.ShapeStyleMutator;
import com.solmeno.transform.visio.v2013.property.PropertyChain;
import com.solmeno.transform.visio.v2013.property.PropertyChainTreeUtils;
import com.solmeno.transform.visio.v2013.property.types.FillStylePropertyTypes;
import com.solmeno.transform.visio.v2013.property.types.GeneralPropertyTypes;
import com.solmeno.transform.visio.v2013.property.types.LineColorPropertyTypes;
import com.solmeno.transform.visio.v2013.property.types.LineStylePropertyTypes;
import com.solmeno.transform.visio.v2013.property.types.TextCharacterPropertyTypes;
import com.solmeno.transform.visio.v2013.property.types.TextParagraphPropertyTypes;
import com.solmeno.transform.visio.v2013.svg.GeomConverter;
import com.solmeno.transform.visio.v2013.svg.GeomParser;
import com.solmeno.transform.visio.v2013.svg.SvgGeomConverter;
import com.solmeno.transform.warnings.WarningHandler;
import com.solmeno.transform.warnings.types.ActionFailedWarning;
import com.solmeno.transform.warnings.types.ImportNodeUnsupportedWarning;
import com.solmeno.transform.warnings.types.MissingKeyWarning;
import com.solmeno.transform.warnings.types.PathNotFoundWarning;
import com.solmeno.transform.warnings.types.Warning;
import com.microsoft.schemas.visio._2013.core.CpType;
import com.microsoft.schemas.visio._2013.core.FldType;
import com.microsoft.schemas.visio._2013.core.PpType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.bind.JAXBElement;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Converts a Visio object model into a solmeno Diagram.</p>
 */
public class DiagramAdapter implements Adapter<Diagram, ProjectFacade> {

  private static final Logger logger = LoggerFactory.getLogger(DiagramAdapter.class);

  /**
   * The graphic id used for line graphics that have no associated arrow, eg. plain lineNode
   */
  private static final int NO_LINE_POINT_GRAPHIC_ID = 0;

  /**
   * font style flags
   */
  private static final int BOLD_FLAG = 0x01;
  /**
   * Each flag is tested with a bitwise AND against the character STYLE value in
   * buildTextObjectLibraries. For example, a style of 5 (0x01 | 0x04) gives bold and underline but
   * not italic.
   */
  private static final int ITALIC_FLAG = 0x02;
  private static final int UNDERLINE_FLAG = 0x04;

  /**
   * Connection alignments
   */
  private static final int CONNECT_NONE = 0;
  private static final int CONNECT_LEFT_EDGE = 1;
  private static final int CONNECT_CENTER_EDGE = 2;
  private static final int CONNECT_RIGHT_EDGE = 3;
  private static final int CONNECT_BOTTOM_EDGE = 4;
  private static final int CONNECT_MIDDLE_EDGE = 5;
  private static final int CONNECT_TOP_EDGE = 6;
  private static final int CONNECT_START_X = 7;
  private static final int CONNECT_START_Y = 8;
  private static final int CONNECT_START_POINT = 9;
  private static final int CONNECT_END_X = 10;
  private static final int CONNECT_END_Y = 11;
  private static final int CONNECT_END_POINT = 12;

  /**
   * Connection Types
   */
  private static final int CONNECT_TO_NONE = 0;
  private static final int CONNECT_TO_GUIDE_X = 1;
  private static final int CONNECT_TO_GUIDE_Y = 2;
  private static final int CONNECT_TO_WHOLE_SHAPE = 13;
  // These don't seem to be used
  private static final int CONNECT_TO_GUIDE_INTERSECTION = 4;
  private static final int CONNECT_TO_ANGLE = 7;


  /**
   * The maximum depth of a path
   */
  private static final int MAX_PATH_SIZE = 10;

  /**
   * Of these keys, createGraphicNodeFromGroup reads textNodes, transformChildren, fillStyleNodeId
   * and noChildren from the MetaData found for a mapped group. textNodes lists names or master
   * ids, and its order fixes the slot each text child lands in.
   */
  private static final String METADATA_TEXT_NODES = "textNodes";
  private static final String METADATA_ROTATION_CORRECTION = "rotationCorrection";
  private static final String METADATA_TRANSFROM_CHILDREN = "transformChildren";
  private static final String METADATA_FILL_STYLE_NODE = "fillStyleNodeId";
  private static final String METADATA_NO_CHILDREN = "noChildren";
  private static final String METADATA_Y_SCALE_TOP = "yScaleTop";
  private static final String METADATA_Y_SCALE = "yScale";
  private static final String METADATA_Y_SCALE_BOTTOM = "yScaleBottom";
  private static final String METADATA_X_SCALE_LEFT = "xScaleLeft";
  private static final String METADATA_X_SCALE = "xScale";
  private static final String METADATA_X_SCALE_RIGHT = "xScaleRight";

  /**
   * Library path handed to mappingManager.createGraphic along with the Visio arrow id as a string,
   * for example "3" for ARROW_BEGIN 3.
   */
  private static final String ARROW_STYLES_LIBRARY = "com.solmeno.shape.arrow_styles";

  /**
   * Padding applied to EMFs
   */
  private static final Point EMF_PADDING = new Point(3.0, 3.0, Unit.pixel);
  private static final String EMF_TYPE = "EnhMetaFile";

  /**
   * Taken from the "geomConverter" transformer option, falling back to an SvgGeomConverter. It is
   * passed into each GeomParser that adapt creates.
   */
  private final GeomConverter geomConverter;

  private final TransformerOptions transformerOptions;
  private final WarningHandler warnings;
  private final MappingManager mappingManager;

  /**
   * Holds the accumulated flip scales of the enclosing groups. adapt seeds it with (1,1),
   * createGroupNode pushes the parent value times its own flip and pops it in a finally, and
   * startNewShape reads the top. For example, a group flipped in X inside a group flipped in Y
   * gives (-1,-1).
   */
  private final Stack<Point> parentScales = new Stack<Point>();

  /**
   * Each call to setOrder(currentOrder++) takes the next value, so order follows creation order.
   * adapt does not reset it, so a second adapt call on the same instance continues counting.
   */
  private int currentOrder = 0;
  /**
   * Units attached to raw Visio property doubles: positions and sizes in inches, angles in
   * radians, and ratios for transparency and scale.
   */
  private Unit defaultPositionUnit = Unit.inch;
  private Unit defaultRotationUnit = Unit.radian;
  private Unit defaultScaleUnit = Unit.ratio;

  /**
   * Set only for the span of adapt and cleared in its finally. The node builders add to it and
   * read it, so they depend on adapt having started.
   */
  private Diagram currentDiagram;
  private GeomParser geomParser;

  /**
   * The warning handler is taken once from the options, and every warning this adapter raises goes
   * to it.
   */
  public DiagramAdapter(TransformerOptions transformerOptions, MappingManager mappingManager) {
    this.transformerOptions = transformerOptions;
    this.mappingManager = mappingManager;

    warnings = transformerOptions.getWarningHandler();
    geomConverter = (GeomConverter) transformerOptions.getProperty("geomConverter", new SvgGeomConverter());
  }

  /**
   * Builds one Diagram from the project's active page. The canvas takes the page size, grid lines
   * are turned off, and portrait is set only when width is strictly less than height: 8.5 x 11
   * gives portrait, while a square page gives landscape.
   */
  public Diagram adapt(ProjectFacade projectFacade) {
    currentDiagram = new Diagram();
    geomParser = new GeomParser(geomConverter, warnings, currentDiagram.getEmbeddedResources());
    try {
      // Seeds the scale stack with identity so the page's root shapes inherit no flip.
      parentScales.push(new Point(1.0, 1.0, Unit.ratio));
      PageFacade pageFacade = projectFacade.getActivePageSummary();


      currentDiagram.getProperties().getDisplayProperties().setGridLines(false);
      currentDiagram.setCanvasSize(pageFacade.getSize());
      currentDiagram.getProperties().getPrintProperties().setPortrait(pageFacade.getSize().getX().getValue() < pageFacade.getSize().getY().getValue());

      addPageToDiagram(pageFacade);
      return currentDiagram;
    }
    finally {
      // Clearing the field in a finally means a failed or finished conversion leaves no diagram on
      // the adapter; the built diagram is still returned to the caller.
      currentDiagram = null;
    }
  }


  /**
   * Recurses into the background page first, so its nodes are added to the diagram's node list
   * before those of the foreground page.
   */
  private void addPageToDiagram(PageFacade pageFacade) {
    if (pageFacade.getBackgroundPageFacade() != null) {
      addPageToDiagram(pageFacade.getBackgroundPageFacade());
    }

    // The canvas transform is replaced for each page before its shapes are parsed, so background
    // shapes use the background page's transform and foreground shapes use their own page's.
    geomParser.setCanvasTransform(pageFacade.getTransform());
    List<ShapeFacade> rootShapeFacades = new LinkedList<ShapeFacade>();

    // Only shapes owned directly by the page are roots. Nested shapes are reached through their
    // groups, and adding them here would build them twice.
    for (ShapeFacade shapeFacade : pageFacade.getShapeFacades()) {
      if (shapeFacade.getOwnerFacade() == pageFacade) {
        rootShapeFacades.add(shapeFacade);
      }
    }
    NodeList<Node> pageNodes = buildNodesFromShapes(rootShapeFacades, true);
    currentDiagram.getNodes().addAll(pageNodes);

    // Connections are wired only after all nodes are in currentDiagram, because connect resolves
    // the source and target shape ids against it.
    for (ConnectionFacade connectionFacade : pageFacade.getConnections()) {
      Connection.Type type;
      switch (connectionFacade.getType()) {
        case START: type = Connection.Type.start; break;
        case END: type = Connection.Type.end; break;
        // Any type other than START or END throws, and nothing in this method catches it, so it
        // ends the whole adapt call.
        default:
          throw new IllegalStateException("Invalid connection type");
      }
      Connection connection = new Connection(
              type,
              connectionFacade.getSource().getShape().getId(),
              connectionFacade.getTarget().getShape().getId()
      );
      try {
        connection.connect(currentDiagram);
      }
      catch (InvalidConnectionException e) {
        // A connection that cannot be made becomes a warning, attached to the offending node when
        // the exception names one, and the loop moves on to the next connection.
        Warning warning = new ActionFailedWarning(e);
        if (e.getNode() != null) {
          warnings.warn(warning, e.getNode());
        }
        else {
          warnings.warn(warning);
        }
      }
    }
  }


  /**
   * Deleted shapes are skipped, and shapes for which createNodes returns null, such as guides, add
   * nothing. A RuntimeException from one shape is passed to warnings.handleException, so the
   * remaining siblings are still built.
   */
  protected NodeList<Node> buildNodesFromShapes(Collection<ShapeFacade> shapeFacades, boolean isWorldSpace) {
    NodeList<Node> nodes = new NodeList<Node>(currentDiagram);

    for (ShapeFacade shapeFacade : shapeFacades) {
      if (! shapeFacade.getShape().isDeleted()) {

        try {
          Node node = createNodes(shapeFacade, isWorldSpace);
          if (node != null) {
            nodes.add(node);
          }

        }
        catch (RuntimeException e) {
          warnings.handleException(e);
        }
      }
    }

    return nodes;
  }


  /**
   * Looks for a "Geometry" branch on the shape's property chain tree, either the node itself or
   * its first matching child. hasText does the same for "Text".
   */
  private static boolean hasGeometry(ShapeFacade shapeFacade) {
    TreeNode<PropertyChain> treeNode = PropertyChainTreeUtils.getSelfOrFirstChildPropertyChainTreeNode(
            shapeFacade.getProjectFacade().getPropertyChainTree(shapeFacade),
            "Geometry");

    return treeNode != null;
  }

  private static boolean hasText(ShapeFacade shapeFacade) {
    TreeNode<PropertyChain> treeNode = PropertyChainTreeUtils.getSelfOrFirstChildPropertyChainTreeNode(
            shapeFacade.getProjectFacade().getPropertyChainTree(shapeFacade),
            "Text");

    return treeNode != null;
  }


  /**
   * A non-negative base master id marks a group built from a master. Such a group goes through the
   * mapped path in createGraphicNodeFromGroup instead of becoming a plain GroupNode.
   */
  private static boolean isGroupGraphic(ShapeFacade shapeFacade) {
    return shapeFacade.getBaseMasterId() >= 0;
  }

  private static boolean isImageGraphic(ShapeFacade shapeFacade) {
    return shapeFacade.getType() == ShapeFacade.Type.Foreign;
  }

  /**
   * Returns true in two cases: the shape has text and no geometry, or both its fill pattern and
   * its line pattern are 0. A rectangle with FillPattern 0 and LinePattern 1 returns false and is
   * drawn as geometry.
   */
  private static boolean isTextGraphic(ShapeFacade shapeFacade) {
    // we need a better way to check if it's an image or presentation node - this isn't robust to changes in the VDX document format
    // (but saves us from having to convert a SHAPE to a PPM)

    // text without any geometry is a text graphic
    if (hasText(shapeFacade) && !hasGeometry(shapeFacade)) {
      return true;
    }

    boolean noFill;
    boolean noLine;

    noFill = FillStylePropertyTypes.FILL_PATTERN.evaluate(shapeFacade).getLong() == 0;
    noLine = LineStylePropertyTypes.LINE_PATTERN.evaluate(shapeFacade).getLong() == 0;

    // Shape will have an empty LINE_PATTERN and FILL_STYLE
    if (noFill && noLine) {
      return true;
    }

    return false;
  }

  /**
   * The text style maps are built before the switch, so they are built even for guides, which
   * produce no node. Shape and Foreign types return null unless they have geometry or text.
   */
  protected Node createNodes(ShapeFacade shapeFacade, boolean isWorldSpace) {

    // The Text style libraries used by this node
    TextObjectLibraries textObjectLibraries = buildTextObjectLibraries(shapeFacade);

    // Set the Node
    Node node = null;

    // Get the visio shape type
    ShapeFacade.Type shapeType = shapeFacade.getType();

    // Do something different depending on the type
    switch (shapeType) {
      case Shape:
      case Foreign:
        // Some shapes do not have a geometry
        if (hasGeometry(shapeFacade) || hasText(shapeFacade)) {
          node = createGraphicNode(shapeFacade, isWorldSpace, textObjectLibraries);
        }
        break;
      case Group:
        // Groups based on a master are built as a single graphic node with the remaining nodes as children,
        // other groups become group nodes
        if (isGroupGraphic(shapeFacade)) {
          node = createGraphicNodeFromGroup(shapeFacade, isWorldSpace, textObjectLibraries);
        } else {
          node = createGroupNode(shapeFacade, isWorldSpace, textObjectLibraries);
        }
        break;
      case Guide:
        // guides are skipped
        break;
      default:
        node = createGraphicNode(shapeFacade, isWorldSpace, textObjectLibraries);
        break;
    }
    return node;
  }

  /**
   * Gets the flip scales for the given shape
   *
   * @param shapeFacade The shape facade from which to get the scale
   * @return A point representing the scale
   */
  protected Point getScale(ShapeFacade shapeFacade) {
      // Starts from identity, and each flip property sets only its own axis to -1: FlipX alone
      // gives (-1, 1), and both flips give (-1, -1).
      Point scale = new Point(1.0, 1.0, Unit.ratio);

      if (GeneralPropertyTypes.FLIP_X.evaluate(shapeFacade).getBoolean()) {
        scale.getX().setValue(-1.0);
      }

      if (GeneralPropertyTypes.FLIP_Y.evaluate(shapeFacade).getBoolean()) {
        scale.getY().setValue(-1.0);
      }

      return scale;
  }


  /**
   * Builds a master-based group as one graphic node with text children. If no possible name has
   * mapping metadata, getGraphicMetadata throws PathNotFoundException, and the catch below builds
   * a single custom shape from the group's and its children's geometry instead.
   */
  protected Node createGraphicNodeFromGroup(ShapeFacade shapeFacade, boolean isWorldSpace, TextObjectLibraries textObjectLibraries) {
    // We create a graphic node and then fill the remaining nodes into the children

    GraphicNode node;

    // Need to take pin location and translate it into unit value for childTransform
    Point centerOfRotation = new Point(
        GeneralPropertyTypes.LOC_PIN_X.evaluate(shapeFacade).getDouble(),
        GeneralPropertyTypes.LOC_PIN_Y.evaluate(shapeFacade).getDouble(),
        defaultPositionUnit
    );
    centerOfRotation = shapeFacade.getOwnerFacade().getTransform().transform2x2(centerOfRotation);

    try {
      Transform transform = new Transform();
      transform.makeIdentity();
      // TODO: Fix parenting shenanigans / symbol / describe this more
      transform.getPosition().setXY(centerOfRotation.scale(new UnitValue(-1.0, Unit.ratio)));  // TODO: Fix me

      ArrayList<GraphicNode> textGraphicNodes = new ArrayList<GraphicNode>();

      MetaData metaData = getGraphicMetadata(shapeFacade);

      // The group's own graphic comes from the normal createGraphicNode path. Its order is then
      // overwritten with a fresh counter value, which places it after the numbers that call had
      // already handed out.
      node = createGraphicNode(shapeFacade, isWorldSpace, textObjectLibraries);
      node.setOrder(currentOrder++);

      // With noChildren set, only the group's own text becomes a child and nested shapes are not
      // visited.
      if (metaData.getValue(METADATA_NO_CHILDREN,false)) {
        textGraphicNodes.add(createTextNode(shapeFacade,textObjectLibraries));
      }
      else {

        // if this is a shape node, get the ShapeStyle from the meta data file for the graphic node
        if (node.getGraphic() instanceof ShapeGraphic) {
          // TODO: Get fill paint from the root object?
          int masterId = metaData.getValueAs(METADATA_FILL_STYLE_NODE, Integer.class);
          // The fill and line style are copied from the first shape of the master named by
          // fillStyleNodeId. A master with no shapes leaves the style as createGraphicNode set it.
          MasterFacade masterFacade = shapeFacade.getProjectFacade().getMasterFacade(masterId);

          if (masterFacade.containsShapes()) {
            populateShapeStyle(((ShapeGraphic) node.getGraphic()).getStyle(), masterFacade.getShapeFacades().iterator().next());
          }
        }

        // fill in the child nodes
        List textNodes = metaData.getValueAs(METADATA_TEXT_NODES, List.class);
        // One null slot is reserved per listed entry so createGroupGraphicNodes can fill them by
        // index. For example, a three-entry list starts the output as [null, null, null].
        if (textNodes != null) {
          for (int i=0; i<textNodes.size(); i++) {
            textGraphicNodes.add(null);
          }
        } else {
          textNodes = new ArrayList(); // init to empty so we can call indexOf() without blowing up
        }

        // children are only offset when the meta data asks for it
        if (!metaData.getValue(METADATA_TRANSFROM_CHILDREN, false)) {
          // A null offset tells createGroupGraphicNodes to leave each child's position as
          // populateTransform computed it.
          centerOfRotation = null;
        }

        // find and create the children
        if (shapeFacade.containsShapes()) {
          createGroupGraphicNodes(shapeFacade, textNodes, textGraphicNodes, centerOfRotation, textObjectLibraries);
        }
      }

      // some nodes may not be present
      for (GraphicNode textChild : textGraphicNodes) {
        // Slots that no child filled get an empty TextGraphic node, so the children keep the
        // positions the metadata list gives them.
        if (textChild == null) {
          textChild = new GraphicNode();
          textChild.setGraphic(new TextGraphic());
        }
        // Each child's transform is combined with the group's pin-offset transform via dot before
        // it is attached.
        textChild.getTransform().set(textChild.getTransform().dot(transform));
        node.getChildren().add(textChild);
      }

      // TODO: Remove non-text nodes?

    }
    // no mapped graphic was found, build a custom shape instead
    catch (PathNotFoundException e) {
      // warnings.pushAffectedNode ties warnings raised during parsing to this node, and it must be
      // balanced by popAffectedNode before the method returns.
      node = new GraphicNode();
      warnings.pushAffectedNode(node);
      node.setOrder(currentOrder++);
      node.setId(shapeFacade.getShape().getId());

      // The group and all its descendants are parsed into one graphic. If the group has children,
      // only their commands are parsed and the group's own commands are skipped; a childless group
      // parses its own.
      geomParser.startNewShape(shapeFacade, parentScales.peek());
      geomParser.parseFillStyle(shapeFacade);
      geomParser.parseLineStyle(shapeFacade);
      if (shapeFacade.containsShapes()) {
        addChildCustomShapes(shapeFacade);
      }
      else {
        // generate the commands for the current shape
        geomParser.parseCommands(shapeFacade);
      }

      // generate a graphic
      Graphic graphic = geomParser.generateGraphic();

      node.setGraphic(graphic);
      populateTransform(node.getTransform(), shapeFacade, isWorldSpace);

      if (graphic instanceof ShapeGraphic) {
        populateShapeGraphic((ShapeGraphic) graphic, shapeFacade);
      }
      else if (graphic instanceof LineGraphic) {
        populateLineGraphic((LineGraphic) graphic, shapeFacade);
      }
      else {
        warnings.warn(new ImportNodeUnsupportedWarning(graphic, getDisplayName()));
      }

      GraphicNode textNode = createTextNode(shapeFacade, textObjectLibraries);
      if (textNode != null) {
        node.getChildren().add(textNode);
      }

      // Text and foreign-image children are added as separate nodes on top of the combined custom
      // geometry.
      createChildNodes(shapeFacade, node);

      warnings.popAffectedNode();
    }

    return node;
  }

  /**
   * Walks the tree depth first. Each non-deleted shape is pushed as a nested shape, its fill, line
   * and commands are parsed, its own children are walked, and then it is popped, so the nesting
   * inside the parser follows the shape tree.
   */
  protected void addChildCustomShapes(ShapeCollectionFacade shapeCollectionFacade) {
    for (ShapeFacade shapeFacade : shapeCollectionFacade.getShapeFacades()) {
      if (! shapeFacade.isDeleted()) {
        geomParser.pushNewShape(shapeFacade);
        geomParser.parseFillStyle(shapeFacade);
        geomParser.parseLineStyle(shapeFacade);
        geomParser.parseCommands(shapeFacade);
        addChildCustomShapes(shapeFacade);
        geomParser.popNewShape();
      }
    }
  }


  /**
   * For each non-deleted child shape, a Foreign shape becomes a full graphic node, while any other
   * shape contributes only its text. Shapes that have sub-shapes are then walked, with their
   * descendants nested under the node made for them. The style maps are built even for deleted
   * shapes.
   */
  protected void createChildNodes(ShapeCollectionFacade shapeCollectionFacade, Node parent) {

    for (ShapeFacade shapeFacade : shapeCollectionFacade.getShapeFacades()) {
      TextObjectLibraries textObjectLibraries = buildTextObjectLibraries(shapeFacade);

      if (! shapeFacade.isDeleted()) {
        Node node;

        if (isImageGraphic(shapeFacade)) {
          node = createGraphicNode(shapeFacade, false, textObjectLibraries);

          if (node != null) {
            parent.getChildren().add(node);
          }

        } else {

          GraphicNode textNode = createTextNode(shapeFacade, textObjectLibraries);

          if (textNode != null) {
            // The text node's id is cleared here, because populateGraphicNode inside
            // createTextNode gives it the shape's id, and for shapes with sub-shapes that id goes
            // to the wrapper group below.
            textNode.setNoId();

            if (shapeFacade.containsShapes()) {
              node = new GroupNode();
              node.setId(shapeFacade.getShape().getId());

              // For a shape with sub-shapes, the text transform is first computed in owner space
              // only, without the shape's own pin, angle and flips.
              populateTextTransform(textNode.getTransform(), shapeFacade);
              populateTextBoundingBox(textNode.getBoundingBox(), shapeFacade);

              // If the text node has no text the transform will remain identity
              if(textNode.getTransform().equals(Transform.IDENTITY)) {
                populateTextTransform(textNode.getTransform(), shapeFacade, false);
                node = textNode;
              }
              else {
                // The wrapper group carries the shape's full transform, and the text node keeps
                // its text-only transform beneath it.
                populateTransform(node.getTransform(), shapeFacade, false);
                node.getChildren().add(textNode);
              }

            }
            else {
              node = textNode;

              // A leaf shape's text node becomes the child itself, so its transform combines the
              // shape transform with the text transform.
              populateTextTransform(node.getTransform(), shapeFacade, false);
              populateTextBoundingBox(node.getBoundingBox(), shapeFacade);
            }

            parent.getChildren().add(node);
          }
          else {
            node = null;
          }
        }

        // A shape with sub-shapes always gets a parent for its descendants. If neither an image
        // nor a text node was made, a bare GroupNode with the shape's transform is created;
        // otherwise the descendants go under the node built above.
        if (shapeFacade.containsShapes()) {
          if (node == null) {
            node = new GroupNode();
            node.setOrder(currentOrder++);
            populateTransform(node.getTransform(), shapeFacade, false);
            parent.getChildren().add(node);
          }
          createChildNodes(shapeFacade, node);
        }
      }
    }
  }


  /**
   * Walks the tree depth first and fills out with one text node per non-deleted shape that has
   * text. The slot is found by matching the shape's first possible name, then its base master id,
   * against textNodes; unmatched nodes are appended, and nodes from shapes with no possible names
   * are dropped.
   */
  protected void createGroupGraphicNodes(ShapeCollectionFacade shapeCollectionFacade, List<Object> textNodes, List<GraphicNode> out, Point childrenOffset, TextObjectLibraries textObjectLibraries) {

    for (ShapeFacade shapeFacade : shapeCollectionFacade.getShapeFacades()) {
      if (! shapeFacade.isDeleted()) {

        // Create the graphic text node
        GraphicNode node = createTextNode(shapeFacade, textObjectLibraries);
        boolean isTextNode = false;
        if (node != null) {
          // The bounding box is not taken from this child's own geometry. It is whatever
          // geomParser.generateBoundingBox returns at this point, mapped through the 2x2 part of
          // the parent collection's transform.
          populateTransform(node.getTransform(),shapeFacade, false);
          populateBoundingBox(node.getBoundingBox(),geomParser, shapeCollectionFacade);

          if (childrenOffset != null) {
            // The offset point is run through the node's own transform, and the result replaces
            // the node's position.
            node.getTransform().setPosition(node.getTransform().transform(childrenOffset));
          }
          isTextNode = true;
        }

        // Put the text node into its slot from the meta data, or append it
        if (shapeFacade.getPossibleNames().size()>0 && node != null) {

          // indexOf uses equals, so an Integer entry in textNodes can match the boxed base master
          // id. With textNodes ["Label", 42], a child named "Label" fills slot 0, a child from
          // master 42 named "Other" fills slot 1, and any other child is appended after the
          // reserved slots. A later match to the same slot overwrites the earlier one.
          int index = textNodes.indexOf(shapeFacade.getPossibleNames().iterator().next());
          if (index == -1) {
            index = textNodes.indexOf(shapeFacade.getBaseMasterId());
          }

          if (index != -1) {
            out.set(index,node);
          } else if (isTextNode) {
            out.add(node);
          }

        }

        // The walk descends into every shape, including those that produced no text node.
        createGroupGraphicNodes(shapeFacade, textNodes, out, childrenOffset, textObjectLibraries);
      }
    }
  }


  /**
   * The group's accumulated scale is pushed before its children are built, so their geometry sees
   * all enclosing flips. The finally pops it even if building fails, which keeps the stack
   * balanced for sibling shapes. Children are built with isWorldSpace false, so their positions
   * are relative to the group.
   */
  protected Node createGroupNode(ShapeFacade shapeFacade, boolean isWorldSpace, TextObjectLibraries textObjectLibraries) {
    GroupNode group = new GroupNode();
    group.setOrder(currentOrder++);
    populateTransform(group.getTransform(), shapeFacade, isWorldSpace);
    parentScales.push(parentScales.peek().multiply(getScale(shapeFacade)));

    try {
      if (shapeFacade.containsShapes()) {
        NodeList<Node> childShapeNodes = buildNodesFromShapes(shapeFacade.getShapeFacades(), false);
        group.getChildren().addAll(childShapeNodes);
      }

      // The group itself may also have geometry or text of its own
      if (hasGeometry(shapeFacade) || hasText(shapeFacade)) {
        Node node = createGraphicNode(shapeFacade, isWorldSpace, textObjectLibraries);
        // The group's own graphic is reset to identity because it sits inside the group, which
        // already carries the shape's transform; keeping both would apply it twice.
        node.getTransform().makeIdentity();
        group.getChildren().add(node);
      }
    }
    finally {
      parentScales.pop();
    }
    return group;
  }

  /**
   * Reads each row under the shape's "Character" branch into a TextBlockStyle and each row under
   * "Paragraph" into a TextParagraphStyle, both keyed by the row's property index. fieldLibrary is
   * left empty here. A shape with no such branch gets empty maps, and createTextGraphicRecursively
   * then falls back to default styles.
   */
  private TextObjectLibraries buildTextObjectLibraries(ShapeFacade shapeFacade){
    TextObjectLibraries textObjectLibraries = new TextObjectLibraries();

    // Get the color adapter
    ColorAdapter colorAdapter = new ColorAdapter();

    // First, we build up the character library
    TreeNode<PropertyChain> shapePropertyChainTree = shapeFacade.getProjectFacade().getPropertyChainTree(shapeFacade);

    // Get the main text branch of the Tree
    TreeNode<PropertyChain> characterPropertyChainTree = PropertyChainTreeUtils.getSelfOrFirstChildPropertyChainTreeNode(shapePropertyChainTree, "Character");

    // There may be a global text style for this entire shape, if so, gather it
    if (characterPropertyChainTree != null) {
      // Any sub branches correspond to a range of text
      for (TreeNode<PropertyChain> rowChainTree : characterPropertyChainTree.getChildren()){

        // Create the text block style
        TextBlockStyle style = new TextBlockStyle();

        // The colour property's custom value is an RgbaColor, which ColorAdapter turns into the
        // diagram's colour type.
        style.setColor(     colorAdapter.adapt((RgbaColor) TextCharacterPropertyTypes.COLOR.evaluate(shapeFacade, rowChainTree).getCustomValue()));
        style.setFont(      TextCharacterPropertyTypes.FONT.evaluate(shapeFacade, rowChainTree).getString());
        style.setLetterSpacing(new UnitValue(                                            TextCharacterPropertyTypes.LETTERSPACE.evaluate(shapeFacade, rowChainTree).getDouble(),        Unit.inch));
        style.setCaseType((int)                                                          TextCharacterPropertyTypes.CASE.evaluate(shapeFacade, rowChainTree).getLong());
        // The size is read in inches and passed through FontSizeConstrainer before it is stored on
        // the style.
        UnitValue size = new UnitValue(                                      TextCharacterPropertyTypes.SIZE.evaluate(shapeFacade, rowChainTree).getDouble(),        Unit.inch);
        style.setSize(FontSizeConstrainer.constrain(size));
        style.setKerning(new UnitValue(Unit.pixel));

        // Bit toggles for the style
        int fontStyle       = (int)                                                         TextCharacterPropertyTypes.STYLE.evaluate(shapeFacade, rowChainTree).getLong();
        boolean bold =      (fontStyle & BOLD_FLAG) == BOLD_FLAG;
        boolean italic =    (fontStyle & ITALIC_FLAG) == ITALIC_FLAG;
        boolean underline = (fontStyle & UNDERLINE_FLAG) == UNDERLINE_FLAG;

        style.setBold(bold);
        style.setItalic(italic);
        style.setUnderline(underline);

        // Key the style by its row index
        int index = rowChainTree.getData().getPropertyIndex();
        // A row index that appears twice keeps the later row's style.
        textObjectLibraries.textStyleLibrary.put(index, style);
      }
    }

    // Next we build up the paragraph library
    TreeNode<PropertyChain> paragraphPropertyChainTree = PropertyChainTreeUtils.getSelfOrFirstChildPropertyChainTreeNode(shapePropertyChainTree, "Paragraph");
    if (paragraphPropertyChainTree != null) {
      // Any sub branches correspond to a range of text
      for (TreeNode<PropertyChain> rowChainTree : paragraphPropertyChainTree.getChildren()){
        TextParagraphStyle style = new TextParagraphStyle();

        // Horizontal Alignment
        switch ((int)TextParagraphPropertyTypes.HORIZONTAL_ALIGNMENT.evaluate(shapeFacade, rowChainTree).getLong()) {
          // Visio values 0 to 4 map to left, center, right, justified and forced-justified. Any
          // other value falls back to center.
          case 0:
            style.setAlignment(HorizontalAlignment.left);           // Flush Left
            break;
          case 1:
            style.setAlignment(HorizontalAlignment.center);         // Centered
            break;
          case 2:
            style.setAlignment(HorizontalAlignment.right);          // Flush Right
            break;
          case 3:
            style.setAlignment(HorizontalAlignment.justified);      // Justified
            break;
          case 4:
            style.setAlignment(HorizontalAlignment.forcedJustified);// Justified Forced Justify
            break;
          default:
            style.setAlignment(HorizontalAlignment.center);
        }

        style.setBullet(TextParagraphPropertyTypes.BULLET.evaluate(shapeFacade, rowChainTree).getBoolean());

        // Key the style by its row index
        int index = rowChainTree.getData().getPropertyIndex();

        textObjectLibraries.paragraphStyleLibrary.put(index, style);

      }
    }
    return textObjectLibraries;
  }

  /**
   * Chooses one of three builds: foreign shapes become mapped image graphics, text-only shapes
   * become the mapped "Text Only" graphic, and everything else is parsed from geometry into
   * whatever graphic generateGraphic produces. Type-specific population follows, and then a
   * separate text child is added when the shape has text. The affected-node push here is matched
   * by the pop at the end.
   */
  protected GraphicNode createGraphicNode(ShapeFacade shapeFacade, boolean isWorldSpace, TextObjectLibraries textObjectLibraries) {
    Graphic graphic;
    GraphicNode node = new GraphicNode();
    warnings.pushAffectedNode(node);
    node.setOrder(currentOrder++);

    if (isImageGraphic(shapeFacade)) {
      graphic = createImageGraphic(shapeFacade);
      node.setGraphic(graphic);

      populateTransform(node.getTransform(), shapeFacade, isWorldSpace);
      populateBoundingBox(node.getBoundingBox(), shapeFacade);

    } else if (isTextGraphic(shapeFacade)) {
      try {
        // Text-only shapes are placed with the text transform and text bounding box instead of the
        // shape's own.
        graphic = mappingManager.createGraphic("Text Only");
        node.setGraphic(graphic);

        populateTextTransform(node.getTransform(), shapeFacade, isWorldSpace);
        populateTextBoundingBox(node.getBoundingBox(), shapeFacade);
      }
      catch (PathNotFoundException pnfe) {
        // If "Text Only" is not in the mapping, a MissingGraphic is placed with the shape's normal
        // transform and box.
        warnings.warn(new PathNotFoundWarning("Could not create a text node.", pnfe));

        graphic = new MissingGraphic("Unknown");
        node.setGraphic(graphic);

        populateTransform(node.getTransform(), shapeFacade, isWorldSpace);
        populateBoundingBox(node.getBoundingBox(), shapeFacade);
      }

    } else {
      // The geometry path starts a new top-level shape using the current accumulated flip scale.
      // No bounding box is set here.
      geomParser.startNewShape(shapeFacade, parentScales.peek());
      geomParser.parseFillStyle(shapeFacade);
      geomParser.parseLineStyle(shapeFacade);

      geomParser.parseCommands(shapeFacade);

      graphic = geomParser.generateGraphic();
      node.setGraphic(graphic);

      populateTransform(node.getTransform(), shapeFacade, isWorldSpace);

    }


    // populateGraphicNode runs before the type dispatch, so every graphic node takes the shape's
    // id when that id is non-negative.
    populateGraphicNode(node, shapeFacade);
    if (graphic instanceof MissingGraphic) {
      populateMissingGraphic((MissingGraphic) graphic, shapeFacade);
    }

    else if (graphic instanceof ShapeGraphic) {
      populateShapeGraphic((ShapeGraphic) graphic, shapeFacade);
    }
    else if (graphic instanceof LineGraphic) {
      populateLineGraphic((LineGraphic) graphic, shapeFacade);
    }

    else if (graphic instanceof ImageGraphic) {

      try{
        populateImageGraphic((ImageGraphic) graphic, shapeFacade);
      }
      catch (Exception e) {

        // If this shows up in the logs, we should investigate and see if this Warning.Exception can be handled
        // more cleanly.
        warnings.warn(new ActionFailedWarning("Could not convert the image data!", e));

        Graphic missing = new MissingGraphic("image");
        // The MissingGraphic that replaces a failed image keeps the image's bounding box, so the
        // placeholder covers the same area.
        missing.getProperties().setBoundingBox(graphic.getProperties().getBoundingBox());
        graphic = missing;

        node.setGraphic(graphic);
        populateMissingGraphic((MissingGraphic) graphic, shapeFacade);
      }
    }
    else if (graphic instanceof TextGraphic) {
      populateTextGraphic((TextGraphic) graphic, shapeFacade, textObjectLibraries);
    }
    else {
      warnings.warn(new ImportNodeUnsupportedWarning(graphic, getDisplayName()));
    }

    // add text children
    GraphicNode textChild = createTextNode(shapeFacade, textObjectLibraries);
    if (textChild != null) {
      node.getChildren().add(textChild);
      // For line graphics, NodeUtil.fitChildrenBoundingBoxes is run once the text child is added,
      // fitting the children's bounding boxes.
      if(graphic instanceof LineGraphic){
        NodeUtil.fitChildrenBoundingBoxes(node);
      }
    }
    warnings.popAffectedNode();
    return node;
  }

  /**
   * Tries each possible name in order, and the first that the mapping manager can create wins. If
   * none can, it warns and returns a MissingGraphic named after the first possible name, or
   * "unknown" when the shape has none.
   */
  protected Graphic createGraphic(ShapeFacade shapeFacade) {
    // try and get a valid solmeno graphic
    for (String name : shapeFacade.getPossibleNames()) {
      try {
        return mappingManager.createGraphic(name);
      }
      catch (PathNotFoundException ignored) {}
    }

    String path = shapeFacade.getPossibleNames().size() == 0 ? "unknown" : shapeFacade.getPossibleNames().iterator().next();
    warnings.warn(new PathNotFoundWarning("The graphic could not be determined.", new PathNotFoundException(path)));
    return new MissingGraphic(path);
  }

  /**
   * The mapped graphic is looked up by the foreign type string. Missing foreign data produces a
   * MissingKeyWarning and a MissingGraphic named "Foreign".
   */
  private Graphic createImageGraphic(ShapeFacade shapeFacade) {
    // try and get the type - the image data should be accessible via shapeFacade.getShape().getForeignData();
    if (shapeFacade.getShape().getForeignData() != null) {
      try {
        return mappingManager.createGraphic(shapeFacade.getShape().getForeignData().getForeignType());
      }
      catch (PathNotFoundException e) {
        warnings.warn(new PathNotFoundWarning("Could not determine the foreign data type to create", e));
        return new MissingGraphic(shapeFacade.getShape().getForeignData().getForeignType());
      }
    }

    warnings.warn(new MissingKeyWarning("The key for foreign type is missing.", "foreignDataType"));
    return new MissingGraphic("Foreign");
  }


  /**
   * Returns null when the assembled text prints as an empty string, so shapes without text get no
   * child. Otherwise the node takes the next order, the text transform, the text box and the
   * margins. populateGraphicNode gives it the shape's id when that id is non-negative, and
   * createChildNodes clears it again.
   */
  protected GraphicNode createTextNode(ShapeFacade shapeFacade, TextObjectLibraries textObjectLibraries) {
    GraphicNode textChild = null;
    TextGraphic textGraphic = createTextGraphic(shapeFacade, textObjectLibraries);
    if (!textGraphic.toString().equals("")){
      textChild = new GraphicNode();
      textChild.setOrder(currentOrder++);
      textChild.setNoId();
      textChild.setGraphic(textGraphic);
      populateGraphicNode(textChild, shapeFacade);
      populateTextTransform(textChild.getTransform(), shapeFacade);
      populateTextBoundingBox(textChild.getBoundingBox(), shapeFacade);
      populateTextStyle(textGraphic.getStyle(), shapeFacade);
    }
    return textChild;
  }

  /**
   * Walks the shape's text XML in order. A cp element switches the current character style, a pp
   * element starts a new paragraph, a fld element inserts field text, and plain strings are
   * inserted split into lines. Both styles start from row 0, or from defaults when row 0 is
   * missing.
   */
  private void createTextGraphicRecursively(TextGraphic textGraphic, ShapeFacade shapeFacade, TextObjectLibraries textObjectLibraries){
    // The style for the current block and paragraph
    TextBlockStyle blockStyle = textObjectLibraries.textStyleLibrary.get(0);
    TextParagraphStyle paragraphStyle = textObjectLibraries.paragraphStyleLibrary.get(0);

    // There may not be styles defined properly up top?
    if (blockStyle == null){
      blockStyle = new TextBlockStyle();
    }
    if (paragraphStyle == null){
      paragraphStyle = new TextParagraphStyle();
    }

    // The current text paragraph
    TextParagraph paragraph = null;

    for (Object child : shapeFacade.getShape().getTextXml()) {
      if (child instanceof JAXBElement) {
        JAXBElement jaxb = (JAXBElement) child;
        Object childValue = jaxb.getValue();

        // Collect new Character styles
        if (childValue instanceof CpType) {
          // Compute the new style, falling back to a warning if the style could not be determined
          int textStyleId = (int) ((CpType) childValue).getIX();
          // An unknown character index keeps the previous style and only warns.
          if (textObjectLibraries.textStyleLibrary.containsKey(textStyleId)) {
            blockStyle = textObjectLibraries.textStyleLibrary.get(textStyleId);
          }
          else {
            warnings.warn(new MissingKeyWarning("The text styling could not be determined and may look incorrect.", Integer.toString(textStyleId, 10)));
          }
        }

        // Collect new Paragraph styles
        else if (childValue instanceof PpType){
          int paragraphStyleId = (int) ((PpType)childValue).getIX();

          // only start a new paragraph if the style is known
          if (textObjectLibraries.paragraphStyleLibrary.containsKey(paragraphStyleId)) {
            paragraphStyle = textObjectLibraries.paragraphStyleLibrary.get(paragraphStyleId);

            if (textGraphic.getParagraphs().size() > 0 && textGraphic.getParagraphs().get(textGraphic.getParagraphs().size() - 1).toString().equals("")) {
              textGraphic.getParagraphs().remove(textGraphic.getParagraphs().size()-1);
            }

            paragraph = new TextParagraph(paragraphStyle);
            textGraphic.getParagraphs().add(paragraph);
          }
        }
        else if (childValue instanceof FldType) {
          FldType fld = (FldType) childValue;
          int fieldId = (int) fld.getIX();
          String string;

          // buildTextObjectLibraries leaves fieldLibrary empty, so the value stored on the field
          // element is what gets used.
          if(textObjectLibraries.fieldLibrary.containsKey(fieldId)) {

            string = textObjectLibraries.fieldLibrary.get(fieldId);
          } else {

            // TODO: Support more sophisticated meta data soon... but for now
            // take the value being used by the editor
            string = fld.getValue();
          }

          // If the string is empty, there is no text to supply
          if (StringUtils.isEmpty(string)) {
            // An empty or null field contributes nothing and does not create a paragraph.
            continue;
          }

          // Split the lines of the field
          String[] values = TransformUtils.splitLines(string, false);

          // The first line is appended to the current paragraph, which is created if needed, and
          // each further line starts its own paragraph. A field reading "a" then "b" on two lines
          // puts "a" in the current paragraph and "b" in a new one.
          if (values.length > 0) {
            TextBlock textBlock = new TextBlock(values[0], blockStyle);

            if (paragraph == null) {
              paragraph = new TextParagraph(paragraphStyle);
              textGraphic.getParagraphs().add(paragraph);
            }

            paragraph.getTextBlocks().add(textBlock);

            for (int i=1; i<values.length; i++) {
              textBlock = new TextBlock(values[i], blockStyle);
              paragraph = new TextParagraph(paragraphStyle);
              textGraphic.getParagraphs().add(paragraph);
              paragraph.getTextBlocks().add(textBlock);
            }
          }
        }
      }

      // Add Strings of Text
      else if (child instanceof String) {
        // do case transformations if needed
        String value = (String) child;
        // Case type 1 upper-cases the text, and case type 2 uses WordUtils.capitalize, which turns
        // "hello world" into "Hello World". This applies only to plain strings, not to fields.
        if (blockStyle.getCaseType() == 1) {
          // all caps
          value = value.toUpperCase();
        }
        else if (blockStyle.getCaseType() == 2) {
          // Initial caps
          value = WordUtils.capitalize(value);
        }

        String[] values = TransformUtils.splitLines(value, false);

        // if there is something besides an empty string...
        if (values.length > 0) {
          // Add the first block
          TextBlock textBlock = new TextBlock(values[0], blockStyle);
          if (paragraph == null) {
            paragraph = new TextParagraph(paragraphStyle);
            textGraphic.getParagraphs().add(paragraph);
          }
          paragraph.getTextBlocks().add(textBlock);

          // add the remaining blocks creating a new paragraph for each one
          for (int i = 1; i < values.length; i++) {
            textBlock = new TextBlock(values[i], blockStyle);
            paragraph = new TextParagraph(paragraphStyle);
            textGraphic.getParagraphs().add(paragraph);
            paragraph.getTextBlocks().add(textBlock);
          }
        }
        // otherwise leave it blank
      }
    }

    // Handle special case where the shape does not have any children
    if (paragraph == null && !shapeFacade.containsShapes()) {
      // fall back to the text of the master shapes
      for (ShapeFacade masterShapeFacade : PropertyChainTreeUtils.getMasterShapeFacades(shapeFacade)) {
        // Master text is used only when this shape started no paragraph and has no sub-shapes. It
        // is appended into the same graphic using this shape's style maps, not the master's.
        createTextGraphicRecursively(textGraphic, masterShapeFacade, textObjectLibraries);
      }
    }
  }

  /**
   * A new "Text Only" graphic is requested from the mapping on every call. If the mapping returns
   * some other graphic type, or none, a plain TextGraphic is used instead. After the text is
   * filled in, one trailing paragraph that prints as empty is dropped.
   */
  protected TextGraphic createTextGraphic(ShapeFacade shapeFacade, TextObjectLibraries textObjectLibraries) {
    // Get the text node from the library
    TextGraphic textGraphic;

    try {
      Graphic graphic = mappingManager.createGraphic("Text Only");
      if (graphic instanceof TextGraphic) {
        textGraphic = (TextGraphic) graphic;
      }
      else {
        warnings.warn(new ActionFailedWarning(new Exception("Expected a TextNode")));
        textGraphic = new TextGraphic();
      }
    }
    // could not find a text node in the library, create the default one
    catch (PathNotFoundException e) {
      // Warn that we could not make the node
      warnings.warn(new PathNotFoundWarning("could not create a text node.", e));
      textGraphic = new TextGraphic();
    }

    createTextGraphicRecursively(textGraphic, shapeFacade, textObjectLibraries);

    // Cleanup any trailing newlines
    if (textGraphic.getParagraphs().size() > 0 && textGraphic.getParagraphs().get(textGraphic.getParagraphs().size() - 1).toString().equals("")) {
      textGraphic.getParagraphs().remove(textGraphic.getParagraphs().size()-1);
    }

    return textGraphic;
  }

  /**
   * Visio ids are non-negative. A negative id leaves the node without one instead of storing the
   * negative value.
   */
  protected void populateGraphicNode(GraphicNode node, ShapeFacade shapeFacade) {
    int id = shapeFacade.getShape().getId();
    if (id >= 0) {
      node.setId(id);
    }
    else {
      node.setNoId();
    }
  }

  /**
   * Does nothing in this class. It is protected, so a subclass can override it to add to missing
   * graphics.
   */
  protected void populateMissingGraphic(MissingGraphic graphic, ShapeFacade shapeFacade) {
  }


  /**
   * The fill goes through ShapeStyleMutator first, and then the outline is set from the same line
   * properties that line graphics use.
   */
  protected void populateShapeGraphic(ShapeGraphic graphic, ShapeFacade shapeFacade) {
    populateShapeStyle(graphic.getStyle(), shapeFacade);
    populateLineStyle(graphic.getStyle().getLineStyle(), shapeFacade);
  }


  protected void populateShapeStyle(ShapeStyle style, ShapeFacade shapeFacade) {
    new ShapeStyleMutator(shapeFacade).mutate(style);
  }


  /**
   * Begin and end arrows are looked up separately. An id of 0 or below gives a null graphic, which
   * means no arrowhead at that end.
   */
  protected void populateLineGraphic(LineGraphic graphic, ShapeFacade shapeFacade) {
    Graphic startGraphic = getArrowGraphic(GeneralPropertyTypes.ARROW_BEGIN.evaluate(shapeFacade).getLong());
    Graphic endGraphic = getArrowGraphic(GeneralPropertyTypes.ARROW_END.evaluate(shapeFacade).getLong());

    graphic.setStartGraphic(startGraphic);
    graphic.setEndGraphic(endGraphic);

    populateLineStyle(graphic.getStyle(), shapeFacade);
  }

  protected void populateLineStyle(LineStyle lineStyle, ShapeFacade shapeFacade) {

    // Line weight is read as inches into the width.
    UnitValue width = new UnitValue(LineStylePropertyTypes.LINE_WEIGHT.evaluate(shapeFacade).getDouble(), defaultPositionUnit);

    // This is a little confusing because Solmeno uses opacity and Visio uses transparency
    UnitValue opacity = new UnitValue(1.0, Unit.ratio).subtract(
        new UnitValue(GeneralPropertyTypes.TRANSPARENCY.evaluate(shapeFacade).getDouble(), defaultScaleUnit));

    RgbaColor lineColor = (RgbaColor) LineColorPropertyTypes.LINE_COLOR.evaluate(shapeFacade).getCustomValue();

    // TODO: LinePatternEditType mapping
    long patternType = LineStylePropertyTypes.LINE_PATTERN.evaluate(shapeFacade).getLong();

    LineStyle.Pattern pattern;
    // Pattern 0 maps to none and 1 to solid. Every other Visio pattern number maps to
    // dashedMedium.
    if (patternType == 0L) {
      pattern = LineStyle.Pattern.none;
    }
    else if (patternType == 1L) {
      pattern = LineStyle.Pattern.solid;
    }
    else {
      pattern = LineStyle.Pattern.dashedMedium;
    }

    lineStyle.setColor(new ColorAdapter().adapt(lineColor));
    lineStyle.setWidth(width);
    lineStyle.setPattern(pattern);
    // Opacity was computed as 1 minus the Visio transparency, so a transparency of 0.25 gives an
    // opacity of 0.75.
    lineStyle.setOpacity(opacity);
  }


  /**
   * Does nothing when the shape has no text XML. Otherwise it builds a fresh text graphic and
   * appends its paragraphs after any already present on the given graphic.
   */
  protected void populateTextGraphic(TextGraphic textGraphic, ShapeFacade shapeFacade, TextObjectLibraries textObjectLibraries) {
    List<Serializable> textXmlElements = shapeFacade.getShape().getTextXml();
    if (textXmlElements != null && !textXmlElements.isEmpty()) {

      TextGraphic temp = createTextGraphic(shapeFacade, textObjectLibraries);

      textGraphic.getParagraphs().addAll(temp.getParagraphs());
      populateTextStyle(textGraphic.getStyle(), shapeFacade);
    }
  }


  protected void populateTextStyle(TextStyle style, ShapeFacade shapeFacade) {
    VerticalAlignment verticalAlign;
    int vAlign = (int) GeneralPropertyTypes.VERTICAL_ALIGN.evaluate(shapeFacade).getLong();
    // Values 0, 1 and 2 map to top, middle and bottom. Any other value falls back to middle.
    switch (vAlign) {
      case 0:
        verticalAlign = VerticalAlignment.top;
        break;
      case 1:
        verticalAlign = VerticalAlignment.middle;
        break;
      case 2:
        verticalAlign = VerticalAlignment.bottom;
        break;
      default:
        verticalAlign = VerticalAlignment.middle;
        break;
    }

    // All four margins are read in inches.
    UnitValue topMargin = new UnitValue(GeneralPropertyTypes.MARGIN_TOP.evaluate(shapeFacade).getDouble(), Unit.inch);
    UnitValue bottomMargin = new UnitValue(GeneralPropertyTypes.MARGIN_BOTTOM.evaluate(shapeFacade).getDouble(), Unit.inch);
    UnitValue leftMargin = new UnitValue(GeneralPropertyTypes.MARGIN_LEFT.evaluate(shapeFacade).getDouble(), Unit.inch);
    UnitValue rightMargin = new UnitValue(GeneralPropertyTypes.MARGIN_RIGHT.evaluate(shapeFacade).getDouble(), Unit.inch);

    style.setVerticalAlignment(verticalAlign);
    style.setTopMargin(topMargin);
    style.setBottomMargin(bottomMargin);
    style.setLeftMargin(leftMargin);
    style.setRightMargin(rightMargin);

  }

  /**
   * Fills the style like a shape, then stores the raw foreign bytes. The file name is the hex MD5
   * of the bytes, a dot and the first extension of the detected MIME type, so identical image
   * bytes get the same name. A shape without foreign data throws, and createGraphicNode turns that
   * into a MissingGraphic.
   */
  private void populateImageGraphic(ImageGraphic graphic, ShapeFacade shapeFacade) throws Exception {
    populateShapeStyle(graphic.getStyle(), shapeFacade);
    populateLineStyle(graphic.getStyle().getLineStyle(), shapeFacade);

    if (shapeFacade.getShape().getForeignData() != null) {

      byte[] data = shapeFacade.getShape().getForeignData().getBuffer().getByteData();
      graphic.getImageData().setSource(data);

      String ext = ".unknown";
      if (graphic.getImageData().getMimeType().getExtensions().length > 0)
        ext = graphic.getImageData().getMimeType().getExtensions()[0];

      // We need a unique identifier (this will also reduce the number of copies of files that get
      // added to the package!
      String fileName = DigestUtils.md5Hex(data) + "." + ext;
      graphic.setFileName(fileName);
    }

    else {
      throw new Exception("Image is missing a foreign data element");
    }
  }


  /**
   * Uses the parser's current bounding box, mapped through only the 2x2 part of the collection's
   * transform.
   */
  protected void populateBoundingBox(BoundingBox boundingBox, GeomParser geomParser, ShapeCollectionFacade shapeCollectionFacade) {
    boundingBox.setMinMax(geomParser.generateBoundingBox());
    boundingBox.applyTransform2x2(shapeCollectionFacade.getTransform());
  }

  /**
   * The line and command parsing feeds geomParser's state, but the box itself is fitted from (0,0)
   * to the shape's Width and Height and then mapped through the owner's 2x2 transform. A 2 x 1
   * inch shape under an identity owner gives (0,0) to (2,1).
   */
  protected void populateBoundingBox(BoundingBox boundingBox, ShapeFacade shapeFacade) {
    geomParser.parseLineStyle(shapeFacade);
    geomParser.parseCommands(shapeFacade);

    // Take the actual height / width of the shape
    Point dimensions = new Point(GeneralPropertyTypes.WIDTH.evaluate(shapeFacade).getDouble(), GeneralPropertyTypes.HEIGHT.evaluate(shapeFacade).getDouble(), defaultPositionUnit);

    boundingBox.fit(new Point[]{new Point(0.0, 0.0, Unit.pixel), dimensions});

    boundingBox.applyTransform2x2(shapeFacade.getOwnerFacade().getTransform());     // todo: this may not be the right way to handle the parent, if a shape has a multilevel deep nesting it may not be handled correctly
  }



  /**
   * The fallback to the shape's Width and Height applies only when both text dimensions are 0 or
   * less. TextWidth 0 with TextHeight 0.5 keeps (0, 0.5).
   */
  protected void populateTextBoundingBox(BoundingBox boundingBox, ShapeFacade shapeFacade) {

    // The text block may have a different size than the shape
    Point dimensions = new Point(GeneralPropertyTypes.TEXT_WIDTH.evaluate(shapeFacade).getDouble(), GeneralPropertyTypes.TEXT_HEIGHT.evaluate(shapeFacade).getDouble(), defaultPositionUnit);

    // When neither text height nor text width is set, fall back to the shape size
    if (dimensions.getX().getValue() <= 0 && dimensions.getY().getValue() <= 0) {
      dimensions = new Point(GeneralPropertyTypes.WIDTH.evaluate(shapeFacade).getDouble(), GeneralPropertyTypes.HEIGHT.evaluate(shapeFacade).getDouble(), defaultPositionUnit);
    }

    boundingBox.fit(new Point[]{new Point(0.0, 0.0, Unit.pixel), dimensions});

    boundingBox.applyTransform2x2(shapeFacade.getOwnerFacade().getTransform());     // todo: this may not be the right way to handle the parent, if a shape has a multilevel deep nesting it may not be handled correctly
  }



  /**
   * In world space the position goes through the owner's full transform, including translation;
   * otherwise only the 2x2 part is applied. The local pin is mapped and negated into the origin
   * offset. When the owner's x and y scales have opposite signs, the rotation is negated: an owner
   * scale of (-1, 1) turns 0.5 rad into -0.5 rad.
   */
  protected void populateTransform(Transform transform, Point position, UnitValue rotation, Point scale, Point localPosition, ShapeCollectionFacade shapeCollectionFacade, boolean isWorldSpace) {

    if (isWorldSpace) {
      position = shapeCollectionFacade.getTransform().transform(position);
    }
    else {
      position = shapeCollectionFacade.getTransform().transform2x2(position);
    }

    localPosition = shapeCollectionFacade.getTransform().transform2x2(localPosition).scale(new UnitValue(-1.0, Unit.ratio));
    if (shapeCollectionFacade.getTransform().getScale().getX().getValue()*shapeCollectionFacade.getTransform().getScale().getY().getValue() < 0.0){
      rotation = rotation.negate();
    }

    transform.setPosition(position);
    transform.setRotation(rotation);
    transform.setScale(scale);
    transform.setOriginOffset(localPosition);

  }

  /**
   * Reads the pin, angle, local pin and flips from the shape, then delegates to the owner-relative
   * overload. A true RESIZE_MODE locks both scale axes, and otherwise both are unlocked.
   */
  protected void populateTransform(Transform transform, ShapeFacade shapeFacade, boolean isWorldSpace) {

    Point position = new Point(GeneralPropertyTypes.PIN_X.evaluate(shapeFacade).getDouble(), GeneralPropertyTypes.PIN_Y.evaluate(shapeFacade).getDouble(), defaultPositionUnit);
    Point scale = new Point(1.0, 1.0, Unit.ratio);
    UnitValue rotation = new UnitValue(GeneralPropertyTypes.ANGLE.evaluate(shapeFacade).getDouble(), defaultRotationUnit);
    Point localPosition = new Point(GeneralPropertyTypes.LOC_PIN_X.evaluate(shapeFacade).getDouble(), GeneralPropertyTypes.LOC_PIN_Y.evaluate(shapeFacade).getDouble(), defaultPositionUnit);

    if (GeneralPropertyTypes.FLIP_X.evaluate(shapeFacade).getBoolean()) {
      scale.getX().setValue(-1.0);
    }
    if (GeneralPropertyTypes.FLIP_Y.evaluate(shapeFacade).getBoolean()) {
      scale.getY().setValue(-1.0);
    }

    populateTransform(transform, position, rotation, scale, localPosition, shapeFacade.getOwnerFacade(), isWorldSpace);

    boolean xScaleLocked = false;
    boolean yScaleLocked = false;
    if (GeneralPropertyTypes.RESIZE_MODE.evaluate(shapeFacade).getBoolean()) {
      xScaleLocked = true;
      yScaleLocked = true;
    }

    transform.setXScaleLocked(xScaleLocked);
    transform.setYScaleLocked(yScaleLocked);
  }

  /**
   * Builds the shape's own transform, builds the text transform on top of it, and writes base dot
   * text back into the given transform.
   */
  protected void populateTextTransform(Transform transform, ShapeFacade shapeFacade, boolean isWorldSpace) {
    Transform base = new Transform();
    populateTransform(base, shapeFacade, isWorldSpace);
    populateTextTransform(transform, shapeFacade);

    // TODO: Should I use dot or compose?
    base.dot(transform, transform);
  }

  /**
   * The text pin, angle and local pin are always mapped in the owner's 2x2 space, never in world
   * space, and the scale is fixed at (1,1), so shape flips do not mirror the text here.
   */
  protected void populateTextTransform(Transform transform, ShapeFacade shapeFacade) {

    // The text block may be placed and rotated independently of the shape
    Point position = new Point(GeneralPropertyTypes.TEXT_PIN_X.evaluate(shapeFacade).getDouble(),
        GeneralPropertyTypes.TEXT_PIN_Y.evaluate(shapeFacade).getDouble(),
        defaultPositionUnit);
    UnitValue rotation = new UnitValue(GeneralPropertyTypes.TEXT_ANGLE.evaluate(shapeFacade).getDouble(), defaultRotationUnit);
    Point localPosition = new Point(GeneralPropertyTypes.TEXT_LOC_PIN_X.evaluate(shapeFacade).getDouble(), GeneralPropertyTypes.TEXT_LOC_PIN_Y.evaluate(shapeFacade).getDouble(), defaultPositionUnit);

    if (position != null && rotation != null) {
         populateTransform(transform, position, rotation, new Point(1.0, 1.0, Unit.ratio), localPosition, shapeFacade.getOwnerFacade(), false);
    }
    else {
       transform.makeIdentity();
    }

  }

  protected Graphic getArrowGraphic(long graphicId) {
    // Negative ids and 0 both mean no arrow, and the mapping library is not asked.
    if (graphicId < 0 || graphicId == NO_LINE_POINT_GRAPHIC_ID) {
      return null;
    }

    try {
      return mappingManager.createGraphic(ARROW_STYLES_LIBRARY, String.valueOf(graphicId));
    }
    catch (PathNotFoundException e) {
      // TODO: There is no fallback id for the visio arrow types yet, so this path always warns

      String fallbackId = "";
      if (fallbackId != null && fallbackId.length() > 0) {
        try {
          return mappingManager.createGraphic(ARROW_STYLES_LIBRARY, fallbackId);
        }
        catch (PathNotFoundException pnf) {
          warnings.warn(new PathNotFoundWarning("The line style could not be determined.", pnf));
        }
      }
      else {
        // A failed lookup only warns, and the method then returns null, so the line is drawn
        // without that arrowhead.
        warnings.warn(new PathNotFoundWarning("The line style could not be determined.", e));
      }
    }

    return null;
  }

  /**
   * Get meta-data for a given shapeId.  This will try each shape path in <code>shapeFacade.getPossibleNames()</code> with
   * <code>mappingManager.getMetaData(String id)</code> and return the first one found.
   *
   * @param shapeFacade The shape facade to get meta data from
   * @return The current {@code MetaData} bean
   * @throws com.solmeno.transform.diagram.library.PathNotFoundException If none of the <code>shapeFacade.getPossibleNames()</code>
   *     has meta data
   */
  private MetaData getGraphicMetadata(ShapeFacade shapeFacade) throws PathNotFoundException {
    // The first error is kept so that the exception thrown names the first name tried. A shape
    // with no possible names gets an exception for "N/A".
    PathNotFoundException firstError = null;
    for (String shapeId : shapeFacade.getPossibleNames()) {
      try {
        return mappingManager.getMetaData(shapeId);
      }
      catch (PathNotFoundException e) {
        if (firstError == null) {
          firstError = e;
        }
      }
    }

    if (firstError == null) {
      firstError = new PathNotFoundException("N/A");
    }

    throw firstError;
  }

  /**
   * Used as the source name in ImportNodeUnsupportedWarning.
   */
  private String getDisplayName() {
    return "Visio VSDX DiagramAdapter";
  }


  /**
   * Per-shape maps from row index to character style, paragraph style and field text. A fresh set
   * is built by buildTextObjectLibraries on each call, so styles never carry over from one shape
   * to another.
   */
  private class TextObjectLibraries {

    final Map<Integer, TextBlockStyle> textStyleLibrary;
    final Map<Integer, TextParagraphStyle> paragraphStyleLibrary;
    final Map<Integer, String> fieldLibrary;

    private TextObjectLibraries() {
      this.textStyleLibrary = new HashMap<Integer, TextBlockStyle>();
      this.paragraphStyleLibrary = new HashMap<Integer, TextParagraphStyle>();
      this.fieldLibrary = new HashMap<Integer, String>();
    }
  }

}

/*
 * Imports a VDX XML drawing document into a Diagram scene graph. The public importDiagram methods
 * unmarshal a stream with JAXB when needed and give the document to a new ThreadSafeImporter. That
 * importer holds all mutable state for the call. It first fills its color, font, style sheet and
 * master libraries. It then converts background pages, innermost first, before the chosen page,
 * turning shapes into GraphicNode, GroupNode or text nodes through the mapping manager and
 * GeomParser. Last, it links nodes from the page's Connects element. Master data is pushed and
 * popped on a stack around shapes, so nested shapes without their own Master reference inherit the
 * master of the shape that encloses them.
 */
package com.solmeno.transform.visio.v2003;

import com.solmeno.transform.NumericVersion;
import com.solmeno.transform.TransformUtils;
import com.solmeno.transform.TransformerOptions;
import com.solmeno.transform.Version;
import com.solmeno.transform.VersionConstants;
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
import com.solmeno.transform.importer.ImportException;
import com.solmeno.transform.importer.ImportVersionException;
import com.solmeno.transform.importer.VersionImporter;
import com.solmeno.transform.jaxb.JaxbXmlMarshaller;
import com.solmeno.transform.mapping.MetaData;
import com.solmeno.transform.tools.Connection;
import com.solmeno.transform.tools.InvalidConnectionException;
import com.solmeno.transform.tools.NodeUtil;
import com.solmeno.transform.visio.FontSizeConstrainer;
import com.solmeno.transform.visio.v2003.shape.ColorHandler;
import com.solmeno.transform.visio.v2003.shape.GeomConverter;
import com.solmeno.transform.visio.v2003.shape.GeomParser;
import com.solmeno.transform.visio.v2003.shape.SvgGeomConverter;
import com.solmeno.transform.warnings.WarningHandler;
import com.solmeno.transform.warnings.types.ActionFailedWarning;
import com.solmeno.transform.warnings.types.DefaultValueWarning;
import com.solmeno.transform.warnings.types.ImportNodeUnsupportedWarning;
import com.solmeno.transform.warnings.types.ImportValueUnsupportedWarning;
import com.solmeno.transform.warnings.types.MissingKeyWarning;
import com.solmeno.transform.warnings.types.PathNotFoundWarning;
import com.solmeno.transform.warnings.types.Warning;
import com.microsoft.schemas.visio._2003.core.AngleType;
import com.microsoft.schemas.visio._2003.core.BeginArrowType;
import com.microsoft.schemas.visio._2003.core.BottomMarginType;
import com.microsoft.schemas.visio._2003.core.CellType;
import com.microsoft.schemas.visio._2003.core.CharType;
import com.microsoft.schemas.visio._2003.core.ColorEntryType;
import com.microsoft.schemas.visio._2003.core.ConnectType;
import com.microsoft.schemas.visio._2003.core.ConnectsType;
import com.microsoft.schemas.visio._2003.core.CpType;
import com.microsoft.schemas.visio._2003.core.EndArrowType;
import com.microsoft.schemas.visio._2003.core.FaceNameType;
import com.microsoft.schemas.visio._2003.core.FieldType;
import com.microsoft.schemas.visio._2003.core.FillBkgndType;
import com.microsoft.schemas.visio._2003.core.FillForegndTransType;
import com.microsoft.schemas.visio._2003.core.FillForegndType;
import com.microsoft.schemas.visio._2003.core.FillPatternType;
import com.microsoft.schemas.visio._2003.core.FillType;
import com.microsoft.schemas.visio._2003.core.FldType;
import com.microsoft.schemas.visio._2003.core.FlipXType;
import com.microsoft.schemas.visio._2003.core.FlipYType;
import com.microsoft.schemas.visio._2003.core.ForeignDataType;
import com.microsoft.schemas.visio._2003.core.HeightType;
import com.microsoft.schemas.visio._2003.core.LeftMarginType;
import com.microsoft.schemas.visio._2003.core.LineColorTransType;
import com.microsoft.schemas.visio._2003.core.LineColorType;
import com.microsoft.schemas.visio._2003.core.LinePatternType;
import com.microsoft.schemas.visio._2003.core.LineType;
import com.microsoft.schemas.visio._2003.core.LineWeightType;
import com.microsoft.schemas.visio._2003.core.LocPinXType;
import com.microsoft.schemas.visio._2003.core.LocPinYType;
import com.microsoft.schemas.visio._2003.core.MasterType;
import com.microsoft.schemas.visio._2003.core.PageSheetType;
import com.microsoft.schemas.visio._2003.core.PageType;
import com.microsoft.schemas.visio._2003.core.ParaType;
import com.microsoft.schemas.visio._2003.core.PinXType;
import com.microsoft.schemas.visio._2003.core.PinYType;
import com.microsoft.schemas.visio._2003.core.PpType;
import com.microsoft.schemas.visio._2003.core.ResizeModeType;
import com.microsoft.schemas.visio._2003.core.RightMarginType;
import com.microsoft.schemas.visio._2003.core.ShapeShdwOffsetXType;
import com.microsoft.schemas.visio._2003.core.ShapeShdwOffsetYType;
import com.microsoft.schemas.visio._2003.core.ShapeShdwTypeType;
import com.microsoft.schemas.visio._2003.core.ShapeType;
import com.microsoft.schemas.visio._2003.core.ShapesType;
import com.microsoft.schemas.visio._2003.core.ShdwPatternType;
import com.microsoft.schemas.visio._2003.core.StyleSheetType;
import com.microsoft.schemas.visio._2003.core.TextBlockType;
import com.microsoft.schemas.visio._2003.core.TextType;
import com.microsoft.schemas.visio._2003.core.TopMarginType;
import com.microsoft.schemas.visio._2003.core.TxtAngleType;
import com.microsoft.schemas.visio._2003.core.TxtHeightType;
import com.microsoft.schemas.visio._2003.core.TxtLocPinXType;
import com.microsoft.schemas.visio._2003.core.TxtLocPinYType;
import com.microsoft.schemas.visio._2003.core.TxtPinXType;
import com.microsoft.schemas.visio._2003.core.TxtPinYType;
import com.microsoft.schemas.visio._2003.core.TxtWidthType;
import com.microsoft.schemas.visio._2003.core.VerticalAlignType;
import com.microsoft.schemas.visio._2003.core.VisioDocumentType;
import com.microsoft.schemas.visio._2003.core.WidthType;
import com.microsoft.schemas.visio._2003.core.WindowType;

import java.awt.Color;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.bind.JAXBElement;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VisioVDXImportTransformer extends VisioVDXTransformer implements VersionImporter<VisioDocumentType> {

	private static final int NO_LINE_POINT_GRAPHIC_ID = 0;
	/**
	 * Bit flags tested against the integer Style cell of a character entry in cacheTextStyle. For
	 * example, a style value of 5 (1 | 4) gives bold and underline but not italic.
	 */
	private static final int BOLD_FLAG = 1;
	private static final int ITALIC_FLAG = 2;
	private static final int UNDERLINE_FLAG = 4;
	private static final int CONNECT_NONE = 0;
	private static final int CONNECT_LEFT_EDGE = 1;
	private static final int CONNECT_CENTER_EDGE = 2;
	private static final int CONNECT_RIGHT_EDGE = 3;
	private static final int CONNECT_BOTTOM_EDGE = 4;
	private static final int CONNECT_MIDDLE_EDGE = 5;
	private static final int CONNECT_TOP_EDGE = 6;
	private static final int CONNECT_START_X = 7;
	private static final int CONNECT_START_Y = 8;
	/**
	 * connectNodes compares a connect's FromPart with CONNECT_START_POINT and CONNECT_END_POINT to
	 * decide which end of the line is attached.
	 */
	private static final int CONNECT_START_POINT = 9;
	private static final int CONNECT_END_X = 10;
	private static final int CONNECT_END_Y = 11;
	private static final int CONNECT_END_POINT = 12;
	private static final int CONNECT_TO_NONE = 0;
	private static final int CONNECT_TO_GUIDE_X = 1;
	private static final int CONNECT_TO_GUIDE_Y = 2;
	private static final int CONNECT_TO_WHOLE_SHAPE = 13;
	private static final int CONNECT_TO_GUIDE_INTERSECTION = 4;
	private static final int CONNECT_TO_ANGLE = 7;
	private static final int MAX_PATH_SIZE = 10;
	/**
	 * Keys read from mapping metadata in createGraphicNodeFromGroup. textNodes lists the
	 * placeholder names or ids for text children, transformChildren turns on the child offset,
	 * fillStyleNodeId names a child whose fill is applied to the main graphic, and noChildren
	 * skips the child shapes.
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
	 * Library path given to the mapping manager when getArrowGraphic resolves begin and end arrow
	 * graphics, first by numeric id and then by the cell formula.
	 */
	private static final String ARROW_STYLES_LIBRARY = "com.solmeno.shape.arrow_styles";
	private static final Point EMF_PADDING = new Point(3.0, 3.0, Unit.pixel);
	private static final String EMF_TYPE = "EnhMetaFile";
	private static final Logger logger = LoggerFactory.getLogger(VisioVDXImportTransformer.class);

	/**
	 * Lowest document version reported by getMinimumSupportedVersion; the upper bound reuses the
	 * shared maximum version constant.
	 */
	private final Version MIN_VERSION = NumericVersion.create("2002", "10.0");
	
	private final Version MAX_VERSION = VersionConstants.MAX;
	
	/**
	 * A master's own style-merged shape, plus all of its sub-shapes at any depth keyed by shape
	 * ID, so a shape with a MasterShape reference can be merged with the matching master child.
	 */
	private static class MasterData {
		private VisioShape master;
		private Map<BigInteger, VisioShape> children = new HashMap<BigInteger, VisioShape>();
	}
	
	/**
	 * Separate line, fill and text shapes built from one style sheet. Each is merged with its
	 * parent style sheet only on first lookup, and the matching cached flag then records that this
	 * is done.
	 */
	private static class StyleData {
		private VisioShape lineStyle;
		private VisioShape fillStyle;
		private VisioShape textStyle;
		
		private StyleData(VisioShape lineStyle, VisioShape fillStyle, VisioShape textStyle) {
			this.lineStyle = lineStyle;
			this.fillStyle = fillStyle;
			this.textStyle = textStyle;
		}
	
		/**
		 * Set by getLineStyle, getFillStyle and getTextStyle after the first parent merge, so
		 * later lookups return the resolved shape without merging the parent again.
		 */
		private boolean lineCached = false;
		private boolean fillCached = false;
		private boolean textCached = false;
	}
	
	/**
	 * A character style paired with its Case cell value. createTextGraphic uppercases text for
	 * case 1 and capitalizes each word for case 2.
	 */
	private static class TextBlockData {
		private TextBlockStyle style;
		private int caseType;
		
		private TextBlockData(TextBlockStyle style, int caseType) {
			this.style = style;
			this.caseType = caseType;
		}
	}
	
	/**
	 * Holds the libraries, order counter and stacks for one import. A new instance is made per
	 * public call, so two imports do not share this state. It also implements ColorHandler, which
	 * lets the GeomParser resolve color cells through getColor.
	 */
	private class ThreadSafeImporter implements ColorHandler {
	
		//==================
		// Variables
		//==================
	
		private WarningHandler warnings;
	
		/**
		 * Counter given to nodes as they are created and then incremented, so setOrder values
		 * follow the order of conversion across all pages.
		 */
		private int currentOrder = 0;
		/**
		 * Unit passed to Cells getters for positions read without an explicit unit, such as
		 * LocPin, line weight and shape shadow offsets.
		 */
		private Unit defaultPositionUnit = Unit.inch;
		private Unit defaultAngleUnit = Unit.radian;
		private Unit defaultScaleUnit = Unit.ratio;
	
		/**
		 * The top entry is the MasterData of the shape being converted. Walkers push before
		 * handling a shape and pop after, and getMasterData falls back to the top entry for shapes
		 * without a Master reference, so pushes and pops must stay balanced.
		 */
		private final Stack<MasterData> masterDataStack = new Stack<MasterData>();
		/**
		 * Master elements by ID, filled by populateDiagram. getMasterData builds a new MasterData
		 * from these on every call for a shape with a Master reference.
		 */
		private final Map<BigInteger, MasterType> masterLibrary = new HashMap<BigInteger, MasterType>();
		/**
		 * Style sheets by ID, wrapped in StyleData whose parent merges are resolved lazily by
		 * getLineStyle, getFillStyle and getTextStyle.
		 */
		private final Map<BigInteger, StyleData> styleSheetLibrary = new HashMap<BigInteger, StyleData>();
		/**
		 * Per-shape text caches keyed by the IX values that Cp, Pp and Fld elements refer to.
		 * cacheShapeProperties clears and refills all three, so it must run for a shape before its
		 * text is built with createTextGraphic.
		 */
		private final Map<BigInteger, TextBlockData> textStyleLibrary = new HashMap<BigInteger, TextBlockData>();
		private final Map<BigInteger, TextParagraphStyle> paragraphStyleLibrary = new HashMap<BigInteger, TextParagraphStyle>();
		private final Map<BigInteger, String> fieldLibrary = new HashMap<BigInteger, String>();
		/**
		 * FaceName entries by ID. When this map is empty, cacheTextStyle uses the Font cell value
		 * itself as the font name.
		 */
		private final Map<BigInteger, FaceNameType> fontLibrary = new HashMap<BigInteger, FaceNameType>();
		/**
		 * Color entries by IX, used by getColor when a color cell holds an index rather than a "#"
		 * value.
		 */
		private final Map<BigInteger, ColorEntryType> colorLibrary = new HashMap<BigInteger, ColorEntryType>();
	
		/**
		 * Product of the flip scales of the enclosing groups. importDiagram pushes (1, 1) as the
		 * base, and createGroupNode pushes parent times own flip; for example, a group with
		 * FlipX=1 inside an unflipped page gives (-1, 1) to the GeomParser for its children.
		 */
		private final Stack<Point> parentScales = new Stack<Point>();
	
		/**
		 * Sheet of the page currently being converted. convertPage replaces it per page, so
		 * background pages are mapped with their own canvas transform.
		 */
		private VisioPageSheet pageProperties;
	
		private Diagram currentDiagram;
	
		/**
		 * Converter from the options, falling back to an SvgGeomConverter; the GeomParser uses it
		 * to turn geometry into graphics.
		 */
		private GeomConverter geomConverter;
		private GeomParser geomParser;
	
		//==================
		// Import Functions
		//==================
	
		private Diagram importDiagram(VisioDocumentType visioDocumentType, TransformerOptions options)
				throws ImportException {
			// The warning handler and parser must be in place before any conversion, because every
			// shape step reports through them.
			warnings = options.getWarningHandler();
			geomConverter = options.getProperty("geomConverter", new SvgGeomConverter());
	
			this.currentDiagram = new Diagram();
			// The parser gets this importer as its ColorHandler and writes embedded resources into
			// the new diagram.
			this.geomParser = new GeomParser(geomConverter, warnings, currentDiagram.getEmbeddedResources(), this);
			// Base scale that createGraphicNode and createGroupNode peek; without it the first
			// peek would fail on an empty stack.
			parentScales.push(new Point(1, 1, Unit.ratio));
	
			// Libraries must be filled before any shape is created, since createVisioShape merges
			// style sheets and masters from them.
			populateDiagram(visioDocumentType);
	
			// Populate the pages
			Map<BigInteger, PageType> pageMap = new HashMap<BigInteger, PageType>();
			List<PageType> pages = visioDocumentType.getPages().getPage();
			// Pages are indexed by ID so the drawing window's page reference and each page's
			// BackPage reference can be resolved.
			for(PageType page : pages) {
				pageMap.put(page.getID(), page);
			}
	
			// Find the active drawing window
			BigInteger pageNumber = null;
			// The first window whose type is "Drawing" picks the page; if there is none,
			// pageNumber stays null and the lookup below finds no page.
			if(visioDocumentType.getWindows() != null) {
				for(WindowType windowType : visioDocumentType.getWindows().getWindow()) {
					if(windowType.getWindowType().equals("Drawing")) {
						pageNumber = windowType.getPage();
						break;
					}
				}
			}
	
			// Default to the first page if no drawing window points to a known page
			PageType pageOne = pageMap.get(pageNumber);
			// Falls back to the first listed page when the window refers to no known page.
			if(pageOne == null) {
				pageOne = pages.get(0);
			}
	
			// Background nodes are added to the diagram before the page's own nodes, so they come
			// first in the node list and in order.
			convertBackground(pageOne, pageMap);
			// The Objects wrapper is kept in a local so the page's Connects element can be read
			// after its shapes are converted.
			Objects page = new Objects(pageOne.getPageSheetOrShapesOrConnects());
			convertPage(page);
	
			// convertPage ran last for the foreground page, so pageProperties now holds that
			// page's canvas size and orientation, not a background's.
			currentDiagram.getProperties().getDisplayProperties().setGridLines(false);
			currentDiagram.setCanvasSize(this.pageProperties.getCanvasSize());
			currentDiagram.getProperties().getPrintProperties().setPortrait(this.pageProperties.isPortrait());
	
			// Connections are resolved after all shapes exist because Connection.connect looks
			// nodes up by shape ID in the finished diagram. A failing connect becomes a warning
			// and the rest are still processed.
			ConnectsType connects = page.getObject(ConnectsType.class);
			if(connects != null) {
				for(ConnectType connect : connects.getConnect()) {
					try {
						connectNodes(connect);
					}
					catch(RuntimeException e) {
						warnings.handleException(e);
					}
				}
			}
	
			return this.currentDiagram;
		}
	
		/**
		 * Recurses on the BackPage chain before converting each background. For pages A, B, C
		 * where A backs onto B and B onto C, C is converted, then B; the caller converts A itself.
		 */
		protected void convertBackground(PageType page, Map<BigInteger, PageType> pageMap) {
			// Convert the background pages first, innermost background first
			PageType background = pageMap.get(page.getBackPage());
			if(background != null) {
				convertBackground(background, pageMap);
				convertPage(background);
			}
		}
	
		protected void convertPage(PageType pageType) {
			Objects page = new Objects(pageType.getPageSheetOrShapesOrConnects());
			convertPage(page);
		}
	
		/**
		 * Sets the page sheet and the parser's canvas transform before any shape is read.
		 * Top-level shapes are passed as world space, so their pins go through the full canvas
		 * transform.
		 */
		protected void convertPage(Objects page) {
			this.pageProperties = new VisioPageSheet(page.getObject(PageSheetType.class));
			geomParser.setCanvasTransform(this.pageProperties.getCanvasTransform());
	
			for(ShapesType shapes : page.getList(ShapesType.class)) {
				convertShapes(shapes, currentDiagram.getNodes(), true);
			}
		}
	
		/**
		 * Builds a style- and master-merged shape and pushes its master data so nested shapes
		 * resolve against it, then pops before returning. Invisible shapes and guides give null,
		 * which convertShapes leaves out.
		 */
		protected Node createNode(ShapeType shapeType, boolean isWorldSpace) {
			VisioShape shape = createVisioShape(shapeType);
			masterDataStack.push(getMasterData(shape));
	
			Node node = null;
			// Converting the shape
			if(pageProperties.isShapeVisible(shape)) {
				// Create the node according to the shape type
				switch(shape.getType()) {
					case Shape:
					case Foreign:
						// A Shape or Foreign element with neither geometry nor text produces no
						// node.
						if(shape.hasGeometry() || shape.getText() != null) {
							node = createGraphicNode(shape, isWorldSpace);
						}
						break;
	
					case Group:
						// A group with a Master reference is built from the mapping for that
						// master; a plain group becomes a GroupNode with converted children.
						if(isGroupGraphic(shape)) {
							// Add all the node's children to the shape and pick up any children that are text nodes
							node = createGraphicNodeFromGroup(shape, isWorldSpace);
						}
						else {
							// The group node can still have a graphic of its own
							node = createGroupNode(shape, shapeType.getShapes(), isWorldSpace);
						}
						break;
	
					case Guide:
						break;
	
					// Unknown shape types are reported but still converted as a single graphic
					// node.
					default:
						this.warnings.warn(new ImportValueUnsupportedWarning("shape type", "type", shape.getShapeType().getType(), getDisplayName()));
						node = createGraphicNode(shape, isWorldSpace);
						break;
				}
			}
	
			masterDataStack.pop();
			return node;
		}
	
		/**
		 * A FlipX or FlipY cell equal to 1 gives -1 on that axis. For example FlipX=1 and FlipY=0
		 * give (-1, 1); missing cells count as 0.
		 */
		protected Point getScale(Cells shapeTransform) {
			// Getting scaling from the shape itself
			Point scale = new Point(1, 1, Unit.ratio);
			if(shapeTransform.getInteger(FlipXType.class, 0) == 1) {
				scale.getX().setValue(-1);
			}
			if(shapeTransform.getInteger(FlipYType.class, 0) == 1) {
				scale.getY().setValue(-1);
			}
			return scale;
		}
	
		protected Node createGraphicNodeFromGroup(VisioShape shape, boolean isWorldSpace) {
			// LocPin is an offset within the shape, so it is mapped with the 2x2 part of the
			// canvas transform and no translation.
			Point centerOfRotation = shape.getTransform().getPoint(LocPinXType.class, LocPinYType.class, defaultPositionUnit);
			centerOfRotation = pageProperties.getCanvasTransform().transform2x2(centerOfRotation);
	
			GraphicNode node;
			// If no possible name of the shape has mapping metadata, getGraphicMetadata throws
			// before the node is made, and the catch below builds a custom graphic from the
			// group's own geometry.
			try {
				// We need to rotate the text nodes around the center of this node
				Transform transform = new Transform();
				// Translation by minus the pin, combined with each text child's transform at the
				// end. For a pin of (1, 0.5) in, the offset is (-1, -0.5) before any canvas axis
				// flip.
				transform.makeIdentity();
				transform.getPosition().setXY(centerOfRotation.scale(new UnitValue(-1, Unit.ratio)));
	
				ArrayList<GraphicNode> textGraphicNodes = new ArrayList<GraphicNode>();
	
				// Read in the metadata which instructs us on how to process this shape
				MetaData metaData = getGraphicMetadata(shape);
	
				// Create the main graphic node
				node = createGraphicNode(shape, isWorldSpace);
				node.setOrder(currentOrder++);
	
				// With noChildren, child shapes are ignored and only the group's own text is
				// attached. A null from createTextNode is turned into an empty text node by the
				// final loop.
				if(metaData.getValue(METADATA_NO_CHILDREN, false)) {
					// Only the shape's own text is added as a child
					textGraphicNodes.add(createTextNode(shape));
				}
				else {
					// If there's a fill node which needs to be flushed out, apply its fill style
					if(node.getGraphic() instanceof ShapeGraphic) {
						// fillStyleNodeId names a direct child by its MasterShape id. That child's
						// master data is pushed while its fill cells are applied, so its lookups
						// resolve against the right master.
						Integer childId = metaData.getValueAs(METADATA_FILL_STYLE_NODE, Integer.class);
						VisioShape childShape = getShapeWithMasterId(shape, childId);
						if(childShape != null) {
							masterDataStack.push(getMasterData(childShape));
							populateShapeStyle(((ShapeGraphic)node.getGraphic()).getStyle(), childShape.getFillStyle());
							masterDataStack.pop();
						}
	
					}
	
					// Create the dummy text placeholders
					List<Object> textNodes = metaData.getValueAs(METADATA_TEXT_NODES, List.class);
					// One null slot per listed placeholder lets createGroupGraphicNodes place text
					// by index. With textNodes ["Title", "Body"], two slots are made, and a child
					// named "Body" fills slot 1.
					if(textNodes != null) {
						for(int i = 0; i < textNodes.size(); i++) {
							// Default to an empty text block
							textGraphicNodes.add(null);
						}
					}
					else {
						textNodes = new ArrayList<Object>();
					}
	
					// Only offset the children when the metadata asks for it
					if(!metaData.getValue(METADATA_TRANSFROM_CHILDREN, false)) {
						centerOfRotation = null;
					}
					
					createGroupGraphicNodes(shape.getShapeType().getShapes(), textNodes, textGraphicNodes, centerOfRotation);
				}
	
				// Rotate the text children around the center of these children and add them to the main graphic node
				for(GraphicNode textChild : textGraphicNodes) {
					// Slots never filled stay null and are replaced by empty text nodes, so the
					// number of children matches the placeholder list.
					if (textChild == null) {
						// Initialize to an empty text node
						textChild = new GraphicNode();
						textChild.setGraphic(new TextGraphic());
					}
					// Each text child is combined with the pin-negating transform built above
					// before being attached.
					textChild.getTransform().set(textChild.getTransform().dot(transform));
					node.getChildren().add(textChild);
				}
			}
			catch(PathNotFoundException e) {
				// The mapping lookup failed, so the group becomes one custom graphic whose
				// geometry joins the group's own drawing commands with those of all visible
				// descendants.
				node = new GraphicNode();
				warnings.pushAffectedNode(node);
	
				// Create a custom graphic for this node
				node.setOrder(currentOrder++);
				node.setId(shape.getId());
	
				// Caches this shape's text data before parsing; addChildCustomShapes will
				// overwrite the caches for each child it visits.
				cacheShapeProperties(shape);
	
				// Parse the shape information so we can create the graphic
				geomParser.startNewShape(shape.getTransform(), parentScales.peek());
				geomParser.parseFillStyle(shape.getFillStyle());
				geomParser.parseLineStyle(shape.getLineStyle());
				if(shape.isDrawGroupFirst()) {
					geomParser.parseCommands(shape.getDrawCommands());
				}
				// Descendants are pushed as nested shapes into the same parser, so they end up in
				// this node's single graphic, not as separate nodes.
				addChildCustomShapes(shape.getShapeType());
				if(shape.isDrawGroupLast()) {
					geomParser.parseCommands(shape.getDrawCommands());
				}
	
				Graphic graphic = geomParser.generateGraphic();
				node.setGraphic(graphic);
	
				// Position, rotation, flip and pin come from the group's transform cells, in world
				// or parent space as the caller asks.
				populateTransform(node.getTransform(), shape.getTransform(), isWorldSpace);
	
				if(graphic instanceof ShapeGraphic) {
					populateShapeGraphic((ShapeGraphic)graphic, shape);
				}
				else if(graphic instanceof LineGraphic) {
					populateLineGraphic((LineGraphic)graphic, shape);
				}
				else {
					warnings.warn(new ImportNodeUnsupportedWarning(graphic, getDisplayName()));
				}
	
				// Assign any text that's contained in the shape
				cacheShapeProperties(shape);
				GraphicNode textNode = createTextNode(shape);
				if(textNode != null) {
					node.getChildren().add(textNode);
				}
	
				// Recursively create the rest of the graphics in this group
				createChildNodes(shape.getShapeType().getShapes(), node);
	
				warnings.popAffectedNode();
			}
			
	        return node;
		}
	
		/**
		 * Walks all non-deleted, visible descendants and adds their fill, line and drawing
		 * commands to the parser. pushNewShape and popNewShape nest each child's transform inside
		 * its parent's, and master data is pushed and popped around each child.
		 */
		protected void addChildCustomShapes(ShapeType parent) {
			for(ShapesType shapesType : parent.getShapes()) {
				for(ShapeType shapeType : shapesType.getShape()) {
					// Check for delete
					if(!isDeleted(shapeType.getDel())) {
						VisioShape shape = createVisioShape(shapeType);
						masterDataStack.push(getMasterData(shape));
						// Converting the shape
						if(pageProperties.isShapeVisible(shape)) {
							// Cache the stencil style information for this shape
							cacheShapeProperties(shape);
	
							// Parse the shape information so we can create the graphic
							geomParser.pushNewShape(shape.getTransform());
							geomParser.parseFillStyle(shape.getFillStyle());
							geomParser.parseLineStyle(shape.getLineStyle());
							if(shape.isDrawGroupFirst()) {
								geomParser.parseCommands(shape.getDrawCommands());
							}
							addChildCustomShapes(shape.getShapeType());
							if(shape.isDrawGroupLast()) {
								geomParser.parseCommands(shape.getDrawCommands());
							}
							geomParser.popNewShape();
						}
						masterDataStack.pop();
					}
				}
			}
		}
	
		/**
		 * Adds nodes for the children of a custom group graphic. Foreign shapes become image
		 * nodes, other shapes become text nodes when they have text, and grandchildren are added
		 * under the text node or under a new group. Geometry is not drawn here because it is
		 * already in the parent graphic.
		 */
		protected void createChildNodes(List<ShapesType> shapesTypes, Node parent) {
			for(ShapesType shapesType : shapesTypes) {
				for(ShapeType shapeType : shapesType.getShape()) {
					// Check for delete
					if(!isDeleted(shapeType.getDel())) {
						// Create the visio shape
						VisioShape shape = createVisioShape(shapeType);
						masterDataStack.push(getMasterData(shape));
	
						// Converting the shape
						if(pageProperties.isShapeVisible(shape)) {
							cacheShapeProperties(shape);
	
							// Create the child graphic (or text node)
							Node node;
							if(isImageGraphic(shape)) {
								node = createGraphicNode(shape, false);
								if(node != null) {
									parent.getChildren().add(node);
								}
							}
							else {
								GraphicNode textNode = createTextNode(shape);
								if(textNode != null) {
									// The text node drops any id here; when a wrapping group is
									// made, the shape's ID goes on the group instead.
									textNode.setNoId();
	
									// If the text node has children then we'll wrap it in a group node
									// The transform from the shape will be inherited by the group node
									if(shapeType.getShapes().size() > 0) {
										// Wrap the text graphics and child shapes in a group node
										node = new GroupNode();
	
										if(shapeType.getID() != null) {
											node.setId(shapeType.getID().intValue());
										}
										else {
											node.setNoId();
										}
	
										// Read the text transform and check to see if we will need to separate the transforms
										populateTextTransform(textNode.getTransform(), shape.getTextTransform());
										populateTextBoundingBox(textNode.getBoundingBox(), shape);
	
										// If there's an identity matrix then set it on the parent by combining the parent transforms
										if(textNode.getTransform().equals(Transform.IDENTITY)) {
											// Make the text node a stand in for the group node
											populateTextTransform(textNode.getTransform(), shape.getTextTransform(), shape.getTransform(), false);
											node = textNode;
										}
										else {
											// Otherwise the group carries the shape transform and
											// the text node keeps its own transform relative to
											// it.
											populateTransform(node.getTransform(), shape.getTransform(), false);
											node.getChildren().add(textNode);
										}
									}
									else {
										// This is a leaf node containing the text
										node = textNode;
	
										populateTextTransform(node.getTransform(), shape.getTextTransform(), shape.getTransform(), false);
										populateTextBoundingBox(node.getBoundingBox(), shape);
									}
	
									parent.getChildren().add(node);
								}
								else {
									node = null;
								}
							}
	
							// Recursively add descendants to the parent or the new group
							if(shapeType.getShapes().size() > 0) {
								// A shape with sub-shapes but no text node gets an empty group
								// carrying its transform, so descendants stay placed relative to
								// it. An image node with sub-shapes is used as their parent
								// instead.
								if(node == null) {
									node = new GroupNode();
									node.setOrder(currentOrder++);
	
									// Set the location and scale of the group node
									populateTransform(node.getTransform(), shape.getTransform(), false);
									parent.getChildren().add(node);
								}
	
								shape = null;
								createChildNodes(shapeType.getShapes(), node);
							}
						}
	
						// Remove the visio shape
						masterDataStack.pop();
					}
				}
			}
		}
	
		/**
		 * Walks all visible descendants of a mapped group and collects their text nodes into a
		 * flat list without nesting. A text node goes into the placeholder slot whose entry
		 * matches it, and is otherwise appended. Children of an invisible shape are not visited.
		 */
		protected void createGroupGraphicNodes(List<ShapesType> shapesTypes, List<Object> textNodes, List<GraphicNode> out, Point childrenOffset) {
			for(ShapesType shapesType : shapesTypes) {
				for(ShapeType shapeType : shapesType.getShape()) {
					// Check for delete
					if(!isDeleted(shapeType.getDel())) {
						// Create a shape graphic
						VisioShape shape = createVisioShape(shapeType);
						masterDataStack.push(getMasterData(shape));
	
						if(pageProperties.isShapeVisible(shape)) {
							// Add the font cache
							cacheShapeProperties(shape);
	
							GraphicNode node = createTextNode(shape);
							boolean isTextNode = false;
	
							if(node != null) {
								// Bounding boxes come from the shape's line style and drawing
								// commands, run through the shared parser.
								populateTransform(node.getTransform(), shape.getTransform(), false);
								populateBoundingBox(node.getBoundingBox(), shape);
	
								// Offset the transform to the parent coordinates
								if(childrenOffset != null) {
									// The child's position is replaced by the offset point
									// transformed by the child's own transform.
									node.getTransform().setPosition(node.getTransform().transform(childrenOffset));
								}
	
								isTextNode = true;
							}
	
							// Find the index in the text block list
							if(shape.getPossibleNames().size() > 0 && node != null) {
								// The first possible name is matched first, then the MasterShape
								// id as an int. Matching uses indexOf, so list entries must be a
								// String name or an Integer id; with textNodes [3, "Body"], an
								// unnamed child with MasterShape 3 lands in slot 0.
								int index = textNodes.indexOf(shape.getPossibleNames().get(0));
								if(index == -1) {
									index = textNodes.indexOf(shape.getShapeType().getMasterShape().intValue());
								}
	
								if(index != -1) {
									out.set(index, node);
								}
								else if(isTextNode) {
									// This text box does not correspond to a placeholder, so append it
									out.add(node);
								}
							}
	
							// Now process the shape's children
							shape = null;
							createGroupGraphicNodes(shapeType.getShapes(), textNodes, out, childrenOffset);
						}
	
						masterDataStack.pop();
					}
				}
			}
		}
	
		/**
		 * Creates a group with the shape's transform and converts children in parent space under
		 * the combined flip scale. The finally block pops that scale even if a child throws,
		 * keeping parentScales balanced.
		 */
		protected GroupNode createGroupNode(VisioShape shape, List<ShapesType> shapesTypes, boolean isWorldSpace) {
			// Create the group node
			GroupNode group = new GroupNode();
			group.setOrder(currentOrder++);
			populateTransform(group.getTransform(), shape.getTransform(), isWorldSpace);
	
			parentScales.push(parentScales.peek().multiply(getScale(shape.getTransform())));
	
			try {
				// Create the children
				for(ShapesType childShapes : shapesTypes) {
					convertShapes(childShapes, group.getChildren(), false);
				}
	
				if(shape.hasGeometry() || shape.getText() != null) {
					// Create the node
					Node node = createGraphicNode(shape, isWorldSpace);
					// The group already carries position, rotation and flip, so the group's own
					// graphic gets an identity transform to avoid applying them twice.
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
		 * Fills the color, font, style sheet and master maps; a repeated key replaces the earlier
		 * entry. Style sheets are stored unresolved, and their parent merges happen on the first
		 * style lookup.
		 */
		protected void populateDiagram(VisioDocumentType visioDocumentType) {
			// Populate the color library
			if(visioDocumentType.getColors() != null) {
				for(ColorEntryType colorEntry : visioDocumentType.getColors().getColorEntry()) {
					colorLibrary.put(colorEntry.getIX(), colorEntry);
				}
			}
	
			if(visioDocumentType.getFaceNames() != null) {
				for(FaceNameType fontFace : visioDocumentType.getFaceNames().getFaceName()) {
					fontLibrary.put(fontFace.getID(), fontFace);
				}
			}
	
			// Populate the style sheets
			if(visioDocumentType.getStyleSheets() != null) {
				for(StyleSheetType styleSheet : visioDocumentType.getStyleSheets().getStyleSheet()) {
					Objects styleProperties = new Objects(styleSheet.getTextOrXFormOrLine());
					styleSheetLibrary.put(styleSheet.getID(), createStyleVisioShapes(styleSheet, styleProperties));
				}
			}
	
			// Populate the master items
			if(visioDocumentType.getMasters() != null) {
				for(MasterType masterType : visioDocumentType.getMasters().getMaster()) {
					masterLibrary.put(masterType.getID(), masterType);
				}
			}
	
		}
	
		/**
		 * Picks one of three paths: foreign shapes become image graphics sized from Width and
		 * Height, text-only shapes use the "Text Only" mapping placed by the text transform, and
		 * the rest are drawn by the parser. The graphic is then styled by its type and the shape's
		 * text is attached as a child. Warnings raised meanwhile are tied to this node through
		 * pushAffectedNode.
		 */
		protected GraphicNode createGraphicNode(VisioShape shape, boolean isWorldSpace) {
			GraphicNode node = new GraphicNode();
			warnings.pushAffectedNode(node);
	
			node.setOrder(currentOrder++);
	
			cacheShapeProperties(shape);
	
			Graphic graphic;
			if(isImageGraphic(shape)) {
				graphic = createImageGraphic(shape);
				node.setGraphic(graphic);
	
				populateTransform(node.getTransform(), shape.getTransform(), isWorldSpace);
				populateBoundingBox(node.getBoundingBox(), shape.getTransform());
			}
			else if(isTextGraphic(shape)) {
				try {
					// A text-only shape is positioned by its shape transform combined with its
					// text transform, so the node itself is the text box.
					graphic = VisioVDXUtil.getMappingManager().createGraphic("Text Only");	
					node.setGraphic(graphic);
	
					populateTextTransform(node.getTransform(), shape.getTextTransform(), shape.getTransform(), isWorldSpace);
					populateTextBoundingBox(node.getBoundingBox(), shape);
				}
				catch(PathNotFoundException pnfe) {
					warnings.warn(new PathNotFoundWarning("Could not create a text node.", pnfe));
					graphic = new MissingGraphic("Unknown");	
					node.setGraphic(graphic);
	
					populateTransform(node.getTransform(), shape.getTransform(), isWorldSpace);
					populateBoundingBox(node.getBoundingBox(), shape);
				}
			}
			else {
				// Geometry is parsed fresh for this node, using the accumulated flip scale of
				// enclosing groups.
				geomParser.startNewShape(shape.getTransform(), parentScales.peek());
				geomParser.parseFillStyle(shape.getFillStyle());
				geomParser.parseLineStyle(shape.getLineStyle());
				geomParser.parseCommands(shape.getDrawCommands());
	
				graphic = geomParser.generateGraphic();
				node.setGraphic(graphic);
	
				populateTransform(node.getTransform(), shape.getTransform(), isWorldSpace);
			}
	
			populateGraphicNode(node, shape);
	
			if(graphic instanceof MissingGraphic) {
				populateMissingGraphic((MissingGraphic)graphic, shape);
			}
			else if(graphic instanceof ShapeGraphic) {
				populateShapeGraphic((ShapeGraphic)graphic, shape);
			}
			else if(graphic instanceof LineGraphic) {
				populateLineGraphic((LineGraphic)graphic, shape);
			}
			else if(graphic instanceof ImageGraphic) {
				try {
					populateImageGraphic((ImageGraphic)graphic, shape);
				}
				catch(Exception e) {
					// A failed image conversion is replaced by a MissingGraphic that keeps the old
					// bounding box, and the node is updated to hold it.
					warnings.warn(new ActionFailedWarning("Could not convert the image data!", e));
	
					Graphic missing = new MissingGraphic("image");
					missing.getProperties().setBoundingBox(graphic.getProperties().getBoundingBox());
	
					graphic = missing;
	
					node.setGraphic(graphic);
					populateMissingGraphic((MissingGraphic)graphic, shape);
				}
			}
			else if(graphic instanceof TextGraphic) {
				populateTextGraphic((TextGraphic)graphic, shape);
			}
			else {
				warnings.warn(new ImportNodeUnsupportedWarning(graphic, getDisplayName()));
			}
	
			// Any shape text is attached as a child node; for line graphics, the children's boxes
			// are then refit around the line points.
			GraphicNode textChild = createTextNode(shape);
			if(textChild != null) {
				node.getChildren().add(textChild);
				
				if(graphic instanceof LineGraphic) {
					// Fit the children around the linepoints
					NodeUtil.fitChildrenBoundingBoxes(node);
				}
			}
	
			warnings.popAffectedNode();
	        return node;
		}
	
		/**
		 * Tries each possible name in order and returns the first graphic the mapping manager can
		 * build. If all fail, one warning is raised with the first name (or "unknown" when there
		 * are no names) and a MissingGraphic of that name is returned.
		 */
		protected Graphic createGraphic(VisioShape shape) {
			for(String shapeId : shape.getPossibleNames()) {
				try {
					return VisioVDXUtil.getMappingManager().createGraphic(shapeId);
				}
				catch(PathNotFoundException e) {
					// Try the next name
				}
			}
	
			// Warn with the first possible name
			String path = shape.getPossibleNames().size() == 0 ? "unknown" : shape.getPossibleNames().get(0);
			warnings.warn(new PathNotFoundWarning("The graphic could not be determined.", new PathNotFoundException(path)));
			return new MissingGraphic(path);
		}
	
		/**
		 * The foreign type string is used directly as the mapping path. An unmapped type gives a
		 * MissingGraphic named after that type, and a missing ForeignData element gives one named
		 * "Foreign".
		 */
		private Graphic createImageGraphic(VisioShape shape) {
			ForeignDataType foreignDataType = shape.getForeignData();
			if(foreignDataType != null) {
				String path = foreignDataType.getForeignType();
				try {
					return VisioVDXUtil.getMappingManager().createGraphic(path);
				}
				catch(PathNotFoundException e) {
					warnings.warn(new PathNotFoundWarning("Could not determine the foreign data type to create", e));
				}
	
				return new MissingGraphic(path);
			}
	
			warnings.warn(new MissingKeyWarning("The key for foreign type is missing.", "foreignDataType"));
			return new MissingGraphic("Foreign");
		}
	
		/**
		 * Returns null when the shape has no text or the built text is an empty string. The node
		 * uses only the text transform, so the caller places it relative to its parent;
		 * cacheShapeProperties must already have run for this shape.
		 */
		protected GraphicNode createTextNode(VisioShape shape) {
			TextType textType = shape.getText();
			GraphicNode textChild = null;
			if(textType != null) {
				TextGraphic textGraphic = createTextGraphic(textType);
				if(!textGraphic.toString().equals("")) {
					textChild = new GraphicNode();
					textChild.setOrder(currentOrder++);
					textChild.setNoId();
	
					textChild.setGraphic(textGraphic);
					// setNoId above is overridden here whenever the shape has an ID.
					populateGraphicNode(textChild, shape);
	
					populateTextTransform(textChild.getTransform(), shape.getTextTransform());
					populateTextBoundingBox(textChild.getBoundingBox(), shape);
					populateTextStyle(textGraphic.getStyle(), shape);
				}
			}
			return textChild;
		}
	
		/**
		 * Walks the mixed text content in order. Cp and Pp elements switch the current character
		 * and paragraph style by IX, a Fld element is replaced by its cached field text or its own
		 * value, and strings are cased and added as text blocks. The IX 0 styles apply until the
		 * first Cp or Pp.
		 */
		protected TextGraphic createTextGraphic(TextType text) {
			// Create the base text graphic
			TextGraphic textGraphic;
			try {
				Graphic graphic = VisioVDXUtil.getMappingManager().createGraphic("Text Only");
				if(graphic instanceof TextGraphic) {
					textGraphic = (TextGraphic)graphic;
				}
				else {
					warnings.warn(new ActionFailedWarning(new Exception("Expected a TextNode")));
					textGraphic = new TextGraphic();
				}
			}
			catch(PathNotFoundException e) {
				warnings.warn(new PathNotFoundWarning("could not create a text node.", e));
				textGraphic = new TextGraphic();
			}
	
			// Fetch the default styles
			TextBlockData styleData = textStyleLibrary.get(BigInteger.ZERO);
			TextParagraphStyle paragraphStyle = paragraphStyleLibrary.get(BigInteger.ZERO);
			if(styleData.style == null) {
				styleData.style = new TextBlockStyle();
			}
			if(paragraphStyle == null) {
				paragraphStyle = new TextParagraphStyle();
			}
	
			// Loop through the text style elements
			TextParagraph paragraph = null;
			for(Serializable node : text.getContent()) {
				Object property;
				if(node instanceof JAXBElement<?>) {
					property = ((JAXBElement<?>)node).getValue();
					if(property instanceof CpType) {
						long textStyleId = ((CpType)property).getIX().longValue();
						BigInteger textStyleKey = BigInteger.valueOf(textStyleId);
						if(textStyleLibrary.containsKey(textStyleKey)) {
							styleData = textStyleLibrary.get(textStyleKey);
						}
						else {
							warnings.warn(new MissingKeyWarning("The text styling could not be determined and may look incorrect.", Long.toString(textStyleId, 10)));
						}
					}
					else if(property instanceof PpType) {
						BigInteger paragraphStyleId = BigInteger.valueOf(((PpType)property).getIX().longValue());
						if(paragraphStyleLibrary.containsKey(paragraphStyleId)) {
							// An empty paragraph left at the end is dropped before the new one
							// starts, so a break just before a Pp element leaves no blank
							// paragraph. An unknown Pp index keeps the current paragraph and
							// raises no warning.
							paragraphStyle = paragraphStyleLibrary.get(paragraphStyleId);
							
							// Remove extra blank text blocks from the paragraphs
							if(textGraphic.getParagraphs().size() > 0 && textGraphic.getParagraphs().get(textGraphic.getParagraphs().size() - 1).toString().equals("")) {
								textGraphic.getParagraphs().remove(textGraphic.getParagraphs().size() - 1);
							}
	
							paragraph = new TextParagraph(paragraphStyle);
							textGraphic.getParagraphs().add(paragraph);
						}
					}
					else if (property instanceof FldType) {
						FldType fld = (FldType)property;
						BigInteger fieldId = BigInteger.valueOf(fld.getIX().longValue());
						if(fieldLibrary.containsKey(fieldId)) {
							// Replacing node with a String lets the field text fall through to the
							// string handling below, using the current styles.
							node = fieldLibrary.get(fieldId);
						}
						else {
							node = fld.getValue();
						}
					}
				}
	
				if(node instanceof String) {
					String value = (String)node;
	
					// Apply the character case
					if(styleData.caseType == 1) {
						value = value.toUpperCase();
					}
					else if(styleData.caseType == 2) {
						value = WordUtils.capitalize(value);
					}
	
					// Process each line separately
					String[] values = TransformUtils.splitLines(value, false);
					// The first piece from splitLines joins the current paragraph, which is
					// created if there is none. Each further piece starts a new paragraph with the
					// current paragraph style, so pieces [x, y] put x in the current paragraph and
					// y in a new one.
					if(values.length > 0) {
						// Create the first graphic
						TextBlock textBlock = new TextBlock(values[0], styleData.style);
	
						if(paragraph == null) {
							paragraph = new TextParagraph(paragraphStyle);
							textGraphic.getParagraphs().add(paragraph);
						}
						paragraph.getTextBlocks().add(textBlock);
	
						// Add the remaining as new paragraphs
						for(int i = 1 ; i < values.length; i++) {
							textBlock = new TextBlock(values[i], styleData.style);
	
							// Create a new paragraph
							paragraph = new TextParagraph(paragraphStyle);
							textGraphic.getParagraphs().add(paragraph);
	
							paragraph.getTextBlocks().add(textBlock);
						}
					}
				}
			}
	
			// Remove extra blank text blocks from the paragraphs at the end
			if(textGraphic.getParagraphs().size() > 0 && textGraphic.getParagraphs().get(textGraphic.getParagraphs().size() - 1).toString().equals("")) {
				textGraphic.getParagraphs().remove(textGraphic.getParagraphs().size() - 1);
			}
	
			return textGraphic;
		}
	
		/**
		 * Node IDs equal shape IDs, which is what connectNodes relies on when it looks up
		 * FromSheet and ToSheet.
		 */
		protected void populateGraphicNode(GraphicNode node, VisioShape shape) {
			// Use the shape id if it has one
			Integer id = shape.getId();
			if(id != null) {
				node.setId(id.intValue());
			}
			else {
				node.setNoId();
			}
		}
	
		protected void populateMissingGraphic(MissingGraphic graphic, VisioShape shape) {
		}
	
		/**
		 * Both the fill and the outline of a shape graphic come from the shape's merged style
		 * cells.
		 */
		protected void populateShapeGraphic(ShapeGraphic graphic, VisioShape shape) {
			populateShapeStyle(graphic.getStyle(), shape.getFillStyle());
			populateLineStyle(graphic.getStyle().getLineStyle(), shape.getLineStyle());
		}
	
		/**
		 * With null cells, the fill is white, fully transparent (opacity 0) and has no shadow.
		 * Otherwise, colors come from the fill cells, a non-zero ShdwPattern turns the shadow on,
		 * and the offset is taken from the page or the shape and mapped into canvas axes. Opacity
		 * is 1 minus FillForegndTrans, so 0.25 gives 0.75, and fill pattern 0 gives 0.
		 */
		protected void populateShapeStyle(ShapeStyle style, Cells cells) {
			// Shape properties
			Color foregroundColor;
			Color backgroundColor;
			boolean dropShadow;
			Point dropShadowOffset;
			UnitValue opacity;
	
			if (cells == null){
				// No fill cells: default to a transparent white fill
				foregroundColor = Color.white;
				backgroundColor = Color.white;
				dropShadow = false;
				dropShadowOffset = new Point(0, 0, Unit.inch);
				opacity = new UnitValue(0, Unit.ratio);
			}
			else {
				// Fetch proper colors
				foregroundColor = getColor("foreground color", cells, FillForegndType.class, Color.white);
				backgroundColor = getColor("background color", cells, FillBkgndType.class, Color.white);
	
				// Shadow fill data (used to determine drop shadow)
				dropShadow = cells.getInteger(ShdwPatternType.class, 0) != 0;
	
				// Shadow position in inches
				Integer shadowType = cells.getInteger(ShapeShdwTypeType.class);
				if (shadowType != null && shadowType.intValue() == 0) {
					// A shadow type of zero uses the page shadow offset (ShdwOffsetX and ShdwOffsetY)
					dropShadowOffset = pageProperties.getShadowOffset();
				}
				else {
					// Otherwise use the shape's own shadow offset (ShapeShdwOffsetX and ShapeShdwOffsetY)
					dropShadowOffset = cells.getPoint(ShapeShdwOffsetXType.class, ShapeShdwOffsetYType.class, 0.0d, 0.0d, defaultPositionUnit);
				}
	
				// Convert the position into canvas space
				pageProperties.getCanvasTransform().transform2x2(dropShadowOffset, dropShadowOffset);
	
				// Opacity
				opacity = new UnitValue(1, Unit.ratio);
	
				// A fill pattern of zero means no fill
				int fillPattern = cells.getInteger(FillPatternType.class, 1);
				if(fillPattern == 0) {
					opacity.setValue(0);
				}
				else {
					// Foreground fill transparency
					double opacityValue = 1 - cells.getDouble(FillForegndTransType.class, 0d);
					// Opacity is only lowered from 1; a transparency below zero would give a value
					// above 1, which is ignored.
					if(opacityValue < opacity.getValue(Unit.ratio)) {
						opacity.setValue(opacityValue, Unit.ratio);
					}
	
					// For the listed patterns the two colors trade places. The second list keeps
					// both colors as read, and any other pattern becomes solid by copying the
					// foreground into the background.
					if(fillPattern == 28 || fillPattern == 31 || fillPattern == 32 || fillPattern == 36 || fillPattern == 37) {
						// Swap the foreground and background colors for these patterns
						Color temp = foregroundColor;
						foregroundColor = backgroundColor;
						backgroundColor = temp;
					}
					else if(!(fillPattern == 30 || fillPattern == 33 || fillPattern == 34 || fillPattern == 38 || fillPattern == 39)) {
						// Default any other fill to a solid fill
						backgroundColor = foregroundColor;
					}
				}
			}
	
			// Gradient is decided from the two final colors, after the pattern swap or copy.
			boolean gradient = StyleTools.isGradient(foregroundColor, backgroundColor);
			style.setForegroundColor(foregroundColor);
			style.setBackgroundColor(backgroundColor);
			style.setGradient(gradient);
	
			style.setDropShadow(dropShadow);
			style.setDropShadowOffset(dropShadowOffset);
	
			style.setOpacity(opacity);
		}
	
		/**
		 * Arrowheads come from the BeginArrow and EndArrow cells; null means no arrow at that end.
		 */
		protected void populateLineGraphic(LineGraphic graphic, VisioShape shape) {
			Cells cells = shape.getLineStyle();
	
			// Populate the arrow data
			Graphic startGraphic = getArrowGraphic(BeginArrowType.class, cells, "beginning");
			Graphic endGraphic = getArrowGraphic(EndArrowType.class, cells, "ending");
	
			// Update the line begin/end points
			graphic.setStartGraphic(startGraphic);
			graphic.setEndGraphic(endGraphic);
	
			populateLineStyle(graphic.getStyle(), shape.getLineStyle());
		}
	
		protected void populateLineStyle(LineStyle lineStyle, Cells cells) {
			// LineWeight defaults to 1 in the position unit. Opacity is 1 minus LineColorTrans, so
			// 0.4 gives 0.6.
			UnitValue width = cells.getUnitValue(LineWeightType.class, 1d, defaultPositionUnit);
			// Opacity is 1 minus LineColorTrans. For example, 0.4 gives 0.6.
			UnitValue opacity = new UnitValue(1, Unit.ratio).subtract(cells.getUnitValue(LineColorTransType.class, 0d, defaultScaleUnit));
	
			Color color = getColor("line color", cells, LineColorType.class, Color.black);
			int patternType = cells.getInteger(LinePatternType.class, 1);
	
			LineStyle.Pattern pattern;
			// LinePattern 0 means no line and 1 means solid; any other value, for example 2 or 7,
			// maps to the same medium dash.
			if(patternType == 0) {
				// No line
				pattern = LineStyle.Pattern.none;
			}
			else if(patternType == 1) {
				// Solid
				pattern = LineStyle.Pattern.solid;
			}
			else {
				pattern = LineStyle.Pattern.dashedMedium;
			}
	
			lineStyle.setColor(color);
			lineStyle.setWidth(width);
			lineStyle.setPattern(pattern);
			lineStyle.setOpacity(opacity);
		}
	
		/**
		 * Paragraphs are built into a fresh text graphic and then copied into the mapped one, so
		 * the mapped graphic keeps its own type and properties.
		 */
		protected void populateTextGraphic(TextGraphic textGraphic, VisioShape shape) {
			TextType textType = shape.getText();
			if(textType != null) {
				TextGraphic temp = createTextGraphic(textType);
				textGraphic.getParagraphs().addAll(temp.getParagraphs());
	
				// Style the text box
				populateTextStyle(textGraphic.getStyle(), shape);
			}
		}
	
		protected void populateTextStyle(TextStyle style, VisioShape shape) {
			VerticalAlignment verticalAlign;
			// VerticalAlign 0 gives top, 2 gives bottom, and 1, any other value or a missing cell
			// gives middle.
			int vAlign = shape.getTextBlockStyle().getInteger(VerticalAlignType.class, 1);
			switch(vAlign) {
				case 0:
					verticalAlign = VerticalAlignment.top;
					break;
				case 2:
					verticalAlign = VerticalAlignment.bottom;
					break;
				case 1:
				default:
					verticalAlign = VerticalAlignment.middle;
					break;
			}
	
			// Get the margins converted to inches
			Cells textBlockCells = shape.getTextBlockStyle();
			UnitValue topMargin = textBlockCells.getUnitValue(TopMarginType.class, 0d, Unit.inch);
			UnitValue bottomMargin = textBlockCells.getUnitValue(BottomMarginType.class, 0d, Unit.inch);
			// The left and right margins are reduced by the shared text padding, while the top and
			// bottom margins are used as read.
			UnitValue leftMargin = textBlockCells.getUnitValue(LeftMarginType.class, 0d, Unit.inch).subtract(VisioVDXUtil.TEXT_PADDING);
			UnitValue rightMargin = textBlockCells.getUnitValue(RightMarginType.class, 0d, Unit.inch).subtract(VisioVDXUtil.TEXT_PADDING);
	
			style.setVerticalAlignment(verticalAlign);
			style.setTopMargin(topMargin);
			style.setBottomMargin(bottomMargin);
			style.setLeftMargin(leftMargin);
			style.setRightMargin(rightMargin);
		}
	
		/**
		 * The raw foreign data becomes the image source. The file name is the MD5 hex of that data
		 * plus the first extension of the MIME type. A missing ForeignData element throws, and
		 * createGraphicNode turns that into a MissingGraphic.
		 */
		private void populateImageGraphic(ImageGraphic graphic, VisioShape shape) throws Exception {
			populateShapeStyle(graphic.getStyle(), shape.getFillStyle());
			populateLineStyle(graphic.getStyle().getLineStyle(), shape.getLineStyle());
	
			// Set the properties
			ForeignDataType foreignDataType = shape.getForeignData();
			String fileName = null;
	
			if(foreignDataType != null) {
				// Pull the embedded images
				graphic.getImageData().setSource(foreignDataType.getValue());
	
				// Make the filename using an md5 of the value + extension
				String ext = ".unknown";
				if(graphic.getImageData().getMimeType().getExtensions().length > 0) {
					ext = graphic.getImageData().getMimeType().getExtensions()[0];
				}
	
				fileName = DigestUtils.md5Hex(foreignDataType.getValue()) + "." + ext;
				graphic.setFileName(fileName);
			}
			else {
				throw new Exception("Image is missing a foreign data element");
			}
		}
	
		//==================
		// Shape Style Helpers
		//==================
	
		protected void populateBoundingBox(BoundingBox boundingBox, GeomParser geomParser) {
			// Uses whatever geometry the parser holds at this point, then maps the box into canvas
			// axes without translation.
			boundingBox.setMinMax(geomParser.generateBoundingBox());
			boundingBox.applyTransform2x2(pageProperties.getCanvasTransform());
		}
	
		protected void populateBoundingBox(BoundingBox boundingBox, VisioShape shape) {
			// Adds this shape's line style and commands to the current parser state before the box
			// is generated.
			geomParser.parseLineStyle(shape.getLineStyle());
			geomParser.parseCommands(shape.getDrawCommands());
			populateBoundingBox(boundingBox, geomParser);
		}
	
		protected void populateBoundingBox(BoundingBox boundingBox, Cells transform) {
			// The box spans from the origin to (Width, Height), so a 2 by 1 inch shape gives (0,
			// 0) to (2, 1) before canvas mapping.
			Point dimensions = transform.getPoint(WidthType.class, HeightType.class, VisioVDXUtil.DEFAULT_POSITION_UNIT);
	
			boundingBox.fit(new Point[] { new Point(0, 0, Unit.pixel), dimensions });
			boundingBox.applyTransform2x2(pageProperties.getCanvasTransform());
		}
	
		protected void populateTextBoundingBox(BoundingBox boundingBox, VisioShape shape) {
			// TxtWidth and TxtHeight size the text box when present; otherwise the shape's own
			// Width and Height are used.
			Point dimensions = shape.getTextTransform().getPoint(TxtWidthType.class, TxtHeightType.class, VisioVDXUtil.DEFAULT_POSITION_UNIT);
			if(dimensions == null) {
				dimensions = shape.getTransform().getPoint(WidthType.class, HeightType.class, VisioVDXUtil.DEFAULT_POSITION_UNIT);
			}
	
			boundingBox.fit(new Point[] { new Point(0, 0, Unit.pixel), dimensions });
			boundingBox.applyTransform2x2(pageProperties.getCanvasTransform());
		}
	
		/**
		 * World-space positions go through the full canvas transform, including translation, while
		 * parent-relative ones only go through the 2x2 part. The local pin is mapped and negated
		 * to give the origin offset.
		 */
		protected void populateTransform(Transform transform, Point position, UnitValue rotation, Point scale, Point localPosition, boolean isWorldSpace) {
			// Convert the position to canvas coordinates
			if (isWorldSpace){
				// Transform world position into canvas world position
				position = pageProperties.getCanvasTransform().transform(position);
			}
			else {
				// Transform parent relative position into canvas world position
				position = pageProperties.getCanvasTransform().transform2x2(position);
			}
	
			// Rotate the offset and negate the local position
			localPosition = pageProperties.getCanvasTransform().transform2x2(localPosition);
			localPosition = localPosition.scale(new UnitValue(-1, Unit.ratio));
	
			// Reverse the rotation if the canvas transform is reflected
			if (pageProperties.getCanvasTransform().getScale().getX().getValue() * pageProperties.getCanvasTransform().getScale().getY().getValue() < 0){
				rotation = rotation.negate();
			}
	
			transform.setPosition(position);
			transform.setRotation(rotation);
			transform.setScale(scale);
			transform.setOriginOffset(localPosition);
		}
	
		protected void populateTransform(Transform transform, Cells shapeTransform, boolean isWorldSpace) {
			// Missing PinX/PinY and LocPinX/LocPinY cells count as 0; FlipX or FlipY equal to 1
			// negates that axis of the scale.
			Point position = shapeTransform.getPoint(PinXType.class, PinYType.class, 0d, 0d, VisioVDXUtil.DEFAULT_POSITION_UNIT);
			Point scale = new Point(1, 1, Unit.ratio);
			UnitValue rotation = shapeTransform.getUnitValue(AngleType.class, VisioVDXUtil.DEFAULT_ROTATION_UNIT);
			Point localPosition = shapeTransform.getPoint(LocPinXType.class, LocPinYType.class, 0d, 0d, VisioVDXUtil.DEFAULT_POSITION_UNIT);
	
			if(shapeTransform.getInteger(FlipXType.class, 0) == 1) {
				scale.getX().setValue(-1);
			}
			if(shapeTransform.getInteger(FlipYType.class, 0) == 1) {
				scale.getY().setValue(-1);
			}
	
			populateTransform(transform, position, rotation, scale, localPosition, isWorldSpace);
	
			// Correct the scale locking
			boolean xScaleLocked = false;
			boolean yScaleLocked = false;
			// ResizeMode 1 locks scaling on both axes, and any other value leaves both unlocked.
			if(shapeTransform.getInteger(ResizeModeType.class, 0) == 1) {
				xScaleLocked = true;
				yScaleLocked = true;
			}
			transform.setXScaleLocked(xScaleLocked);
			transform.setYScaleLocked(yScaleLocked);
		}
	
		protected void populateTextTransform(Transform transform, Cells textTransform, Cells shapeTransform, boolean isWorldSpace) {
			// The shape transform is built separately and the text transform is composed with it,
			// with the result written into transform, giving the text box's placement in its
			// parent's space.
			Transform base = new Transform();
			populateTransform(base, shapeTransform, isWorldSpace);
			populateTextTransform(transform, textTransform);
	    	base.dot(transform, transform);
		}
	
		protected void populateTextTransform(Transform transform, Cells textTransform) {
			Point position = textTransform.getPoint(TxtPinXType.class, TxtPinYType.class, VisioVDXUtil.DEFAULT_POSITION_UNIT);
			UnitValue rotation = textTransform.getUnitValue(TxtAngleType.class, VisioVDXUtil.DEFAULT_ROTATION_UNIT);
			Point localPosition = textTransform.getPoint(TxtLocPinXType.class, TxtLocPinYType.class, 0d, 0d, VisioVDXUtil.DEFAULT_POSITION_UNIT);
	
			// Both TxtPin and TxtAngle must be present. Otherwise the transform becomes identity,
			// which createChildNodes treats as text with no placement of its own.
			if(position != null && rotation != null) {
				populateTransform(transform, position, rotation, new Point(1, 1, Unit.ratio), localPosition, false);
			}
			else {
				transform.makeIdentity();
			}
		}
		
		//==================
		// Helper Functions
		//==================
	
		protected Color getColor(String propertyName, String colorValue, Color defaultColor) {
			// A value starting with "#" is parsed as a color string, and any other value is
			// treated as an index into the color library; for example "2" uses the RGB of the
			// entry with IX 2. An unknown index gives the default color and a parse failure gives
			// black, each with warnings.
			Color result;
			if(colorValue != null) {
				if(colorValue.startsWith("#")) {
					try {
						result = TransformUtils.stringToColor(colorValue);
					} catch (Exception e) {
						warnings.warn(new ImportValueUnsupportedWarning("color", "color", colorValue, getDisplayName()));
						warnings.warn(new DefaultValueWarning("color", "black"));
						result = Color.black;
					}
				}
				else {
					ColorEntryType colorEntry = colorLibrary.get(new BigInteger(colorValue));
					if (colorEntry == null) {
						warnings.warn(new MissingKeyWarning("The color entry id was not found.", colorValue));
						warnings.warn(new DefaultValueWarning(propertyName, defaultColor.toString()));
						result = defaultColor;
					}
					else {
						try {
							result = TransformUtils.stringToColor(colorEntry.getRGB());
						}
						catch(Exception e) {
							warnings.warn(new ImportValueUnsupportedWarning("color", "color", colorValue, getDisplayName()));
							warnings.warn(new DefaultValueWarning("color", "black"));
							result = Color.black;
						}
					}
				}
			}
			else {
				result = defaultColor;
			}
			return result;
		}
	
		@Override
		public Color getColor(String propertyName, Cells properties, Class<? extends CellType> property, Color defaultColor) {
			// An absent cell returns the default color with no warning.
			String rawValue = properties.getString(property);
			if (rawValue != null) {
				return getColor(propertyName, rawValue, defaultColor);
			}
			return defaultColor;
		}
	
		//==================
		// Type Checkers
		//==================
		
		protected boolean isGroupGraphic(VisioShape shape) {
			// A Master reference sends createNode to the mapped-master path rather than the plain
			// group path.
			return shape.getShapeType().getMaster() != null;
		}
	
		private boolean isImageGraphic(VisioShape shape) {
			// Foreign shapes become image graphics in createGraphicNode and createChildNodes.
			return shape.getType() == VisioShape.Type.Foreign;
		}
	
		/**
		 * Returns false only when the shape has geometry or has no text, and at least one of
		 * FillPattern or LinePattern is non-zero. For example, geometry with both patterns set to
		 * 0 is still treated as text only.
		 */
		protected boolean isTextGraphic(VisioShape shape) {
			// Text only if there is text without geometry, or both fill and line patterns are turned off
			if (shape.hasGeometry() || shape.getText() == null) {
				// Check the fill and line fields
				if(shape.getFillStyle().getInteger(FillPatternType.class, 1) != 0 || shape.getLineStyle().getInteger(LinePatternType.class, 1) != 0) {
					return false;
				}
			}
			return true;
		}
	
		//==================
		// Caching Functions
		//==================
	
		protected boolean isDeleted(BigInteger integer) {
			// Only a Del value of 1 marks a deleted element; null or any other value keeps it.
			return integer != null && integer.intValue() == 1;
		}
	
		/**
		 * Clears and refills the character, paragraph and field caches from this shape, skipping
		 * deleted entries, so no styles from the previously handled shape remain.
		 */
		protected void cacheShapeProperties(VisioShape shape) {
			// Cache the text styles
			textStyleLibrary.clear();
			for(CharType charType : shape.getTextStyles().values()) {
				if(!isDeleted(charType.getDel())) {
					cacheTextStyle(charType);
				}
			}
	
			// Cache the paragraph styles
			paragraphStyleLibrary.clear();
			for(ParaType paraType : shape.getParagraphStyles().values()) {
				// Check for delete
				if(!isDeleted(paraType.getDel())) {
					cacheTextParagraphStyle(paraType);
				}
			}
	
			// Cache the fields
			fieldLibrary.clear();
			for(FieldType fieldType : shape.getFields().values()) {
				if(!isDeleted(fieldType.getDel())) {
					cacheTextField(fieldType);
				}
			}
		}
	
		protected void cacheTextField(FieldType fieldType) {
			// Convert the field to text
			String value = StringUtils.join(fieldType.getValue().getContent().toArray());
	
			fieldLibrary.put(fieldType.getIX(), value);
		}
	
		protected void cacheTextParagraphStyle(ParaType paraType) {
			TextParagraphStyle style = new TextParagraphStyle();
	
			HorizontalAlignment alignment;
			// HorzAlign 0 gives left, 2 right, 3 justified and 4 forced justified; 1 or any other
			// number gives center.
			switch(Integer.parseInt(paraType.getHorzAlign().getValue())) {
				case 0:
					alignment = HorizontalAlignment.left;
					break;
				case 2:
					alignment = HorizontalAlignment.right;
					break;
				case 3:
					alignment = HorizontalAlignment.justified;
					break;
				case 4:
					alignment = HorizontalAlignment.forcedJustified;
					break;
				case 1:
				default:
					alignment = HorizontalAlignment.center;
					break;
			}
	
			boolean bullet = false;
			if(paraType.getBullet() != null) {
				// Any Bullet value other than "0" turns the bullet on; a missing Bullet cell
				// leaves it off.
				bullet = !paraType.getBullet().getValue().equals("0");
			}
	
			style.setBullet(bullet);
			style.setAlignment(alignment);
	
			paragraphStyleLibrary.put(paraType.getIX(), style);
		}
	
		protected void cacheTextStyle(CharType charType) {
			// Create the style variables
			TextBlockStyle style = new TextBlockStyle();
	
			// Extract the font information
			String font;
			// With no FaceName table, the Font cell is used directly as the font name; otherwise
			// it is an ID looked up in the font library.
			if(fontLibrary.isEmpty()) {
				font = charType.getFont().getValue();
			}
			else {
				FaceNameType fontFace = fontLibrary.get(new BigInteger(charType.getFont().getValue()));
				font = fontFace.getName();
			}
	
			UnitValue letterSpacing;
			if(charType.getLetterspace() != null) {
				letterSpacing = new UnitValue(Double.parseDouble(charType.getLetterspace().getValue()), Unit.inch);
			}
			else {
				letterSpacing = new UnitValue(Unit.inch);
			}
	
			UnitValue kerning = new UnitValue(Unit.pixel);
			// Size is read in inches and passed through FontSizeConstrainer before it is stored.
			UnitValue size = new UnitValue(Double.parseDouble(charType.getSize().getValue()), Unit.inch);
			Color color = getColor("text color", charType.getColor().getValue(), Color.black);
	
			int fontStyle = Integer.parseInt(charType.getStyle().getValue());
			boolean bold = (fontStyle & BOLD_FLAG) == BOLD_FLAG;
			boolean italic = (fontStyle & ITALIC_FLAG) == ITALIC_FLAG;
			boolean underline = (fontStyle & UNDERLINE_FLAG) == UNDERLINE_FLAG;
	
			// A missing Case cell gives 0, which createTextGraphic leaves unchanged.
			int caseType = charType.getCase() != null ? Integer.parseInt(charType.getCase().getValue()) : 0;
	
			// Set the styling
			style.setLetterSpacing(letterSpacing);
			style.setKerning(kerning);
			style.setColor(color);
			style.setBold(bold);
			style.setItalic(italic);
			style.setUnderline(underline);
			style.setFont(font);
			style.setSize(FontSizeConstrainer.constrain(size));
	
			textStyleLibrary.put(charType.getIX(), new TextBlockData(style, caseType));
		}
	
		//==================
		// Loader Functions
		//==================
	
		protected Graphic getArrowGraphic(Class<? extends CellType> xClass, Cells cells, String styleName) {
			// A missing or zero arrow cell means no arrow. Otherwise the id is looked up in the
			// arrow library; for example BeginArrow 4 is tried as path "4", and if that fails the
			// cell's formula is tried. A warning is raised and null returned when neither
			// resolves.
			Integer id = cells.getInteger(xClass);
			if(id == null || id.equals(0)) {
				return null;
			}
			else {
				try {
					// Look the arrow up by its id first
					return VisioVDXUtil.getMappingManager().createGraphic(ARROW_STYLES_LIBRARY, String.valueOf(id));
				} catch (PathNotFoundException e) {
					String fValue = cells.getF(xClass);
					if(fValue != null && fValue.length() > 0) {
						try {
							return VisioVDXUtil.getMappingManager().createGraphic(ARROW_STYLES_LIBRARY, fValue);
						}
						catch(PathNotFoundException e2) {
							warnings.warn(new PathNotFoundWarning("The line " + styleName + " style could not be determined.", e2));
						}
					}
					else {
						warnings.warn(new PathNotFoundWarning("The line " + styleName + " style could not be determined.", e));
					}
					return null;
				}
			}
		}
	
		/**
		 * The first possible name with metadata wins. When all names fail, the first error is
		 * thrown; with no names at all, an error for "N/A" is thrown.
		 */
		protected MetaData getGraphicMetadata(VisioShape shape) throws PathNotFoundException {
			PathNotFoundException firstError = null;
			for(String shapeId : shape.getPossibleNames()) {
				try {
					return VisioVDXUtil.getMappingManager().getMetaData(shapeId);
				}
				catch(PathNotFoundException e) {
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
	
	//==================
	// Shape Helpers
	//==================
	
		protected VisioShape getShapeWithMasterId(VisioShape shape, Integer id) {
			// Searches only the direct children and returns the first one whose MasterShape equals
			// the id, built with the master data currently on the stack.
			if(id == null) {
				return null;
			}
	
			for(ShapesType shapesType : shape.getShapeType().getShapes()) {
				for(ShapeType shapeType : shapesType.getShape()) {
					if (shapeType.getMasterShape() != null && shapeType.getMasterShape().intValue() == id.intValue()) {
						return createVisioShape(shapeType);
					}
				}
			}
	
			return null;
		}
	
		/**
		 * Flattens the nested sub-shapes of a master into one map keyed by shape ID, so a later
		 * duplicate ID replaces an earlier one. createMasterData has pushed the MasterData being
		 * built, so shapes created here see it as their master data.
		 */
		protected void addShapes(Map<BigInteger, VisioShape> parent, ShapesType shapesType) {
			for(ShapeType shapeType : shapesType.getShape()) {
				VisioShape shape = createVisioShape(shapeType);
				parent.put(shapeType.getID(), shape);
	
				// Recursively add all sub shapes
				for(ShapesType subShapes : shapeType.getShapes()) {
					addShapes(parent, subShapes);
				}
			}
		}
	
		//==================
		// Connection Functions
		//==================
	
		protected void connectNodes(ConnectType connect) {
			// FromPart CONNECT_START_POINT attaches the line's start and CONNECT_END_POINT its
			// end; any other part is warned about and skipped. FromSheet and ToSheet are shape
			// IDs, which match node IDs set in populateGraphicNode.
			Connection.Type type;
	
			if(connect.getFromPart().intValue() == CONNECT_START_POINT) {
				type = Connection.Type.start;
			}
			else if (connect.getFromPart().intValue() == CONNECT_END_POINT) {
				type = Connection.Type.end;
			}
			else {
				warnings.warn(new ImportValueUnsupportedWarning("connection type", "ConnectType::getFromPart()", connect.getFromPart(), getDisplayName()));
				return;
			}
	
			Connection connection = new Connection(type, connect.getFromSheet().intValue(), connect.getToSheet().intValue());
			try {
				connection.connect(currentDiagram);
			} catch (InvalidConnectionException e) {
				Warning warning = new ActionFailedWarning(e);
				if(e.getNode() != null) {
					// The warning is tied to the failing node when the exception names one.
					warnings.warn(warning, e.getNode());
				}
				else {
					warnings.warn(warning);
				}
			}
		}
	
		//==================
		// Conversion Functions
		//==================
	
		protected void convertShapes(ShapesType shapes, NodeList<Node> nodes, boolean isWorldSpace) {
			// Each non-deleted shape is converted on its own; a runtime failure becomes a warning
			// so its siblings are still converted, and null results are not added.
			for(ShapeType shape : shapes.getShape()) {
				// Check for delete
				if(!isDeleted(shape.getDel())) {
					try {
						Node node = createNode(shape, isWorldSpace);
						if(node != null) {
							nodes.add(node);
						}
					}
					catch(RuntimeException e) {
						warnings.handleException(e);
					}
				}
			}
		}
	
	//==================
	// Style Helpers
	//==================
	
		protected VisioShape getTextStyle(BigInteger id) {
			// On the first lookup, the parent sheet named by this text style's TextStyle id is
			// resolved recursively and merged in. For a chain A to B to C, C is merged into B,
			// then B into A.
			StyleData styleData = styleSheetLibrary.get(id);
			if(styleData != null) {
				if(!styleData.textCached) {
					if(styleData.textStyle != null) {
						VisioShape parent = getTextStyle(styleData.textStyle.getTextStyleId());
						if(parent != null) {
							styleData.textStyle.mergeShape(parent);
						}
					}
					styleData.textCached = true;
				}
	
				return styleData.textStyle;
			}
	
			return null;
		}
	
		protected VisioShape getLineStyle(BigInteger id) {
			// Same lazy parent merge as getTextStyle, following the LineStyle id chain.
			StyleData styleData = styleSheetLibrary.get(id);
			if(styleData != null) {
				if(!styleData.lineCached) {
					if(styleData.lineStyle != null) {
						VisioShape parent = getLineStyle(styleData.lineStyle.getLineStyleId());
						if(parent != null) {
							styleData.lineStyle.mergeShape(parent);
						}
					}
					styleData.lineCached = true;
				}
	
				return styleData.lineStyle;
			}
	
			return null;
		}
	
		protected VisioShape getFillStyle(BigInteger id) {
			// Same lazy parent merge as getTextStyle, following the FillStyle id chain.
			StyleData styleData = styleSheetLibrary.get(id);
			if(styleData != null) {
				if(!styleData.fillCached) {
					if(styleData.fillStyle != null) {
						VisioShape parent = getFillStyle(styleData.fillStyle.getFillStyleId());
						if(parent != null) {
							styleData.fillStyle.mergeShape(parent);
						}
					}
					styleData.fillCached = true;
				}
	
				return styleData.fillStyle;
			}
	
			return null;
		}
	
		protected void mergeStyleSheets(VisioShape shape) {
			// Apply the style sheets to the fill, text, and line styles
			if(shape.getFillStyleId() != null) {
				// The fill, line and text style sheets a shape refers to are merged in that order.
				VisioShape styleShape = getFillStyle(shape.getFillStyleId());
				shape.mergeShape(styleShape);
			}
	
			if(shape.getLineStyleId() != null) {
				VisioShape styleShape = getLineStyle(shape.getLineStyleId());
				shape.mergeShape(styleShape);
			}
	
			if(shape.getTextStyleId() != null) {
				VisioShape styleShape = getTextStyle(shape.getTextStyleId());
				shape.mergeShape(styleShape);
			}
		}
	
		//==================
		// Create Functions
		//==================
	
		protected VisioShape createVisioShape(ShapeType shapeType) {
			// Style sheets are merged first, then the master: a shape with a Master reference
			// merges the master's own shape, and a shape with only a MasterShape reference merges
			// the matching child of the master on top of the stack.
			VisioShape shape = new VisioShape(shapeType);
			
			// Apply the style sheets to the fill, text, and line styles
			mergeStyleSheets(shape);
	
			// Merge the shape to the master shape if it exists
			MasterData masterData = getMasterData(shape);
			if(masterData != null) {
				if(shape.getShapeType().getMaster() != null) {
					shape.mergeShape(masterData.master);
				}
				else if (shape.getShapeType().getMasterShape() != null) {
					VisioShape masterShape = masterData.children.get(shape.getShapeType().getMasterShape());
					shape.mergeShape(masterShape);
				}
			}
	
			return shape;
		}
	
		protected MasterData getMasterData(VisioShape shape) {
			// A Master reference builds new master data from the library; otherwise the enclosing
			// shape's master data on the stack is reused, or null at the top level.
			if(shape.getShapeType().getMaster() != null) {
				MasterType masterType = masterLibrary.get(shape.getShapeType().getMaster());
				if(masterType != null) {
					return createMasterData(masterType);
				}
			}
			else if(!masterDataStack.empty()) {
				return masterDataStack.peek();
			}
	
			return null;
		}
	
		/**
		 * Pushes the new MasterData while its sub-shapes are created so they resolve against it,
		 * and pops before returning, leaving the stack as it was.
		 */
		protected MasterData createMasterData(MasterType masterType) {
			// Create the master shapes
			MasterData masterData = new MasterData();
			masterDataStack.push(masterData);
	
			masterData.master = new VisioShape(masterType);
			
			// Apply the style sheets to the fill, text, and line styles
			mergeStyleSheets(masterData.master);
	
			addShapes(masterData.children, masterData.master.getMasterShapes());
	
			masterDataStack.pop();
	
			// Return the result data
			return masterData;
		}
	
		/**
		 * Builds three shapes that share the sheet's names but each hold one parent id and their
		 * own cells: the Line element, the Fill element, or the TextBlock element with every Char
		 * and Para entry.
		 */
		protected StyleData createStyleVisioShapes(StyleSheetType styleSheetType, Objects styleProperties) {
			// Create separate line, fill and text style shapes
			VisioShape line = new VisioShape();
			VisioShape fill = new VisioShape();
			VisioShape text = new VisioShape();
	
			line.addNames(styleSheetType.getNameU(), styleSheetType.getName());
			fill.addNames(styleSheetType.getNameU(), styleSheetType.getName());
			text.addNames(styleSheetType.getNameU(), styleSheetType.getName());
	
			line.setLineStyleId(styleSheetType.getLineStyle());
			fill.setFillStyleId(styleSheetType.getFillStyle());
			text.setTextStyleId(styleSheetType.getTextStyle());
	
			line.add(styleProperties.getObject(LineType.class));
			fill.add(styleProperties.getObject(FillType.class));
			text.add(styleProperties.getObject(TextBlockType.class));
	
			for(CharType charType : styleProperties.getList(CharType.class)) {
				text.add(charType);
			}
	
			for(ParaType paraType : styleProperties.getList(ParaType.class)) {
				text.add(paraType);
			}
	
			return new StyleData(line, fill, text);
		}
	
	}// End of thread safe importer class

	//==================
	// Import Function
	//==================

	public Diagram importDiagram(InputStream stream, TransformerOptions options) throws ImportVersionException, ImportException {
    	// An optional class loader from the options is given to the JAXB marshaller; any unmarshal
    	// failure is wrapped in an ImportException.
    	ClassLoader classLoader = (ClassLoader) options.getProperty("classLoader");
    	JaxbXmlMarshaller<VisioDocumentType> marshal;
    	if(classLoader != null) {
    		marshal = new JaxbXmlMarshaller<VisioDocumentType>(classLoader, VisioDocumentType.class);
    	}
    	else {
    		marshal = new JaxbXmlMarshaller<VisioDocumentType>(VisioDocumentType.class);
    	}
		
		VisioDocumentType document;
		try {
			document = marshal.unmarshal(stream);
		} catch (Exception e) {
			throw new ImportException(e);
		}
		
		ThreadSafeImporter importer = new ThreadSafeImporter();
		return importer.importDiagram(document, options);
	}

	/**
	 * Converts an already unmarshalled document with a new per-call importer.
	 */
	@Override
	public Diagram importDiagram(VisioDocumentType document, TransformerOptions options) throws ImportException {
		ThreadSafeImporter importer = new ThreadSafeImporter();
		return importer.importDiagram(document, options);
	}

	/**
	 * Lowest supported version, stored in MIN_VERSION.
	 */
	@Override
	public Version getMinimumSupportedVersion() {
		return MIN_VERSION;
	}

	@Override
	public Version getMaximumSupportedVersion() {
		return MAX_VERSION;
	}
	
}

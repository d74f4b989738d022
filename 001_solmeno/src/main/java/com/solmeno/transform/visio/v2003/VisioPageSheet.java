/*
 * Reads a Visio page sheet once, in the constructor, into two Cells maps and a set of hidden layer
 * IDs, then answers page-level questions from them. Page size and shadow offset come from
 * PageProps, orientation from PrintProps, and layer visibility from the Layer rows. Sizes are
 * turned from drawing units into page units by PageScale over DrawingScale. getCanvasTransform
 * combines that scale with a y flip so that shape coordinates land on a top-down canvas.
 */
package com.solmeno.transform.visio.v2003;

import com.solmeno.transform.diagram.Point;
import com.solmeno.transform.diagram.Transform;
import com.solmeno.transform.diagram.Unit;
import com.solmeno.transform.diagram.UnitValue;
import com.microsoft.schemas.visio._2003.core.DrawingScaleType;
import com.microsoft.schemas.visio._2003.core.LayerType;
import com.microsoft.schemas.visio._2003.core.PageHeightType;
import com.microsoft.schemas.visio._2003.core.PagePropsType;
import com.microsoft.schemas.visio._2003.core.PageScaleType;
import com.microsoft.schemas.visio._2003.core.PageSheetType;
import com.microsoft.schemas.visio._2003.core.PageWidthType;
import com.microsoft.schemas.visio._2003.core.PrintPageOrientationType;
import com.microsoft.schemas.visio._2003.core.PrintPropsType;
import com.microsoft.schemas.visio._2003.core.ShdwOffsetXType;
import com.microsoft.schemas.visio._2003.core.ShdwOffsetYType;

import java.util.HashSet;
import java.util.Set;

/**
 * The page's own sheet: its size and drawing scale, print orientation, shadow offset and layers.
 */
public class VisioPageSheet {

	/**
	 * Visio's default drawing page, US letter, for a page that has no size of its own.
	 */
	private static final double DEFAULT_PAGE_WIDTH = 8.5;
	private static final double DEFAULT_PAGE_HEIGHT = 11;
	/**
	 * These are the PrintPageOrientation values. Any other value, including 0 for an absent cell,
	 * leaves the orientation to the page size.
	 */
	private static final int ORIENTATION_PORTRAIT = 1;
	private static final int ORIENTATION_LANDSCAPE = 2;

	private final Cells pageProperties = new Cells();
	private final Cells printProperties = new Cells();
	/**
	 * The IX of each layer whose Visible cell is 0.
	 */
	private final Set<String> hiddenLayers = new HashSet<String>();

	public VisioPageSheet(PageSheetType pageSheet) {
		if (pageSheet == null) {
			// A missing page sheet leaves everything empty, so every getter returns its default:
			// an 8.5 by 11 in page, scale 1, zero shadow offset and no hidden layers.
			return;
		}
		Objects sections = new Objects(pageSheet.getPagePropsOrPrintPropsOrLayer());
		// Only the first PageProps section is read; any later one is ignored.
		PagePropsType pageProps = sections.getObject(PagePropsType.class);
		if (pageProps != null) {
			pageProperties.addCells(pageProps.getPageWidthOrPageHeightOrShdwOffsetX());
		}
		PrintPropsType printProps = sections.getObject(PrintPropsType.class);
		if (printProps != null) {
			printProperties.addCells(printProps.getPageLeftMarginOrPageRightMarginOrPageTopMargin());
		}
		for (LayerType layer : sections.getList(LayerType.class)) {
			// Only the exact text "0" hides a layer; a layer with no Visible cell or no IX stays
			// visible. IX is kept as text to match the strings from VisioShape.getLayerIds().
			if (layer.getIX() != null && layer.getVisible() != null && "0".equals(layer.getVisible().getValue())) {
				hiddenLayers.add(layer.getIX().toString());
			}
		}
	}

	/**
	 * Page units per drawing unit: PageScale over DrawingScale (1 in = 1 ft gives 1/12).
	 */
	private UnitValue getScale() {
		double pageScale = pageProperties.getDouble(PageScaleType.class, 1);
		// A missing cell counts as 1, so a page without scales maps drawing units to page units
		// one to one.
		double drawingScale = pageProperties.getDouble(DrawingScaleType.class, 1);
		return new UnitValue(pageScale / drawingScale, Unit.ratio);
	}

	/**
	 * The page size, which Visio holds in drawing units, scaled to the page.
	 */
	public Point getCanvasSize() {
		Point size = pageProperties.getPoint(PageWidthType.class, PageHeightType.class, DEFAULT_PAGE_WIDTH, DEFAULT_PAGE_HEIGHT, VisioVDXUtil.DEFAULT_POSITION_UNIT);
		// Example: PageWidth 102 and PageHeight 132 with PageScale 1 and DrawingScale 12 give 8.5
		// by 11.
		return size.scale(getScale());
	}

	/**
	 * Maps page coordinates, whose y axis points up from the bottom edge, to the canvas, whose y
	 * axis points down from the top edge: scaled by the drawing scale, y negated and moved down by
	 * the page height.
	 */
	public Transform getCanvasTransform() {
		UnitValue scale = getScale();
		Transform canvasTransform = new Transform();
		// With scale 1 on an 11 in page, page y 2 in is negated to -2 and moved down by 11,
		// landing at canvas y 9 in; x is only scaled.
		canvasTransform.setPosition(new Point(new UnitValue(0, VisioVDXUtil.DEFAULT_POSITION_UNIT), getCanvasSize().getY()));
		canvasTransform.setScale(new Point(scale, scale.negate()));
		return canvasTransform;
	}

	/**
	 * The print orientation when the page sets one, else portrait for a page taller than wide.
	 */
	public boolean isPortrait() {
		int orientation = printProperties.getInteger(PrintPageOrientationType.class, 0);
		if (orientation == ORIENTATION_PORTRAIT || orientation == ORIENTATION_LANDSCAPE) {
			return orientation == ORIENTATION_PORTRAIT;
		}
		Point size = getCanvasSize();
		// A square page is not portrait, since the comparison is strict. Both values come from one
		// Point built in inches.
		return size.getX().getValue() < size.getY().getValue();
	}

	/**
	 * The page's shadow offset, in page coordinates, for shapes whose shadow follows the page.
	 */
	public Point getShadowOffset() {
		// Unlike getCanvasSize, this offset is not multiplied by the drawing scale.
		return pageProperties.getPoint(ShdwOffsetXType.class, ShdwOffsetYType.class, 0d, 0d, VisioVDXUtil.DEFAULT_POSITION_UNIT);
	}

	/**
	 * A shape on no layer is shown; a shape on layers is shown while one of them is visible.
	 */
	public boolean isShapeVisible(VisioShape shape) {
		if (shape.getLayerIds().isEmpty()) {
			return true;
		}
		for (String layerId : shape.getLayerIds()) {
			// One visible layer is enough: a shape on layers 1 and 2 with only 2 hidden is shown.
			if (!hiddenLayers.contains(layerId)) {
				return true;
			}
		}
		return false;
	}
}

/*
 * Describes a gradient fill: an ordered list of color stops, a shade style with its angle and
 * scaling flag, a tile flip mode, a rotate-with-shape flag and a tile rectangle. Stops are
 * appended with addStop and read back through the count and index accessors. Defaults give a
 * linear shade at angle 0, no flip, no rotation and an all-zero tile rectangle.
 */
package com.solmeno.drawingml.style;

import com.solmeno.core.color.ColorSource;

import java.util.LinkedList;
import java.util.List;

import org.openxmlformats.schemas.drawingml._2006.main.STTileFlipMode;

public class GradientFillStyle implements FillStyle
{
	public enum ShadeStyle
	{
		LINEAR,
		PATH
	}
	
	/**
	 * Immutable pairing of a stop position with its color; being private, callers reach it only
	 * through getStopPosition and getStopColorSource.
	 */
	private static class Stop
	{
		private final double position;
		private final ColorSource colorSource;

		public Stop(double position, ColorSource colorSource)
		{
			this.position = position;
			this.colorSource = colorSource;
		}
	}
	
	/**
	 * Four offsets of a rectangle; the constructor takes them in bottom, left, top, right order.
	 */
	public static class OffsetRectangle
	{
		private double bottom;
		private double left;
		private double top;
		private double right;
		
		public OffsetRectangle(double bottom, double left, double top, double right)
		{
			this.bottom = bottom;
			this.left = left;
			this.top = top;
			this.right = right;
		}
		
		public double getBottom()
		{
			return bottom;
		}

		public double getLeft()
		{
			return left;
		}

		public double getTop()
		{
			return top;
		}

		public double getRight()
		{
			return right;
		}
	}
	
	private final List<Stop> stops = new LinkedList<>();
	private STTileFlipMode flipMode = STTileFlipMode.NONE;
	private boolean rotateWithShape = false;
	private ShadeStyle shadeStyle = ShadeStyle.LINEAR;
	private double linearShadeAngleInRadians = 0d;
	private boolean linearShadeIsScaled = false;
	private OffsetRectangle tileRectangle = new OffsetRectangle(0d, 0d, 0d, 0d);
	
	public STTileFlipMode getFlipMode()
	{
		return flipMode;
	}

	public void setFlipMode(STTileFlipMode flipMode)
	{
		this.flipMode = flipMode;
	}
	
	public boolean getRotateWithShape()
	{
		return rotateWithShape;
	}

	public void setRotateWithShape(boolean rotateWithShape)
	{
		this.rotateWithShape = rotateWithShape;
	}
	
	public ShadeStyle getShadeStyle()
	{
		return shadeStyle;
	}
	
	public double getLinearShadeAngle()
	{
		return linearShadeAngleInRadians;
	}

	public boolean getIsLinearShadeIsScaled()
	{
		return linearShadeIsScaled;
	}

	/**
	 * Writes the style, angle and scaling flag together, overwriting both values even when the
	 * style was already LINEAR.
	 */
	public void setLinearShadeStyle(double shadeAngleInRadians, boolean isScaled)
	{
		shadeStyle = ShadeStyle.LINEAR;
		linearShadeAngleInRadians = shadeAngleInRadians;
		linearShadeIsScaled = isScaled;
	}
	
	public OffsetRectangle getTileRectangle()
	{
		return tileRectangle;
	}

	/**
	 * Stored as given without a null check, replacing the all-zero default.
	 */
	public void setTileRectangle(OffsetRectangle tileRectangle)
	{
		this.tileRectangle = tileRectangle;
	}
	
	/**
	 * Stops are appended in call order and never sorted, so index order is insertion order, not
	 * position order; positions are not range-checked.
	 */
	public void addStop(double position, ColorSource colorSource)
	{
		stops.add(new Stop(position, colorSource));
	}
	
	public int getStopCount()
	{
		return stops.size();
	}
	
	/**
	 * Index 0 is the first stop added; an out-of-range index throws IndexOutOfBoundsException, and
	 * each lookup walks the linked list.
	 */
	public double getStopPosition(int index)
	{
		return stops.get(index).position;
	}
	
	public ColorSource getStopColorSource(int index)
	{
		return stops.get(index).colorSource;
	}
}

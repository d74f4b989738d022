/*
 * Mutable theme line description. The three nested enums map DrawingML attribute strings to
 * constants, and the fields start with fixed defaults that the setters overwrite.
 */
package com.solmeno.drawingml.style;

/**
 * A theme line: width, fill, cap, compound and dash styles. Each enum reads the DrawingML
 * attribute value it stands for.
 */
public class LineStyle
{
	public enum LineCapStyle
	{
		/**
		 * The strings are the DrawingML line cap attribute values, matched exactly.
		 */
		ROUND("rnd"), SQUARE("sq"), FLAT("flat");

		private final String attributeValue;

		LineCapStyle(String attributeValue)
		{
			this.attributeValue = attributeValue;
		}

		/**
		 * Throws IllegalArgumentException for a value no constant stands for.
		 */
		public static LineCapStyle getStyleFromAttributeValue(String value)
		{
			// Linear scan over the constants with case-sensitive equals, so "Rnd" or a null value
			// ends in the exception.
			for (LineCapStyle style : values())
			{
				if (style.attributeValue.equals(value))
				{
					return style;
				}
			}
			throw new IllegalArgumentException("Unknown LineCapStyle value: " + value);
		}
	}

	public enum OutlineStyle
	{
		/**
		 * Compound line values; for example, "dbl" maps to DOUBLE.
		 */
		SINGLE("sng"), DOUBLE("dbl"), THICK_THIN("thickThin"), THIN_THICK("thinThick"), TRIPLE("tri");

		private final String attributeValue;

		OutlineStyle(String attributeValue)
		{
			this.attributeValue = attributeValue;
		}

		/**
		 * Throws IllegalArgumentException for a value no constant stands for.
		 */
		public static OutlineStyle getStyleFromAttributeValue(String value)
		{
			// Same lookup as for the cap style: an exact match or IllegalArgumentException.
			for (OutlineStyle style : values())
			{
				if (style.attributeValue.equals(value))
				{
					return style;
				}
			}
			throw new IllegalArgumentException("Unknown OutlineStyle value: " + value);
		}
	}

	public enum DashPatternStyle
	{
		/**
		 * Preset dash values; the "sys" forms are constants of their own, separate from DOT and
		 * DASH.
		 */
		SOLID("solid"), DOT("dot"), DASH("dash"), LARGE_DASH("lgDash"), DASH_DOT("dashDot"), LARGE_DASH_DOT("lgDashDot"),
		LARGE_DASH_DOT_DOT("lgDashDotDot"), SYSTEM_DASH("sysDash"), SYSTEM_DOT("sysDot"), SYSTEM_DASH_DOT("sysDashDot"),
		SYSTEM_DASH_DOT_DOT("sysDashDotDot");

		private final String attributeValue;

		DashPatternStyle(String attributeValue)
		{
			this.attributeValue = attributeValue;
		}

		/**
		 * Throws IllegalArgumentException for a value no constant stands for.
		 */
		public static DashPatternStyle getStyleFromAttributeValue(String value)
		{
			// An exact match or IllegalArgumentException, as for the other enums.
			for (DashPatternStyle style : values())
			{
				if (style.attributeValue.equals(value))
				{
					return style;
				}
			}
			throw new IllegalArgumentException("Unknown DashPatternStyle value: " + value);
		}
	}

	/**
	 * Zero until set, so an unset width reads as 0 points.
	 */
	private double lineWidthInPoints;
	/**
	 * A fresh line has no fill.
	 */
	private FillStyle fillStyle = new NoFillStyle();
	/**
	 * Each default holds until the matching setter replaces it, and a null passed in is stored as
	 * it is.
	 */
	private LineCapStyle lineCapStyle = LineCapStyle.SQUARE;
	private OutlineStyle outlineStyle = OutlineStyle.SINGLE;
	private DashPatternStyle dashPatternStyle = DashPatternStyle.SOLID;

	public double getLineWidthInPoints()
	{
		return lineWidthInPoints;
	}

	/**
	 * Stored without checks, so negative or NaN widths pass through.
	 */
	public void setLineWidthInPoints(double lineWidthInPoints)
	{
		this.lineWidthInPoints = lineWidthInPoints;
	}

	public FillStyle getFillStyle()
	{
		return fillStyle;
	}

	public void setFillStyle(FillStyle fillStyle)
	{
		this.fillStyle = fillStyle;
	}

	public void setLineCapStyle(LineCapStyle lineCapStyle)
	{
		this.lineCapStyle = lineCapStyle;
	}

	public void setOutlineStyle(OutlineStyle outlineStyle)
	{
		this.outlineStyle = outlineStyle;
	}

	public void setDashPatternStyle(DashPatternStyle dashPatternStyle)
	{
		this.dashPatternStyle = dashPatternStyle;
	}
}

/*
 * Fill that paints nothing; it is stateless and is the default fill of a new LineStyle.
 */
package com.solmeno.drawingml.style;

public class NoFillStyle implements FillStyle
{
}

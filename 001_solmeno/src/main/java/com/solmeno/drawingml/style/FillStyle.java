package com.solmeno.drawingml.style;

/**
 * A theme fill: solid, gradient or none.
 */
public interface FillStyle
{
}

/*
 * Adapts the 2013 GeomConverter interface to 2003 shapes. The gradient and Bezier callbacks throw
 * UnsupportedOperationException unless an implementation overrides them; everything else is
 * inherited unchanged.
 */
package com.solmeno.transform.visio.v2003.shape;

import com.solmeno.transform.diagram.Point;
import com.solmeno.transform.visio.v2013.svg.Gradient;

/**
 * Converts geometry into final format, as the 2013 converter does, so that GeomParser hands it to
 * the 2013 DrawCommands. Visio 2003 geometry rows make no gradient cells and no Bezier curves, so
 * those calls are not supported.
 */
public interface GeomConverter extends com.solmeno.transform.visio.v2013.svg.GeomConverter {

	@Override
	default void handleGradient(Gradient gradient) {
		// A converter that keeps these defaults throws out of whatever drawing call reaches it.
		throw new UnsupportedOperationException("handleGradient");
	}

	@Override
	default void handleCubicBezierCurve(Point controlPoint1, Point controlPoint2, Point endPoint) {
		throw new UnsupportedOperationException("handleCubicBezierCurve");
	}

	@Override
	default void handleQuadraticBezierCurve(Point controlPoint, Point endPoint) {
		throw new UnsupportedOperationException("handleQuadraticBezierCurve");
	}
}

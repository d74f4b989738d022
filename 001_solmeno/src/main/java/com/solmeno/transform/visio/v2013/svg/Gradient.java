package com.solmeno.transform.visio.v2013.svg;

import com.solmeno.core.color.RgbaColor;
import com.solmeno.transform.diagram.Point;

import java.util.Collection;

/**
 * Passed to GeomConverter.handleGradient. The interface only defines getters, so the stop order
 * and the count's agreement with getStops are left to implementations.
 */
public interface Gradient {

    public interface Stop {

        /**
         * gradient offset (0 -> 1)
         * @return gradient offset
         */
        public double getPosition();

        /**
         * @return gradient color
         */
        public RgbaColor getColor();
    }

    /**
     * gradient stop count
     * @return gradient stop count
     */
    public int getStopCount();

    /**
     * the gradient stops
     * @return gradient stops
     */
    public Collection<Stop> getStops();

    /**
     * the start point
     * @return the start point
     */
    public Point getStart();

    /**
     * the end point
     * @return the end point
     */
    public Point getEnd();
}

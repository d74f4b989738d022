/*
 * Maps each RgbaColor channel to a float through clamp and builds a java.awt.Color with alpha.
 */
package com.solmeno.transform.visio.v2013.importer.adapter;

import com.solmeno.core.color.RgbaColor;
import com.solmeno.patterns.Adapter;

import java.awt.Color;

/**
 * Converts an RgbaColor to an AWT colour, alpha included. Channels outside 0 to 1 are clamped, and
 * null gives null.
 */
public class ColorAdapter implements Adapter<Color, RgbaColor> {

    @Override
    public Color adapt(RgbaColor color) {
        if (color == null) {
            return null;
        }
        return new Color(clamp(color.getRed()), clamp(color.getGreen()), clamp(color.getBlue()), clamp(color.getAlpha()));
    }

    /**
     * java.awt.Color rejects float channels outside 0 to 1, so each value is pinned first. For
     * example, 1.2 gives 1.0f and -0.1 gives 0.0f.
     */
    private static float clamp(double channel) {
        return (float) Math.max(0.0, Math.min(1.0, channel));
    }
}

/*
 * Holds the fixed units of Visio cell values, the text padding, and one lazily built
 * MappingManager that all importers share.
 */
package com.solmeno.transform.visio.v2003;

import com.solmeno.transform.diagram.Unit;
import com.solmeno.transform.diagram.UnitValue;
import com.solmeno.transform.mapping.MappingManager;

/**
 * Constants of the Visio importers and the mapping manager they share.
 */
public final class VisioVDXUtil {

	/**
	 * Visio stores lengths in inches and angles in radians, whatever unit a cell displays.
	 */
	public static final Unit DEFAULT_POSITION_UNIT = Unit.inch;
	public static final Unit DEFAULT_ROTATION_UNIT = Unit.radian;

	/**
	 * The horizontal padding a text box gets when drawn; it is taken off Visio's left and right
	 * text margins.
	 */
	public static final UnitValue TEXT_PADDING = new UnitValue(2, Unit.pixel);

	private static MappingManager mappingManager;

	private VisioVDXUtil() {
	}

	/**
	 * Built on first use, as it reads the mapping resource.
	 */
	public static synchronized MappingManager getMappingManager() {
		// The method is synchronized on the class, so threads that arrive together on first use
		// still get one instance. Every caller then shares that instance and any state it keeps.
		if (mappingManager == null) {
			mappingManager = new MappingManager();
		}
		return mappingManager;
	}
}

/*
 * Wraps the JAXB cell elements of ShapeSheet sections in a map keyed by each element's runtime
 * class, so each kind of cell holds at most one element. The getters read cells back as strings,
 * numbers, booleans, unit values or points. Every numeric getter goes through getNumber, so a
 * missing cell and an unparseable value are treated alike: null, or the caller's default. Merge
 * order decides which value wins, since later adds never overwrite.
 */
package com.solmeno.transform.visio.v2003;

import com.solmeno.transform.diagram.Point;
import com.solmeno.transform.diagram.Unit;
import com.solmeno.transform.diagram.UnitValue;
import com.microsoft.schemas.visio._2003.core.CellType;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cells of one or more ShapeSheet sections, keyed by cell class. A cell already held is never
 * replaced, so adding a shape's own cells first, then its style's and its master's, gives each
 * cell the local value, else the style's, else the master's.
 *
 * Visio writes a cell's value in its internal unit (inches, radians or a plain number) whatever
 * unit the cell's Unit attribute displays; the unit a getter is given is the one the value is read
 * in.
 */
public class Cells {

	/**
	 * Insertion order is kept, so addCells(Cells) copies cells in the order they were first added.
	 */
	private final Map<Class<?>, CellType> cells = new LinkedHashMap<Class<?>, CellType>();

	public Cells() {
	}

	public Cells(List<?> cellList) {
		addCells(cellList);
	}

	/**
	 * Adds the cells of a schema list that are not held yet; other elements are skipped.
	 */
	public void addCells(List<?> cellList) {
		for (Object object : cellList) {
			// The key is the element's concrete class, so a second element of the same kind within
			// one list is also ignored.
			if (object instanceof CellType && !cells.containsKey(object.getClass())) {
				cells.put(object.getClass(), (CellType) object);
			}
		}
	}

	public void addCells(Cells other) {
		for (Map.Entry<Class<?>, CellType> entry : other.cells.entrySet()) {
			if (!cells.containsKey(entry.getKey())) {
				cells.put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * The raw value, or null when the cell is absent.
	 */
	public String getString(Class<? extends CellType> cellClass) {
		CellType cell = cells.get(cellClass);
		return cell == null ? null : cell.getValue();
	}

	/**
	 * The formula, or null.
	 */
	public String getF(Class<? extends CellType> cellClass) {
		CellType cell = cells.get(cellClass);
		return cell == null ? null : cell.getF();
	}

	/**
	 * The value as a number, or null when the cell is absent or holds no number.
	 */
	private Double getNumber(Class<? extends CellType> cellClass) {
		String value = getString(cellClass);
		if (value == null) {
			return null;
		}
		try {
			// The value is trimmed first, so " 1.5 " reads as 1.5. A formula text or an empty
			// value gives null.
			return Double.valueOf(value.trim());
		}
		catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The value cut to a whole number, or null.
	 */
	public Integer getInteger(Class<? extends CellType> cellClass) {
		Double number = getNumber(cellClass);
		// intValue truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
		return number == null ? null : Integer.valueOf(number.intValue());
	}

	public int getInteger(Class<? extends CellType> cellClass, int defaultValue) {
		Integer value = getInteger(cellClass);
		return value == null ? defaultValue : value.intValue();
	}

	public double getDouble(Class<? extends CellType> cellClass, double defaultValue) {
		Double value = getNumber(cellClass);
		return value == null ? defaultValue : value.doubleValue();
	}

	/**
	 * A nonzero number is true.
	 */
	public boolean getBoolean(Class<? extends CellType> cellClass, boolean defaultValue) {
		Double number = getNumber(cellClass);
		// "0" and "0.0" are false, while "0.5" and "-1" are true.
		return number == null ? defaultValue : number.doubleValue() != 0;
	}

	/**
	 * The value in the given unit, or null when the cell is absent or holds no number.
	 */
	public UnitValue getUnitValue(Class<? extends CellType> cellClass, Unit unit) {
		Double value = getNumber(cellClass);
		return value == null ? null : new UnitValue(value.doubleValue(), unit);
	}

	public UnitValue getUnitValue(Class<? extends CellType> cellClass, double defaultValue, Unit unit) {
		// Never null: an absent or unparseable cell gives defaultValue in the given unit.
		return new UnitValue(getDouble(cellClass, defaultValue), unit);
	}

	/**
	 * The point of two cells, or null when either is missing.
	 */
	public Point getPoint(Class<? extends CellType> xClass, Class<? extends CellType> yClass, Unit unit) {
		UnitValue x = getUnitValue(xClass, unit);
		UnitValue y = getUnitValue(yClass, unit);
		if (x == null || y == null) {
			return null;
		}
		return new Point(x, y);
	}

	public Point getPoint(Class<? extends CellType> xClass, Class<? extends CellType> yClass, double defaultX, double defaultY, Unit unit) {
		// Each axis falls back on its own, so a present x with a missing y yields (x, defaultY).
		return new Point(getDouble(xClass, defaultX), getDouble(yClass, defaultY), unit);
	}
}

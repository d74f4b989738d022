/*
 * Stores one value tagged as empty, boolean, long, double, string or an arbitrary object, and
 * converts it on read to whichever kind the caller asks for. Each setter changes the tag and
 * writes only the matching slot, so older slots keep stale values. The getters, equals and
 * hashCode all switch on the tag, so those stale slots are never read. Conversions never throw:
 * unparseable strings and unsupported kinds fall back to 0, false, "" or null.
 */
package com.solmeno.core.types;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/** 
 * abstract basic type variant 
 */
public class Variant 
{
	/**
	 * Tag that decides which of the value fields below is meaningful; EMPTY means none is.
	 */
	private static enum Type
	{
		EMPTY,
		BOOLEAN,
		LONG,
		DOUBLE,
		STRING,
		CUSTOM;
	}
	
	/**
	 * Shared instance built by the no-argument constructor, so it starts EMPTY.
	 */
	public static final Variant NULL = new Variant();
	
	private Type type;
	private boolean booleanValue;
	private long longValue;
	private double doubleValue;
	private String stringValue;
	private Object customValue;
	
	
	public Variant() 
	{
		clear();
	}
	
	/**
	 * Copies the tag and every slot, stale ones included; a custom object is shared by reference,
	 * and a null argument yields an EMPTY variant.
	 */
	public Variant(Variant that)
	{
		if (that == null)
		{
			clear();
		}
		else {
			this.type = that.type;
			this.booleanValue = that.booleanValue;
			this.longValue = that.longValue;
			this.doubleValue = that.doubleValue;
			this.stringValue = that.stringValue;
			this.customValue = that.customValue;
		}
	}
	
	public Variant(boolean value)
	{
		set(value);
	}
	
	public Variant(long value)
	{
		set(value);
	}
	
	public Variant(double value)
	{
		set(value);
	}
	
	public Variant(String value)
	{
		set(value);
	}
	
	public static Variant custom(Object value)
	{
		Variant v = new Variant();
		v.setCustom(value);
		return v;
	}
	
	/**
	 * Only resets the tag; the old slot values stay in place but cannot be reached through the
	 * getters.
	 */
	public void clear()
	{
		type = Type.EMPTY;
	}
	
	public void set(boolean value)
	{
		type = Type.BOOLEAN;
		booleanValue = value;
	}
	
	public void set(long value)
	{
		type = Type.LONG;
		longValue = value;
	}
	
	public void set(double value)
	{
		type = Type.DOUBLE;
		doubleValue = value;
	}
	
	public void set(String value)
	{
		type = Type.STRING;
		// Null is stored as an empty string, which keeps stringValue non-null for hashCode and
		// makes such a variant report isEmpty as true.
		if (value == null) stringValue = "";
		else stringValue = value;
	}
	
	public void setCustom(Object value)
	{
		type = Type.CUSTOM;
		customValue = value;
	}
	
	/**
	 * A STRING holding "" counts as empty just like EMPTY, whereas a CUSTOM variant wrapping null
	 * does not.
	 */
	public boolean isEmpty()
	{
		if (type == Type.STRING)
		{
			return StringUtils.isEmpty(stringValue);
		}
		return type == Type.EMPTY;
	}

	public boolean isLong()
	{
		return (type == Type.LONG);
	}

	public boolean isDouble()
	{
		return (type == Type.DOUBLE);
	}
	
	public boolean isNumber() 
	{
		return (isLong() || isDouble());
	}

	public boolean isCustom()
	{
		return (type == Type.CUSTOM);
	}
	
	public boolean isString()
	{
		return (type == Type.STRING);
	}
	
	public boolean isBoolean()
	{
		return (type == Type.BOOLEAN);
	}
	
	public String getString()
	{
		// With Double.MIN_NORMAL as epsilon, whole-number doubles lose their fraction: 3.0 prints
		// as "3", while 3.5 prints as "3.5".
		return getString(Double.MIN_NORMAL);		
	}
	
	public String getString(double epsilonForDoublesToConvertToIntegerString)
	{
		switch(type)
		{
		case BOOLEAN:
			return Boolean.toString(booleanValue);
		case LONG:
			return Long.toString(longValue);
		case DOUBLE:
			// Prints the rounded long when the value lies within epsilon of it, e.g. epsilon 0.01
			// and 2.004 gives "2"; NaN fails the comparison and prints "NaN", and 1e20 is far from
			// the clamped Math.round result, so it prints "1.0E20".
			if (Math.abs(doubleValue - Math.round(doubleValue)) <= epsilonForDoublesToConvertToIntegerString)
				return  Long.toString(Math.round(doubleValue));
			return Double.toString(doubleValue);
		case STRING:
			return stringValue;
		case CUSTOM:
			// ObjectUtils.toString turns a null custom object into "".
			return ObjectUtils.toString(customValue);
		default:
			return "";
		}
	}
	
	public boolean getBoolean()
	{
		switch(type)
		{
		case BOOLEAN:
			return booleanValue;
		case LONG:
			return (longValue != 0L);
		case DOUBLE:
			return (doubleValue != 0d);
		case STRING:
			// Any non-empty string is true, so the text "false" yields true.
			return !StringUtils.isEmpty(stringValue);
		case CUSTOM:
			return (customValue != null);
		default:
			return false;
		}
	}
	
	public long getLong()
	{
		switch (type)
		{
		case BOOLEAN:
			return (booleanValue ? 1L : 0L);
		case LONG:
			return longValue;
		case DOUBLE:
			// The cast truncates toward zero, so -2.7 gives -2; NaN gives 0, and out-of-range
			// values clamp to Long.MIN_VALUE or Long.MAX_VALUE.
			return (long) doubleValue;
		case STRING:
			try {
				// Accepts only a plain integer, so "2.5" or " 7" land in the catch and give 0, the
				// same result as a stored "0".
				return Long.parseLong(stringValue);
			}
			catch(NumberFormatException ex) 
			{
				return 0L;
			}
		default:
			return 0L;
		}		
	}
	
	public double getDouble()
	{
		switch (type)
		{
		case BOOLEAN:
			return (booleanValue ? 1d : 0d);
		case LONG:
			return (double) longValue;
		case DOUBLE:
			return doubleValue;
		case STRING:
			try {
				return Double.parseDouble(stringValue);
			}
			catch(NumberFormatException ex) 
			{
				return 0d;
			}
		default:
			return 0d;
		}		
	}

	/**
	 * Returns null for every tag other than CUSTOM, so a null result does not tell a CUSTOM
	 * variant wrapping null apart from other kinds.
	 */
	public Object getCustomValue()
	{
		switch (type)
		{
		case CUSTOM:
			return customValue;
			
		default:
			return null;
		}
	}
	
	@Override
	public String toString() 
	{
		return getString();
	}
	
	/**
	 * Hashes only the slot the tag selects, matching equals for two variants of the same kind;
	 * EMPTY hashes to 0.
	 */
	@Override
	public int hashCode()
	{
		switch (type)
		{
		case BOOLEAN:
			return new Boolean(booleanValue).hashCode();
		case LONG:
			return new Long(longValue).hashCode();
		case DOUBLE:
			return new Double(doubleValue).hashCode();
		case STRING:
			return stringValue.hashCode();
		case CUSTOM:
			return ObjectUtils.hashCode(customValue);
		default:
			return 0;
		}
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		else if (obj instanceof Variant)
		{
			Variant that = (Variant) obj;
			// Variants of different kinds are never equal, so a LONG 1 and a DOUBLE 1.0 differ.
			if (this.type != that.type)
			{
				return false;
			}
			else {
				switch (this.type)
				{
				case EMPTY:
					return true;
				case BOOLEAN:
					return (this.booleanValue == that.booleanValue);
				case LONG:
					return (this.longValue == that.longValue);
				case DOUBLE:
					return (this.doubleValue == that.doubleValue);
				case STRING:
					return StringUtils.equals(this.stringValue, that.stringValue);
				case CUSTOM:
					return ObjectUtils.equals(this.customValue, that.customValue);
				}
			}
		}
		else
		{
			// Against a plain object, the variant matches only boxed values of its own kind: LONG
			// accepts Integer or Long, so new Variant(5L).equals(5) is true while equals(5.0) is
			// false; DOUBLE accepts Float or Double.
			switch(type)
			{
			case EMPTY:
				return false;
			case BOOLEAN:
				if (obj instanceof Boolean)
				{
					boolean value = ((Boolean) obj).booleanValue();
					return (this.getBoolean() == value);
				}
				else
					return false;
			case LONG:
				if (obj instanceof Integer)
				{
					long value = ((Integer) obj).longValue();
					return (this.longValue == value);
				}
				else if (obj instanceof Long)
				{
					long value = ((Long) obj).longValue();
					return (this.longValue == value);
				}
				else
					return false;
			case DOUBLE:
				if (obj instanceof Float)
				{
					double value = ((Float) obj).doubleValue();
					return (this.doubleValue == value);
				}
				else if (obj instanceof Double)
				{
					double value = ((Double) obj).doubleValue();
					return (this.doubleValue == value);
				}
				else
					return false;
			case STRING:
				if (obj instanceof String)
				{
					String value = (String) obj;
					return StringUtils.equals(this.stringValue, value);
				}
				else
					return false;
			case CUSTOM:
				// Compares the wrapped object directly with the argument, which is already known
				// to be non-null.
				return ObjectUtils.equals(this.customValue, obj);
			}
		}
		// Needed because the switches above have no default branch; every tag returns earlier.
		return false;
	}
}

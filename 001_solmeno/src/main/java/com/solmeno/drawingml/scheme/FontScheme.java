/*
 * Theme font scheme: an id plus a major and a minor font set, both created empty together with the
 * scheme. The getters hand out those same instances, so the sets are filled in place through their
 * setters.
 */
package com.solmeno.drawingml.scheme;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The theme fonts: a major (headings) and a minor (body) font set.
 */
public class FontScheme
{
	private final int schemeId;
	private final FontSet majorFontSet = new FontSet();
	private final FontSet minorFontSet = new FontSet();

	public FontScheme(int schemeId)
	{
		this.schemeId = schemeId;
	}

	public int getSchemeId()
	{
		return schemeId;
	}

	public FontSet getMajorFontSet()
	{
		return majorFontSet;
	}

	public FontSet getMinorFontSet()
	{
		return minorFontSet;
	}

	/**
	 * The Latin, East Asian and complex-script typefaces, plus one typeface per script.
	 */
	public static class FontSet
	{
		/**
		 * Each typeface stays null until its setter runs.
		 */
		private String latinTypeface;
		private String eaTypeface;
		private String csTypeface;
		/**
		 * Insertion-ordered; adding a script again replaces its typeface but keeps its first
		 * position.
		 */
		private final Map<String, String> scriptTypefaces = new LinkedHashMap<>();

		public String getLatinTypeface()
		{
			return latinTypeface;
		}

		public void setLatinTypeface(String latinTypeface)
		{
			this.latinTypeface = latinTypeface;
		}

		public void setEaTypeface(String eaTypeface)
		{
			this.eaTypeface = eaTypeface;
		}

		public void setCsTypeface(String csTypeface)
		{
			this.csTypeface = csTypeface;
		}

		public void addFontScriptTypeface(String script, String typeface)
		{
			scriptTypefaces.put(script, typeface);
		}
	}
}

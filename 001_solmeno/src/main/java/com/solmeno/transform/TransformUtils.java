/*
 * Static text, colour, number and XML helpers with no shared state apart from one empty array, and
 * each method stands alone. Colours round-trip through six hex digits and drop alpha. Numbers go
 * through BigDecimal, so the output is plain decimal text with a fixed rounding rule.
 */
package com.solmeno.transform;

import java.awt.Color;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/** Helpers shared by the importers and the SVG converters. */
public final class TransformUtils {

	/**
	 * Returned for empty input; one instance is shared because a zero-length array has no elements
	 * to change.
	 */
	private static final String[] NO_LINES = new String[0];

	private TransformUtils() {
	}

	/**
	 * Splits text at CR, LF or CRLF. Empty text gives no lines; trailing empty lines are kept only
	 * when keepTrailingEmptyLines is set.
	 */
	public static String[] splitLines(String text, boolean keepTrailingEmptyLines) {
		if(text == null || text.isEmpty()) {
			return NO_LINES;
		}
		// Limit -1 keeps trailing empty strings and 0 drops them, so "a\n\n" gives ["a", "", ""]
		// with the flag and ["a"] without. CRLF is tried first so it counts as one break rather
		// than two.
		return text.split("\r\n|\r|\n", keepTrailingEmptyLines ? -1 : 0);
	}

	/** Parses "#rrggbb" (or "rrggbb"); anything else throws a NumberFormatException. */
	public static Color stringToColor(String value) {
		String hex = value.trim();
		if(hex.startsWith("#")) {
			hex = hex.substring(1);
		}
		if(hex.length() != 6) {
			throw new NumberFormatException("Not an RGB colour: " + value);
		}
		// Color(int) ignores the top byte, so the parsed colour is always opaque.
		return new Color(Integer.parseInt(hex, 16));
	}

	/** Writes a colour as prefix + "rrggbb" (lower case). */
	public static String colorToString(Color color, String prefix) {
		// Masking to the low 24 bits drops alpha, so "%06x" always gives exactly six digits; pure
		// red gives "ff0000".
		return (prefix == null ? "" : prefix) + String.format("%06x", color.getRGB() & 0xFFFFFF);
	}

	/** Writes a number rounded to at most the given number of decimals, without trailing zeros. */
	public static String toString(double value, int precision) {
		if(Double.isNaN(value) || Double.isInfinite(value)) {
			return String.valueOf(value);
		}
		// BigDecimal.valueOf starts from the double's shortest decimal string, so 2.345 at
		// precision 2 rounds half-up to 2.35 rather than rounding its binary expansion.
		BigDecimal rounded = BigDecimal.valueOf(value).setScale(precision, RoundingMode.HALF_UP);
		// A value that rounds to zero, such as -0.0001 at precision 2, always prints as "0"
		// instead of a scaled zero like "0.00".
		if(rounded.signum() == 0) {
			return "0";
		}
		// toPlainString avoids the exponent form that stripTrailingZeros can produce, so 1200
		// stays "1200" and not "1.2E+3".
		return rounded.stripTrailingZeros().toPlainString();
	}

	/** Serialises a DOM document as XML text, without the XML declaration. */
	public static String getXmlContentAsString(Document document) throws TransformerException {
		// A new factory and transformer are made on every call, so calls share no transformer
		// state.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(document), new StreamResult(writer));
		return writer.toString();
	}
}

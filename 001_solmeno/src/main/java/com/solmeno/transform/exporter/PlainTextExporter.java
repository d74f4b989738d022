/*
 * Gathers the searchable text of a native JSON document. A depth-first walk finds every textual
 * "html" field, with its key matched in any case, and turns that HTML into lines with toText. It
 * appends the non-blank lines, trimmed, to one shared builder, so the output follows document
 * order. Every other value, including a non-textual "html" value, is searched further.
 */
package com.solmeno.transform.exporter;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * The text of a native diagram, for search: the text of every "html" value, one line per
 * paragraph or line break, in document order, empty lines left out.
 */
public class PlainTextExporter {

	public String export(JsonNode document) {
		StringBuilder text = new StringBuilder();
		collect(document, text);
		return text.toString();
	}

	private static void collect(JsonNode json, StringBuilder text) {
		if (json.isObject()) {
			Iterator<Map.Entry<String, JsonNode>> fields = json.fields();
			while (fields.hasNext()) {
				Map.Entry<String, JsonNode> field = fields.next();
				if ("html".equalsIgnoreCase(field.getKey()) && field.getValue().isTextual()) {
					appendLines(toText(field.getValue().asText()), text);
				}
				else {
					collect(field.getValue(), text);
				}
			}
		}
		else if (json.isArray()) {
			for (JsonNode element : json) {
				collect(element, text);
			}
		}
	}

	private static void appendLines(String lines, StringBuilder text) {
		// Lines are joined by single newlines and none trails, so
		// "<p><span>A</span></p><p><br></p>" becomes "A\n\n\n", of which only "A" is kept.
		for (String line : lines.split("\n")) {
			if (!line.trim().isEmpty()) {
				text.append(text.length() > 0 ? "\n" : "").append(line.trim());
			}
		}
	}

	/**
	 * The text of an HTML fragment: a br or the end of a paragraph ends a line, other tags go.
	 */
	static String toText(String html) {
		// Entities are decoded only after tags are stripped, so an encoded "&lt;b&gt;" stays text.
		// A no-break space becomes a plain space, which trim can then drop.
		String text = html.replaceAll("(?i)<br\\s*/?>|</p\\s*>", "\n").replaceAll("<[^>]*>", "");
		return StringEscapeUtils.unescapeHtml(text).replace('\u00a0', ' ');
	}
}

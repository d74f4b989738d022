/*
 * Walks the JSON tree of a native diagram depth first, carrying the chain of transforms from the
 * root down to each node. It turns the four bounding corners of every linked node into stage
 * coordinates. Areas are collected in drawing order and reversed before they are written into one
 * map element. Links, bounds and titles are all read straight from the JSON.
 */
package com.solmeno.transform.exporter;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmeno.transform.diagram.Point;
import com.solmeno.transform.diagram.Transform;
import com.solmeno.transform.diagram.Unit;
import com.solmeno.transform.diagram.UnitValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An HTML image map of a native diagram: {@code <map name id>} with one {@code <area>} for each
 * node that carries a link ("url" or "href"), over the node's bounds (its graphic's when the node's
 * are empty) placed by its transform and its parents', in stage pixels times the scale. Nodes drawn later come first, so that the area
 * on top wins where areas overlap.
 */
public class ImageMapExporter {

	public String export(JsonNode document, String name, double scale) {
		List<String> areas = new ArrayList<String>();
		// A missing stage or nodes entry gives no areas and so an empty map element.
		collect(document.path("stage").path("nodes"), new ArrayList<Transform>(), scale, areas);
		// After reversing, later nodes come first, and children come before their parents.
		Collections.reverse(areas);
		String escapedName = SolmenoJsonExporter.escape(name);
		StringBuilder map = new StringBuilder("<map name=\"").append(escapedName).append("\" id=\"").append(escapedName).append("\">");
		for (String area : areas) {
			map.append(area);
		}
		return map.append("</map>").toString();
	}

	private static void collect(JsonNode nodes, List<Transform> parents, double scale, List<String> areas) {
		for (JsonNode node : nodes) {
			if (!node.isObject()) {
				continue;
			}
			// Each node gets its own copy of the chain, so siblings never see each other's
			// transforms.
			List<Transform> transforms = new ArrayList<Transform>(parents);
			transforms.add(transform(node.path("transform")));
			String link = link(node);
			JsonNode bounds = node.path("bounds");
			// Both sizes zero or missing counts as empty; when the graphic's bounds are missing
			// too, the node gets no area.
			if (bounds.path("width").asDouble() == 0.0 && bounds.path("height").asDouble() == 0.0) {
				bounds = node.path("graphic").path("bounds");
			}
			if (link != null && bounds.isObject()) {
				areas.add(area(node, bounds, transforms, scale, link));
			}
			// Children are visited even when their parent has no link.
			collect(node.path("children"), transforms, scale, areas);
		}
	}

	private static String link(JsonNode node) {
		for (String key : new String[] { "url", "href" }) {
			if (node.path(key).isTextual() && !node.path(key).asText().trim().isEmpty()) {
				return node.path(key).asText().trim();
			}
		}
		return null;
	}

	private static String area(JsonNode node, JsonNode bounds, List<Transform> transforms, double scale, String link) {
		double x = bounds.path("x").asDouble();
		double y = bounds.path("y").asDouble();
		double width = bounds.path("width").asDouble();
		double height = bounds.path("height").asDouble();
		long[] coords = new long[8];
		double[][] corners = { { x, y }, { x + width, y }, { x + width, y + height }, { x, y + height } };
		for (int i = 0; i < corners.length; i++) {
			Point point = new Point(corners[i][0], corners[i][1], Unit.pixel);
			// The innermost transform is applied first, which moves the point from the node's own
			// space out through each parent.
			for (int t = transforms.size() - 1; t >= 0; t--) {
				point = transforms.get(t).transform(point);
			}
			// Rounded after scaling, so x = 10.4 at scale 2 becomes 21.
			coords[2 * i] = Math.round(point.getX().getValue() * scale);
			coords[2 * i + 1] = Math.round(point.getY().getValue() * scale);
		}
		StringBuilder area = new StringBuilder("<area shape=\"");
		// Accepts an axis-aligned box either unturned or turned by a quarter turn: corners
		// (0,0),(4,0),(4,2),(0,2) give rect 0,0,4,2. Any other shape is written as a polygon.
		boolean rectangle = (coords[0] == coords[6] && coords[1] == coords[3] && coords[2] == coords[4] && coords[5] == coords[7])
				|| (coords[0] == coords[2] && coords[1] == coords[7] && coords[3] == coords[5] && coords[4] == coords[6]);
		if (rectangle) {
			area.append("rect\" coords=\"").append(Math.min(coords[0], coords[4])).append(',').append(Math.min(coords[1], coords[5]))
					.append(',').append(Math.max(coords[0], coords[4])).append(',').append(Math.max(coords[1], coords[5]));
		}
		else {
			area.append("poly\" coords=\"");
			for (int i = 0; i < coords.length; i++) {
				area.append(i > 0 ? "," : "").append(coords[i]);
			}
		}
		area.append("\" href=\"").append(SolmenoJsonExporter.escape(link)).append('"');
		// The title is the node's plain text with line breaks turned into spaces, and it is left
		// out when empty.
		String title = new PlainTextExporter().export(node).replace('\n', ' ');
		if (!title.isEmpty()) {
			area.append(" title=\"").append(SolmenoJsonExporter.escape(title)).append('"');
		}
		return area.append("/>").toString();
	}

	private static Transform transform(JsonNode json) {
		Transform transform = new Transform();
		transform.setPosition(new Point(json.path("x").asDouble(), json.path("y").asDouble(), Unit.pixel));
		transform.setRotation(new UnitValue(json.path("rotation").asDouble(), Unit.degree));
		// A missing scale defaults to 1 so an unscaled node keeps its size; other missing fields
		// read as 0.
		transform.setScale(new Point(json.path("scaleX").asDouble(1.0), json.path("scaleY").asDouble(1.0), Unit.ratio));
		transform.setOriginOffset(new Point(json.path("originX").asDouble(), json.path("originY").asDouble(), Unit.pixel));
		return transform;
	}
}

package com.solmeno.transform.lucidchart.importer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solmeno.transform.TransformerOptions;
import com.solmeno.transform.diagram.Diagram;
import com.solmeno.transform.importer.DiagramBuilder;
import com.solmeno.transform.importer.ImportException;
import com.solmeno.transform.importer.ImportTransformer;
import com.solmeno.transform.util.mime.MimeType;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Imports a Lucidchart document in Lucid's JSON import form: document.json, alone or in a zip.
 * The first page's shapes become rectangles, ellipses or diamonds with their bounding box and
 * text; its lines become lines bound to the shapes their endpoints name.
 */
public class LucidchartImportTransformer implements ImportTransformer {

	private static final String DOCUMENT = "document.json";
	private static final ObjectMapper MAPPER = new ObjectMapper();

	@Override
	public MimeType getMimeType() {
		return MimeType.APPLICATION_LUCIDCHART;
	}

	@Override
	public Diagram importDiagram(InputStream stream, TransformerOptions options) throws ImportException {
		JsonNode document = read(stream);
		JsonNode pages = document == null ? null : document.path("pages");
		if (pages == null || !pages.isArray() || pages.size() == 0) {
			throw new ImportException("The Lucidchart document has no pages");
		}
		JsonNode page = pages.get(0);
		DiagramBuilder builder = new DiagramBuilder(options);
		for (JsonNode shape : page.path("shapes")) {
			JsonNode box = shape.path("boundingBox");
			if (!box.path("w").isNumber() || !box.path("h").isNumber()) {
				throw new ImportException("The Lucidchart shape " + shape.path("id").asText() + " has no bounding box");
			}
			builder.addShape(shape.path("id").asText(), getShapeName(shape.path("type").asText()), box.path("x").asDouble(), box.path("y").asDouble(),
					box.path("w").asDouble(), box.path("h").asDouble(), DiagramBuilder.plainText(shape.path("text").asText(null)));
		}
		for (JsonNode line : page.path("lines")) {
			StringBuilder text = new StringBuilder();
			for (JsonNode label : line.path("text")) {
				text.append(text.length() > 0 ? "\n" : "").append(label.path("text").asText());
			}
			builder.addLine(line.path("endpoint1").path("shapeId").asText(), line.path("endpoint2").path("shapeId").asText(), DiagramBuilder.plainText(text.toString()));
		}
		return builder.getDiagram();
	}

	/**
	 * The document: the stream itself, or the document.json entry of a zip.
	 */
	private static JsonNode read(InputStream stream) throws ImportException {
		try {
			InputStream input = new BufferedInputStream(stream);
			input.mark(2);
			boolean zip = input.read() == 'P' && input.read() == 'K';
			input.reset();
			if (!zip) {
				return MAPPER.readTree(input);
			}
			ZipInputStream entries = new ZipInputStream(input);
			for (ZipEntry entry = entries.getNextEntry(); entry != null; entry = entries.getNextEntry()) {
				if (DOCUMENT.equals(entry.getName())) {
					return MAPPER.readTree(entries);
				}
			}
			throw new ImportException("The Lucidchart file holds no " + DOCUMENT);
		}
		catch (IOException e) {
			throw new ImportException("The Lucidchart document could not be read", e);
		}
	}

	private static String getShapeName(String type) {
		switch (type) {
			case "circle":
			case "ellipse":
				return DiagramBuilder.ELLIPSE;
			case "diamond":
			case "decision":
				return DiagramBuilder.DIAMOND;
			default:
				return DiagramBuilder.RECTANGLE;
		}
	}
}

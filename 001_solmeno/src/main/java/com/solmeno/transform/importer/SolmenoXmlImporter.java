/*
 * Parses the legacy XML into the JsonNode tree that SolmenoJsonExporter writes. importJson parses
 * the input with a DOM builder, checks the root and converts it with object. object turns
 * attributes into typed values through scalar and child elements into values through value, and
 * value and object call each other down the tree. importJson then lifts the document-level
 * attributes out of the stage and merges pageObj's keys into it.
 */
package com.solmeno.transform.importer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solmeno.transform.exporter.SolmenoJsonExporter;
import com.solmeno.transform.util.mime.MimeType;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads the legacy XML form, the mirror of the JSON one: the root {@code <stage>} is the JSON
 * "stage" object, except that its "version" and "exportBorder" attributes belong to the document
 * and the attributes of its {@code <pageObj>} (the page size and settings) are the stage's own.
 * Attributes are scalar keys (true/false and numbers typed), an element with attributes or child
 * elements is an object, one with text only is a string, and nodes, children, path and
 * embeddedResources (or a repeated element) are arrays.
 */
public class SolmenoXmlImporter {

	/**
	 * Elements with these tag names always read as arrays, even with one child or none.
	 */
	private static final Set<String> LISTS = new HashSet<String>(Arrays.asList("nodes", "children", "path", "embeddedResources"));
	/**
	 * The JSON number grammar: it allows no leading zero and no plus sign, so "007" and "+5" stay
	 * strings.
	 */
	private static final Pattern NUMBER = Pattern.compile("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][-+]?[0-9]+)?");
	private static final JsonNodeFactory FACTORY = JsonNodeFactory.instance;

	public ObjectNode importJson(InputStream input) throws ImportException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// These settings turn off external general and parameter entities, external DTD
			// loading and XInclude, so references outside the input are not fetched.
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
			root = factory.newDocumentBuilder().parse(input).getDocumentElement();
		}
		catch (ParserConfigurationException | SAXException | IOException e) {
			throw new ImportException("Not a Solmeno XML document: " + e.getMessage(), e);
		}
		// A well-formed document with any other root is still rejected.
		if (!"stage".equals(root.getTagName())) {
			throw new ImportException("Not a Solmeno XML document: the root is <" + root.getTagName() + ">");
		}
		ObjectNode stage = object(root);
		// Both keys are removed because they belong to the document. The version is read again
		// from the raw attribute, since scalar would have made "1.0" the number 1.0.
		JsonNode exportBorder = stage.remove("exportBorder");
		stage.remove("version");
		ObjectNode document = FACTORY.objectNode();
		document.put("contentType", MimeType.SOLMENO_JSON.getContentType());
		document.put("version", root.hasAttribute("version") ? root.getAttribute("version") : SolmenoJsonExporter.VERSION);
		// exportBorder keeps the type that scalar gave it; when the attribute is absent it is
		// false, as the exporter writes it.
		document.set("exportBorder", exportBorder == null ? FACTORY.booleanNode(false) : exportBorder);
		JsonNode page = stage.remove("pageObj");
		ObjectNode result = document.putObject("stage");
		// pageObj's keys go in first and the stage's own keys afterwards, so the stage's value
		// wins on a clash. A pageObj that is not an object, such as text only or a repeated
		// element turned into an array, is dropped.
		if (page != null && page.isObject()) {
			result.setAll((ObjectNode) page);
		}
		result.setAll(stage);
		return document;
	}

	private JsonNode value(Element element) {
		// A list element becomes an array of its child elements in document order; its own
		// attributes and text are ignored.
		if (LISTS.contains(element.getTagName())) {
			ArrayNode array = FACTORY.arrayNode();
			for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child instanceof Element) {
					array.add(value((Element) child));
				}
			}
			return array;
		}
		// An element with neither attributes nor child elements becomes a string of its text
		// content, which is empty when it has none.
		if (element.hasAttributes() || hasElements(element)) {
			return object(element);
		}
		return FACTORY.textNode(element.getTextContent());
	}

	private ObjectNode object(Element element) {
		ObjectNode json = FACTORY.objectNode();
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr attribute = (Attr) attributes.item(i);
			// Attributes go in first, so a child element with an attribute's name turns that key
			// into an array of the scalar and the element's value.
			json.set(attribute.getName(), scalar(attribute.getValue()));
		}
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				String name = ((Element) child).getTagName();
				JsonNode value = value((Element) child);
				// Repeats become arrays: the first <shape> is set alone, the second turns the key
				// into [first, second], and a third is appended. A repeated list tag instead wraps
				// the present value and the new one in a fresh array each time, because its own
				// values are arrays.
				JsonNode present = json.get(name);
				if (present == null) {
					json.set(name, value);
				}
				else if (present.isArray() && !LISTS.contains(name)) {
					((ArrayNode) present).add(value);
				}
				else {
					json.set(name, FACTORY.arrayNode().add(present).add(value));
				}
			}
		}
		return json;
	}

	private static boolean hasElements(Element element) {
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				return true;
			}
		}
		return false;
	}

	private static JsonNode scalar(String value) {
		// Only the exact lowercase words become booleans; "True" stays a string.
		if ("true".equals(value) || "false".equals(value)) {
			return FACTORY.booleanNode(Boolean.parseBoolean(value));
		}
		if (NUMBER.matcher(value).matches()) {
			// Up to 18 digits always fit a long, since Long.MAX_VALUE has 19. Longer integers and
			// any value with a fraction or exponent become doubles, so "12" is 12 and "1.0" is
			// 1.0.
			if (value.matches("-?[0-9]{1,18}")) {
				return FACTORY.numberNode(Long.parseLong(value));
			}
			return FACTORY.numberNode(Double.parseDouble(value));
		}
		return FACTORY.textNode(value);
	}
}

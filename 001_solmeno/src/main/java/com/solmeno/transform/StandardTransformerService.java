/*
 * Converts a diagram input into one of three text outputs. Every input first becomes a Jackson
 * ObjectNode: native JSON is parsed, legacy XML goes through SolmenoXmlImporter, and other types
 * go through the importer registered for that MIME type and then SolmenoJsonExporter. For native
 * JSON output the tree is rebuilt and walked recursively to blank disallowed links and fill
 * missing image URLs. Plain text and image map output go to their exporters without this step. The
 * result is written as UTF-8 and flushed, never closed.
 */
package com.solmeno.transform;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solmeno.transform.diagram.Diagram;
import com.solmeno.transform.exporter.ExportException;
import com.solmeno.transform.exporter.ImageMapExporter;
import com.solmeno.transform.exporter.PlainTextExporter;
import com.solmeno.transform.exporter.SolmenoJsonExporter;
import com.solmeno.transform.image.DefaultImageHandler;
import com.solmeno.transform.image.ImageHandlerException;
import com.solmeno.transform.importer.ImportException;
import com.solmeno.transform.importer.ImportTransformer;
import com.solmeno.transform.importer.ImportVersionException;
import com.solmeno.transform.importer.SolmenoXmlImporter;
import com.solmeno.transform.util.mime.MimeType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The transformer service. Reads the native JSON (SOLMENO_JSON), the legacy XML (SOLMENO_XML)
 * and every registered importer's type, and writes the native JSON, the diagram's text
 * (TEXT_PLAIN) or an HTML image map of its links (TEXT_HTML_MAP, options "map-name" and
 * "map-scale").
 * <p>
 * Writing the native JSON normalises it: "contentType" comes first, every other key is kept as it
 * is, a link ("href" or "url") whose protocol the options do not allow is emptied, and an image
 * named by attributes ("filename", "ceoid", "embeddedResourceData") but without a "url" gets the
 * data URL the options' image handler ({@link DefaultImageHandler#OPTION}) gives, unless the
 * "autoLoadImage" option is false. The output is compact and a fixed point of the normalisation.
 */
public class StandardTransformerService implements TransformerService {

	private static final Logger log = LoggerFactory.getLogger(StandardTransformerService.class);

	private static final Pattern SCHEME = Pattern.compile("^\\s*([a-zA-Z][a-zA-Z0-9+.-]*):");

	private final ObjectMapper mapper = new ObjectMapper().disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
	/**
	 * In registration order; registering a second importer for the same type replaces the first.
	 */
	private final Map<MimeType, ImportTransformer> importers = Collections.synchronizedMap(new LinkedHashMap<MimeType, ImportTransformer>());

	@Override
	public void register(ImportTransformer importTransformer) {
		importers.put(importTransformer.getMimeType(), importTransformer);
	}

	@Override
	public Set<MimeType> getRegisteredImportMimeTypes() {
		synchronized (importers) {
			// A synchronized map must be locked while its key set is iterated. The copy leaves the
			// caller a snapshot that later registrations do not change.
			return Collections.unmodifiableSet(new LinkedHashSet<MimeType>(importers.keySet()));
		}
	}

	@Override
	public void transform(InputStream input, MimeType inputMimeType, OutputStream output, MimeType outputMimeType)
			throws ImportVersionException, ImportException, ExportException, IOException {
		transform(input, inputMimeType, output, outputMimeType, new TransformerOptions());
	}

	@Override
	public void transform(InputStream input, MimeType inputMimeType, OutputStream output, MimeType outputMimeType, TransformerOptions options)
			throws ImportVersionException, ImportException, ExportException, IOException {
		// Checked before anything is read, so an unsupported output type fails without consuming
		// the input.
		if (outputMimeType != MimeType.SOLMENO_JSON && outputMimeType != MimeType.TEXT_PLAIN && outputMimeType != MimeType.TEXT_HTML_MAP) {
			throw new ExportException("Cannot write " + outputMimeType);
		}
		if (options == null) {
			options = new TransformerOptions();
		}
		ObjectNode document = read(input, inputMimeType, options);
		String result;
		if (outputMimeType == MimeType.SOLMENO_JSON) {
			result = write(normalise(document, options));
		}
		else if (outputMimeType == MimeType.TEXT_PLAIN) {
			result = new PlainTextExporter().export(document);
		}
		else {
			// A non-numeric map-scale, such as the string "2", falls back to 1.0; a missing
			// map-name becomes the empty string.
			Object scale = options.getProperty("map-scale");
			result = new ImageMapExporter().export(document, String.valueOf(options.getProperty("map-name", "")),
					scale instanceof Number ? ((Number) scale).doubleValue() : 1.0);
		}
		try {
			output.write(result.getBytes(StandardCharsets.UTF_8));
			output.flush();
		}
		catch (IOException e) {
			// Write failures surface as ExportException, not as the declared IOException.
			throw new ExportException(e);
		}
	}

	private ObjectNode read(InputStream input, MimeType inputMimeType, TransformerOptions options) throws ImportVersionException, ImportException {
		if (inputMimeType == MimeType.SOLMENO_JSON) {
			JsonNode json;
			try {
				json = mapper.readTree(input);
			}
			catch (IOException e) {
				throw new ImportException("Not a Solmeno JSON document: " + e.getMessage(), e);
			}
			// Covers empty input and a top-level array or scalar; for example "[1,2]" is refused
			// here.
			if (json == null || !json.isObject()) {
				throw new ImportException("Not a Solmeno JSON document: the top level is not an object");
			}
			return (ObjectNode) json;
		}
		if (inputMimeType == MimeType.SOLMENO_XML) {
			return new SolmenoXmlImporter().importJson(input);
		}
		// A null type reaches the check below and ends as "No importer for null".
		ImportTransformer importer = inputMimeType == null ? null : importers.get(inputMimeType);
		if (importer == null) {
			throw new ImportException("No importer for " + inputMimeType);
		}
		Diagram diagram;
		try {
			diagram = importer.importDiagram(input, options);
		}
		catch (RuntimeException e) {
			// Only unchecked exceptions are wrapped; ImportException and ImportVersionException
			// from the importer pass through as thrown.
			throw new ImportException("The " + inputMimeType + " input could not be read: " + e, e);
		}
		if (diagram == null) {
			throw new ImportException("The " + inputMimeType + " importer gave no diagram");
		}
		return new SolmenoJsonExporter().export(diagram);
	}

	private String write(ObjectNode document) throws ExportException {
		try {
			return mapper.writeValueAsString(document);
		}
		catch (JsonProcessingException e) {
			throw new ExportException(e);
		}
	}

	private ObjectNode normalise(ObjectNode document, TransformerOptions options) {
		ObjectNode result = mapper.createObjectNode();
		// Putting contentType into the new, empty node before copying makes it the first key,
		// wherever it stood in the input.
		result.put("contentType", MimeType.SOLMENO_JSON.getContentType());
		// Without this, setAll would overwrite the value just set. It also changes the caller's
		// tree, which loses its own contentType.
		document.remove("contentType");
		result.setAll(document);
		DefaultImageHandler imageHandler = null;
		// Only an explicit Boolean false turns image loading off; a missing option or the string
		// "false" leaves it on. An options handler is used only when it is a DefaultImageHandler;
		// otherwise a new default one is made.
		if (!Boolean.FALSE.equals(options.getProperty("autoLoadImage"))) {
			Object handler = options.getProperty(DefaultImageHandler.OPTION);
			imageHandler = handler instanceof DefaultImageHandler ? (DefaultImageHandler) handler : new DefaultImageHandler();
		}
		normalise(result, options, imageHandler);
		return result;
	}

	private void normalise(JsonNode json, TransformerOptions options, DefaultImageHandler imageHandler) {
		if (json.isArray()) {
			for (JsonNode element : json) {
				normalise(element, options, imageHandler);
			}
			return;
		}
		if (!json.isObject()) {
			return;
		}
		ObjectNode object = (ObjectNode) json;
		Iterator<Map.Entry<String, JsonNode>> fields = object.fields();
		while (fields.hasNext()) {
			Map.Entry<String, JsonNode> field = fields.next();
			// Keys are matched ignoring case, so "HREF" and "Url" are checked too; only text
			// values are tested, so a numeric url stays.
			String key = field.getKey().toLowerCase(Locale.ROOT);
			if ((key.equals("href") || key.equals("url")) && field.getValue().isTextual() && !isAllowed(field.getValue().asText(), options)) {
				// Replacing through the entry keeps the key in its place, and the recursion below
				// then sees the empty text.
				field.setValue(object.textNode(""));
			}
			// Recurses into every value, so objects and arrays nested anywhere in the tree are
			// checked.
			normalise(field.getValue(), options, imageHandler);
		}
		// Runs after the field loop, so a url blanked above counts as missing. With no url at all,
		// path() gives a missing node whose text is empty.
		if (imageHandler != null && (object.has("filename") || object.has("ceoid") || object.has("embeddedResourceData")) && object.path("url").asText().isEmpty()) {
			loadImage(object, options, imageHandler);
		}
	}

	/**
	 * Relative links and data URLs are allowed; others need a protocol from the options' list.
	 */
	private static boolean isAllowed(String url, TransformerOptions options) {
		Matcher scheme = SCHEME.matcher(url.replaceAll("^[\\x00-\\x20]+|[\\t\\n\\r]", ""));
		if (!scheme.find() || scheme.group(1).equalsIgnoreCase("data")) {
			return true;
		}
		for (String protocol : options.getAllowedUrlProtocols()) {
			// Configured entries are trimmed and compared ignoring case, so " HTTP " allows
			// "http:".
			if (protocol.trim().equalsIgnoreCase(scheme.group(1))) {
				return true;
			}
		}
		return false;
	}

	private static void loadImage(ObjectNode image, TransformerOptions options, DefaultImageHandler imageHandler) {
		Map<String, String> attributes = new HashMap<String, String>();
		Iterator<Map.Entry<String, JsonNode>> fields = image.fields();
		while (fields.hasNext()) {
			Map.Entry<String, JsonNode> field = fields.next();
			// Only scalar, non-null values become string attributes; nested objects and arrays are
			// not passed to the handler.
			if (field.getValue().isValueNode() && !field.getValue().isNull()) {
				attributes.put(field.getKey(), field.getValue().asText());
			}
		}
		try {
			image.put("url", imageHandler.createImageUrl(attributes, options));
		}
		catch (ImageHandlerException | RuntimeException e) {
			// A failing image is logged and left without a url, so the conversion still succeeds.
			log.warn("The image {} could not be loaded: {}", attributes.get("filename"), e.getMessage());
		}
	}
}

package com.solmeno.transform.mermaid.importer;

import com.solmeno.transform.TransformerOptions;
import com.solmeno.transform.diagram.Diagram;
import com.solmeno.transform.importer.DiagramBuilder;
import com.solmeno.transform.importer.ImportException;
import com.solmeno.transform.importer.ImportTransformer;
import com.solmeno.transform.util.mime.MimeType;
import com.solmeno.transform.warnings.types.ImportValueUnsupportedWarning;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Imports a Mermaid flowchart: "graph" or "flowchart" with a direction, then nodes A[text] (a
 * rectangle), A(text) (an ellipse) and A{text} (a diamond), and links A --> B, A -- text --> B and
 * A --- B. Nodes are ranked along the direction, each rank a row (TB, TD, BT) or a column (LR, RL).
 * Statements of another kind are skipped with a warning.
 */
public class MermaidImportTransformer implements ImportTransformer {

	private static final String NAME = "Mermaid import";
	private static final Pattern HEADER = Pattern.compile("(?:graph|flowchart)\\s+(TB|TD|BT|LR|RL)");
	private static final Pattern NODE = Pattern.compile("\\s*(\\w+)\\s*(?:\\[([^\\]]*)\\]|\\(([^)]*)\\)|\\{([^}]*)\\})?\\s*");
	private static final Pattern LINK = Pattern.compile("(?:-->|---|--\\s*(.+?)\\s*-->)");
	private static final double WIDTH = 120.0;
	private static final double HEIGHT = 60.0;
	private static final double GAP = 40.0;

	@Override
	public MimeType getMimeType() {
		return MimeType.TEXT_MERMAID;
	}

	@Override
	public Diagram importDiagram(InputStream stream, TransformerOptions options) throws ImportException {
		String text;
		try {
			text = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
		catch (IOException e) {
			throw new ImportException("The Mermaid text could not be read", e);
		}
		String direction = null;
		// node id to its text and shape, in the order first named
		Map<String, String[]> nodes = new LinkedHashMap<String, String[]>();
		List<String[]> links = new ArrayList<String[]>();
		for (String statement : text.split("[\r\n;]+")) {
			statement = statement.trim();
			if (statement.isEmpty() || statement.startsWith("%%")) {
				continue;
			}
			if (direction == null) {
				Matcher header = HEADER.matcher(statement);
				if (!header.matches()) {
					throw new ImportException("Not a Mermaid flowchart: " + statement);
				}
				direction = header.group(1);
			}
			else if (!parseStatement(statement, nodes, links)) {
				options.getWarningHandler().warn(new ImportValueUnsupportedWarning("statement", "flowchart", statement, NAME));
			}
		}
		if (direction == null) {
			throw new ImportException("The Mermaid text is empty");
		}

		// a node's rank is the length of the longest chain of links leading to it; links back to a
		// node named earlier are left out, so loops do not raise ranks
		List<String> ids = new ArrayList<String>(nodes.keySet());
		Map<String, Integer> ranks = new HashMap<String, Integer>();
		for (String id : ids) {
			ranks.put(id, 0);
		}
		for (boolean changed = true; changed;) {
			changed = false;
			for (String[] link : links) {
				if (ids.indexOf(link[1]) > ids.indexOf(link[0]) && ranks.get(link[1]) <= ranks.get(link[0])) {
					ranks.put(link[1], ranks.get(link[0]) + 1);
					changed = true;
				}
			}
		}
		int maxRank = 0;
		for (int rank : ranks.values()) {
			maxRank = Math.max(maxRank, rank);
		}

		DiagramBuilder builder = new DiagramBuilder(options);
		boolean rows = direction.equals("TB") || direction.equals("TD") || direction.equals("BT");
		boolean reversed = direction.equals("BT") || direction.equals("RL");
		Map<Integer, Integer> used = new HashMap<Integer, Integer>();
		for (Map.Entry<String, String[]> node : nodes.entrySet()) {
			int rank = ranks.get(node.getKey());
			int index = used.containsKey(rank) ? used.get(rank) : 0;
			used.put(rank, index + 1);
			double along = GAP + (reversed ? maxRank - rank : rank) * ((rows ? HEIGHT : WIDTH) + GAP);
			double across = GAP + index * ((rows ? WIDTH : HEIGHT) + GAP);
			builder.addShape(node.getKey(), node.getValue()[1], rows ? across : along, rows ? along : across, WIDTH, HEIGHT, node.getValue()[0]);
		}
		for (String[] link : links) {
			builder.addLine(link[0], link[1], link[2]);
		}
		return builder.getDiagram();
	}

	/**
	 * Reads a node, or a chain of nodes and links; false when the statement is neither.
	 */
	private static boolean parseStatement(String statement, Map<String, String[]> nodes, List<String[]> links) {
		Matcher node = NODE.matcher(statement);
		Matcher link = LINK.matcher(statement);
		Map<String, String[]> newNodes = new LinkedHashMap<String, String[]>();
		List<String[]> newLinks = new ArrayList<String[]>();
		if (!node.lookingAt()) {
			return false;
		}
		String previous = addNode(node, nodes, newNodes);
		while (node.end() < statement.length()) {
			link.region(node.end(), statement.length());
			if (!link.lookingAt()) {
				return false;
			}
			node.region(link.end(), statement.length());
			if (!node.lookingAt()) {
				return false;
			}
			String next = addNode(node, nodes, newNodes);
			newLinks.add(new String[] { previous, next, link.group(1) });
			previous = next;
		}
		nodes.putAll(newNodes);
		links.addAll(newLinks);
		return true;
	}

	/**
	 * Notes a node's text and shape where the statement gives them, or the first time it is named.
	 */
	private static String addNode(Matcher node, Map<String, String[]> nodes, Map<String, String[]> newNodes) {
		String id = node.group(1);
		String shape = node.group(2) != null ? DiagramBuilder.RECTANGLE : node.group(3) != null ? DiagramBuilder.ELLIPSE : node.group(4) != null ? DiagramBuilder.DIAMOND : null;
		if (shape != null) {
			String text = node.group(2) != null ? node.group(2) : node.group(3) != null ? node.group(3) : node.group(4);
			newNodes.put(id, new String[] { text.trim().replaceAll("^\"(.*)\"$", "$1"), shape });
		}
		else if (!nodes.containsKey(id) && !newNodes.containsKey(id)) {
			newNodes.put(id, new String[] { id, DiagramBuilder.RECTANGLE });
		}
		return id;
	}
}

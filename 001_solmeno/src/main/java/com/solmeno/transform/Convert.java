package com.solmeno.transform;

import com.solmeno.transform.importer.ImportTransformer;
import com.solmeno.transform.util.mime.MimeType;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Converts one file, its type chosen by its extension (.gon/.solmeno, .gxml, and .vdx/.vsdx once
 * their importers are built), to the native JSON and prints it.
 */
public class Convert {

	/** The importers this library holds; one that is not built yet is left out. */
	private static final String[] IMPORTERS = { "com.solmeno.transform.visio.v2003.VisioVDXImportTransformer",
			"com.solmeno.transform.visio.v2013.importer.VsdxImportTransformer" };

	public static void main(String[] args) throws Exception {
		if (args.length != 1 || MimeType.getByFileName(args[0]) == null) {
			System.err.println("Usage: Convert <file.vdx|file.vsdx|file.gon|file.gxml>");
			System.exit(2);
		}
		TransformerService service = new StandardTransformerService();
		for (String importer : IMPORTERS) {
			try {
				service.register((ImportTransformer) Class.forName(importer).getDeclaredConstructor().newInstance());
			}
			catch (ClassNotFoundException e) {
				// not built yet
			}
		}
		try (InputStream input = new FileInputStream(args[0])) {
			service.transform(input, MimeType.getByFileName(args[0]), System.out, MimeType.SOLMENO_JSON);
		}
		System.out.println();
	}
}

/*
 * Command-line entry point: it picks the input type from the file name, registers five importers
 * with a new transformer service, and writes the file's native JSON to standard output.
 */
package com.solmeno.transform;

import com.solmeno.transform.drawio.importer.DrawIoImportTransformer;
import com.solmeno.transform.lucidchart.importer.LucidchartImportTransformer;
import com.solmeno.transform.mermaid.importer.MermaidImportTransformer;
import com.solmeno.transform.util.mime.MimeType;
import com.solmeno.transform.visio.v2003.VisioVDXImportTransformer;
import com.solmeno.transform.visio.v2013.importer.VsdxImportTransformer;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Converts one file, its type chosen by its extension (.vdx, .vsdx, .drawio, .mmd, .gon, .gxml
 * and the others MimeType knows), to the native JSON and prints it.
 */
public class Convert {

	public static void main(String[] args) throws Exception {
		// Anything but exactly one argument, or a name MimeType does not recognise, leads to the
		// usage message and exit status 2.
		MimeType mimeType = args.length == 1 ? MimeType.getByFileName(args[0]) : null;
		if (mimeType == null) {
			System.err.println("Usage: Convert <file.vdx|file.vsdx|file.drawio|file.mmd|file.gon|file.gxml>");
			System.exit(2);
		}
		// Each importer is keyed by its own MIME type, so the input type chooses among them.
		TransformerService service = new StandardTransformerService();
		service.register(new VisioVDXImportTransformer());
		service.register(new VsdxImportTransformer());
		service.register(new DrawIoImportTransformer());
		service.register(new LucidchartImportTransformer());
		service.register(new MermaidImportTransformer());
		try (InputStream input = new FileInputStream(args[0])) {
			service.transform(input, mimeType, System.out, MimeType.SOLMENO_JSON);
		}
		// transform only flushes, so System.out stays open for this trailing newline.
		System.out.println();
	}
}

/*
 * Exercises DefaultShapeLibraryManager through a classpath resolver registered in the constructor,
 * so every test starts on a fresh instance with that one resolver. The first test covers the shape
 * file in plain and gzipped form, the FULL script file and the locale index. The second adds a
 * resolver and checks that lookups by uid try each registered one.
 */
package com.solmeno.shape;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

public class ShapeLibraryManagerTest {

	private final ShapeLibraryManager manager = new DefaultShapeLibraryManager();

	public ShapeLibraryManagerTest() {
		manager.register(new ClasspathResourceShapeLibraryResolver(""));
	}

	@Test
	public void servesFilesGzippedUnlessTheServerGzipsAndTheIndexForALocale() throws IOException {
		byte[] plain = manager.getShapeFile(true, "solmeno-basic", "json");
		assertTrue(new String(plain, StandardCharsets.UTF_8).startsWith("{\"uid\":\"solmeno-basic\""));
		// With false, the bytes come gzipped and must unpack to exactly the plain bytes.
		assertArrayEquals(plain, gunzip(manager.getShapeFile(false, "solmeno-basic", "json")));
		String script = new String(manager.getShapeFile(true, ShapeLibraryManager.FULL, "js"), StandardCharsets.UTF_8);
		assertTrue(script, script.contains("solmenoShapes[\"solmeno-shape-full\"] = {\"libraries\":[{\"uid\":\"solmeno-basic\""));

		// The index is gzipped too, and maps words such as decision and rectangle to stencil ids.
		String index = new String(gunzip(manager.getShapeIndex(Locale.ENGLISH, false)), StandardCharsets.UTF_8);
		assertTrue(index, index.contains("\"decision\":[\"com.solmeno.shape.basic.diamond\"]"));
		assertTrue(index, index.contains("\"rectangle\":[\"com.solmeno.shape.basic.rectangle\"]"));
	}

	@Test
	public void findsALibraryByUidAcrossResolvers() {
		// This resolver answers only for custom-1 and gives null otherwise. So solmeno-basic must
		// still come from the first resolver, and missing from neither.
		manager.register(new ClasspathResourceShapeLibraryResolver("elsewhere/") {
			@Override
			public ShapeLibrary getShapeLibrary(String uid, Locale locale) {
				ShapeLibrary library = new ShapeLibrary();
				library.setUid(uid);
				return "custom-1".equals(uid) ? library : null;
			}
		});
		assertEquals("Basic shapes", manager.getShapeLibrary("solmeno-basic").getName());
		assertEquals("custom-1", manager.getShapeLibrary("custom-1").getUid());
		assertNull(manager.getShapeLibrary("missing"));
		// LIBRARIES is not a library uid, so it also gives null.
		assertNull(manager.getShapeLibrary(ShapeLibraryManager.LIBRARIES));
		assertEquals("com.solmeno.shape.basic.ellipse", manager.getStencil("com.solmeno.shape.basic.ellipse").getId());
	}

	private static byte[] gunzip(byte[] bytes) throws IOException {
		try(InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
			return in.readAllBytes();
		}
	}
}

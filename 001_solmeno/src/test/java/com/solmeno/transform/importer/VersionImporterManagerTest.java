/*
 * Registers two importers with disjoint version ranges and checks the manager's results. It must
 * pick the importer whose range holds a version, report the lowest minimum and the highest
 * maximum, and reject versions outside every range.
 */
package com.solmeno.transform.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.solmeno.transform.NumericVersion;
import com.solmeno.transform.TransformerOptions;
import com.solmeno.transform.Version;
import com.solmeno.transform.VersionConstants;
import com.solmeno.transform.diagram.Diagram;

import org.junit.Test;

public class VersionImporterManagerTest {

	private static VersionImporter<String> importer(final String min, final Version max) {
		// This stub only supplies a version range. Its importDiagram returns an empty diagram and
		// is not called here.
		return new VersionImporter<String>() {
			public Version getMinimumSupportedVersion() {
				return NumericVersion.create(min);
			}

			public Version getMaximumSupportedVersion() {
				return max;
			}

			public Diagram importDiagram(String document, TransformerOptions options) {
				return new Diagram();
			}
		};
	}

	@Test
	public void choosesTheImporterWhoseRangeHoldsTheVersion() throws ImportVersionException {
		VersionImporterManager<String> manager = new VersionImporterManager<String>();
		VersionImporter<String> old = importer("10.0", NumericVersion.create("11.0"));
		VersionImporter<String> current = importer("12.0", VersionConstants.MAX);
		manager.register(old);
		manager.register(current);

		assertSame(old, manager.getVersionImporter(NumericVersion.create("10.5")));
		assertSame(current, manager.getVersionImporter(NumericVersion.create("14.0")));
		assertEquals(NumericVersion.create("10.0"), manager.getMinimumSupportedVersion());
		// The maximum is the very MAX constant of the open-ended importer.
		assertSame(VersionConstants.MAX, manager.getMaximumSupportedVersion());
		// 9.9 lies below both ranges and 11.5 in the gap between 11.0 and 12.0, so neither is
		// accepted.
		for (String outside : new String[] { "9.9", "11.5" }) {
			try {
				manager.getVersionImporter(NumericVersion.create(outside));
				fail(outside + " was accepted");
			}
			catch (ImportVersionException e) {
				assertEquals("Unsupported version: " + outside, e.getMessage());
			}
		}
	}
}

/*
 * Holds version importers in registration order. getVersionImporter scans them and returns the
 * first whose inclusive range holds the version, so when ranges overlap the earlier registration
 * wins.
 */
package com.solmeno.transform.importer;

import com.solmeno.transform.Version;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks, among the registered version importers, the first whose range holds a version.
 */
public class VersionImporterManager<T> {

	private final List<VersionImporter<T>> importers = new ArrayList<VersionImporter<T>>();

	public void register(VersionImporter<T> importer) {
		importers.add(importer);
	}

	/**
	 * The lowest version any registered importer supports, null when none is registered.
	 */
	public Version getMinimumSupportedVersion() {
		// The extremes are taken over all importers, so a version between them can still fall into
		// a gap between ranges and make getVersionImporter throw.
		Version minimum = null;
		for (VersionImporter<T> importer : importers) {
			if (minimum == null || importer.getMinimumSupportedVersion().compareTo(minimum) < 0) {
				minimum = importer.getMinimumSupportedVersion();
			}
		}
		return minimum;
	}

	/**
	 * The highest version any registered importer supports, null when none is registered.
	 */
	public Version getMaximumSupportedVersion() {
		Version maximum = null;
		for (VersionImporter<T> importer : importers) {
			if (maximum == null || importer.getMaximumSupportedVersion().compareTo(maximum) > 0) {
				maximum = importer.getMaximumSupportedVersion();
			}
		}
		return maximum;
	}

	public VersionImporter<T> getVersionImporter(Version version) throws ImportVersionException {
		for (VersionImporter<T> importer : importers) {
			// Both bounds are inclusive: an importer whose minimum or maximum equals the version
			// still takes it.
			if (importer.getMinimumSupportedVersion().compareTo(version) <= 0 && importer.getMaximumSupportedVersion().compareTo(version) >= 0) {
				return importer;
			}
		}
		throw new ImportVersionException(version);
	}
}

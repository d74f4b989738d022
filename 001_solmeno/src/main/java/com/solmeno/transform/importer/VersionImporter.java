/*
 * Importer of an already parsed document of type T for an inclusive version range;
 * VersionImporterManager compares a version against both bounds to pick one.
 */
package com.solmeno.transform.importer;

import com.solmeno.transform.TransformerOptions;
import com.solmeno.transform.Version;
import com.solmeno.transform.diagram.Diagram;

/**
 * Imports an already parsed document whose version lies in the importer's range.
 */
public interface VersionImporter<T> {

	Version getMinimumSupportedVersion();

	Version getMaximumSupportedVersion();

	Diagram importDiagram(T document, TransformerOptions options) throws ImportException;
}

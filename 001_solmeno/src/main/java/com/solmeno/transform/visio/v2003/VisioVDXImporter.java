/*
 * Reads a VDX XML stream into a VisioDocumentType through JAXB, then passes it to a
 * version-specific importer chosen by the document's version attribute. The constructor registers
 * a single VisioVDXImportTransformer with the manager, and that manager also answers the
 * supported-version queries. A "classLoader" option, when present, is used to build the
 * marshaller. A failure while reading or unmarshalling becomes ImportException, and an unparseable
 * version string becomes ImportVersionException.
 */
package com.solmeno.transform.visio.v2003;

import com.solmeno.transform.NumericVersion;
import com.solmeno.transform.TransformerOptions;
import com.solmeno.transform.Version;
import com.solmeno.transform.VersionConstants;
import com.solmeno.transform.diagram.Diagram;
import com.solmeno.transform.importer.ImportException;
import com.solmeno.transform.importer.ImportTransformer;
import com.solmeno.transform.importer.ImportVersionException;
import com.solmeno.transform.importer.VersionImporter;
import com.solmeno.transform.importer.VersionImporterManager;
import com.solmeno.transform.jaxb.JaxbXmlMarshaller;
import com.microsoft.schemas.visio._2003.core.VisioDocumentType;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.xml.namespace.QName;

import org.codehaus.swizzle.stream.ReplaceStringInputStream;

public class VisioVDXImporter extends VisioVDXTransformer implements ImportTransformer {

    /**
     * Serves both the importer lookup and the min/max version queries, so the supported range
     * follows whatever the constructor registered.
     */
    private VersionImporterManager<VisioDocumentType> versionImporterManager =
        new VersionImporterManager<VisioDocumentType>();

    public VisioVDXImporter() {
        versionImporterManager.register(new VisioVDXImportTransformer());
    }

    @Override
    public Version getMinimumSupportedVersion() {
        return versionImporterManager.getMinimumSupportedVersion();
    }

    @Override
    public Version getMaximumSupportedVersion() {
        return versionImporterManager.getMaximumSupportedVersion();
    }

    public Diagram importDiagram(InputStream is, TransformerOptions options) throws ImportException, ImportVersionException {

        VisioDocumentType visioNorm;

        try {
            is = new BufferedInputStream(is);
            //a bare root element gets the Visio 2003 namespace and a default version
            is = new ReplaceStringInputStream(is, "<VisioDocument>",
                "<VisioDocument xmlns='http://schemas.microsoft.com/visio/2003/core' version='14.0'>");

            JaxbXmlMarshaller<VisioDocumentType>  marshaller;
            // The cast runs inside the try, so a property of another type ends up wrapped in
            // ImportException.
            ClassLoader cl = (ClassLoader)options.getProperty("classLoader");

            if (cl != null) {
                marshaller = new JaxbXmlMarshaller<VisioDocumentType>(cl, VisioDocumentType.class);
            }
            else {
                marshaller = new JaxbXmlMarshaller<VisioDocumentType>(VisioDocumentType.class);
            }
            visioNorm = marshaller.unmarshal(is);
        }
        catch (Exception e) {
            throw new ImportException(e);
        }

        // The fallback covers roots that carried their own attributes, which the replacement above
        // does not match, but no version.
        String versionStr = (String)visioNorm.getOtherAttributes().get(new QName("version"));
        if (versionStr==null) {
            versionStr = "14.0";
        }

        // A bad version string fails in createVersion, outside the try, so it surfaces as
        // ImportVersionException rather than ImportException.
        VersionImporter<VisioDocumentType> vimporter = versionImporterManager.getVersionImporter(createVersion(versionStr));

        return vimporter.importDiagram(visioNorm, options);
    }

    private Version createVersion(String versionStr) throws ImportVersionException {
        try {
            return NumericVersion.create(versionStr);
        }
        catch (RuntimeException e) {
            throw new ImportVersionException(VersionConstants.UNKNOWN);
        }
    }

}

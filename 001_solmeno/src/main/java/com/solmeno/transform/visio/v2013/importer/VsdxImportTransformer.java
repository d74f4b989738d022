/*
 * Turns a .vsdx stream into a Diagram in three stages. PackageLoader splits the package into typed
 * parts: JAXB objects for the Visio and theme XML parts, and raw byte buffers for the listed image
 * types. ProjectAdapter builds the model from those parts, ProjectFacadeAdapter wraps it in
 * facades, and DiagramAdapter converts it using the caller's options and the shared mapping
 * manager. The constructor must register every part type before any load. After that, the loader
 * is the only state shared between calls.
 */
package com.solmeno.transform.visio.v2013.importer;

import com.solmeno.opc.PackageContents;
import com.solmeno.opc.PackageLoader;
import com.solmeno.opc.Unmarshaller;
import com.solmeno.transform.TransformerOptions;
import com.solmeno.transform.diagram.Diagram;
import com.solmeno.transform.importer.ImportException;
import com.solmeno.transform.importer.ImportTransformer;
import com.solmeno.transform.util.mime.MimeType;
import com.solmeno.transform.visio.v2003.VisioVDXUtil;
import com.solmeno.transform.visio.v2013.adapter.ProjectAdapter;
import com.solmeno.transform.visio.v2013.importer.adapter.DiagramAdapter;
import com.solmeno.transform.visio.v2013.importer.adapter.ProjectFacadeAdapter;
import com.solmeno.transform.visio.v2013.importer.facade.ProjectFacade;
import com.solmeno.transform.visio.v2013.model.ForeignData;
import com.solmeno.transform.visio.v2013.model.Project;
import com.microsoft.schemas.visio._2013.core.MasterContentsType;
import com.microsoft.schemas.visio._2013.core.MastersType;
import com.microsoft.schemas.visio._2013.core.PageContentsType;
import com.microsoft.schemas.visio._2013.core.PagesType;
import com.microsoft.schemas.visio._2013.core.VisioDocumentType;
import com.microsoft.schemas.visio._2013.core.WindowsType;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import javax.xml.bind.JAXBException;

import org.openxmlformats.schemas.drawingml._2006.main.CTOfficeStyleSheet;

/**
 * Imports a Visio 2013 drawing package (.vsdx): the package is loaded into its parts, turned into
 * a project, wrapped in facades and converted to a Diagram of the active page.
 */
public class VsdxImportTransformer implements ImportTransformer {

	/**
	 * Image part content types kept as raw bytes instead of parsed XML.
	 */
	private static final String[] MEDIA_CONTENT_TYPES = {
		"image/png", "image/jpeg", "image/gif", "image/bmp", "image/tiff", "image/x-emf", "image/x-wmf"
	};

	/**
	 * Built once; its JAXB unmarshallers are not thread-safe, so loads take turns.
	 */
	private final PackageLoader packageLoader = new PackageLoader();

	public VsdxImportTransformer() {
		// Each content type is bound to the JAXB root class its part is unmarshalled into. The
		// theme type uses the DrawingML ObjectFactory, and all the others use the Visio one.
		try {
			Class visioFactory = com.microsoft.schemas.visio._2013.core.ObjectFactory.class;
			packageLoader.registerJaxb("application/vnd.ms-visio.drawing.main+xml", VisioDocumentType.class, visioFactory);
			packageLoader.registerJaxb("application/vnd.ms-visio.pages+xml", PagesType.class, visioFactory);
			packageLoader.registerJaxb("application/vnd.ms-visio.page+xml", PageContentsType.class, visioFactory);
			packageLoader.registerJaxb("application/vnd.ms-visio.masters+xml", MastersType.class, visioFactory);
			packageLoader.registerJaxb("application/vnd.ms-visio.master+xml", MasterContentsType.class, visioFactory);
			packageLoader.registerJaxb("application/vnd.ms-visio.windows+xml", WindowsType.class, visioFactory);
			packageLoader.registerJaxb("application/vnd.openxmlformats-officedocument.theme+xml", CTOfficeStyleSheet.class,
					org.openxmlformats.schemas.drawingml._2006.main.ObjectFactory.class);
		}
		catch (JAXBException e) {
			// A failed registration leaves a transformer that cannot read parts, so construction
			// fails instead.
			throw new IllegalStateException("The VSDX part types could not be registered", e);
		}
		// Reads a whole image part into memory as one buffer. Unmarshal cannot throw the checked
		// IOException, so it is wrapped in UncheckedIOException, which importDiagram turns into an
		// ImportException.
		Unmarshaller<ForeignData.Buffer> bufferUnmarshaller = new Unmarshaller<ForeignData.Buffer>() {
			@Override
			public ForeignData.Buffer unmarshal(InputStream inputStream) {
				try {
					return new ForeignData.Buffer(inputStream.readAllBytes());
				}
				catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		};
		// Every image type shares the one stateless buffer unmarshaller.
		for (String contentType : MEDIA_CONTENT_TYPES) {
			packageLoader.register(contentType, ForeignData.Buffer.class, bufferUnmarshaller);
		}
	}

	@Override
	public MimeType getMimeType() {
		return MimeType.APPLICATION_VISIO_VSDX;
	}

	/**
	 * A stream that is no package, or a package without the parts a drawing needs, is refused with
	 * an ImportException.
	 */
	@Override
	public Diagram importDiagram(InputStream stream, TransformerOptions options) throws ImportException {
		try {
			PackageContents packageContents;
			// Only the load is synchronized. The three adapters below are new on every call, so
			// concurrent imports share only the loader.
			synchronized (packageLoader) {
				packageContents = packageLoader.load(stream);
			}
			Project project = new ProjectAdapter().adapt(packageContents);
			ProjectFacade projectFacade = new ProjectFacadeAdapter().adapt(project);
			return new DiagramAdapter(options, VisioVDXUtil.getMappingManager()).adapt(projectFacade);
		}
		catch (RuntimeException e) {
			// Every runtime failure in loading or in the three adaptation stages, including
			// UncheckedIOException from image parts, is reported as a single ImportException with
			// the cause kept.
			throw new ImportException("The Visio drawing could not be read", e);
		}
	}
}

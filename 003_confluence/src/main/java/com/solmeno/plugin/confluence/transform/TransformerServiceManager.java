/*
 * Registers import transformers for Visio (VDX and VSDX), draw.io, Lucidchart and Mermaid on a
 * shared TransformerService and converts Confluence attachments or raw streams through it. The
 * attachment variant works out the input MIME type, opens the attachment data, puts the
 * attachment's container into TransformerOptions under "ceo" (which ConfluenceImageHandler reads),
 * and delegates to the stream variant. The stream variant wraps every failure from the service in
 * a SolmenoException carrying only the message.
 */
package com.solmeno.plugin.confluence.transform;

import com.atlassian.confluence.pages.Attachment;
import com.solmeno.plugin.confluence.diagram.ConfluenceDiagram;
import com.solmeno.plugin.confluence.diagram.SolmenoAttachmentManager;
import com.solmeno.plugin.confluence.exception.SolmenoException;
import com.solmeno.plugin.confluence.util.Utils;
import com.solmeno.transform.TransformerOptions;
import com.solmeno.transform.TransformerService;
import com.solmeno.transform.drawio.importer.DrawIoImportTransformer;
import com.solmeno.transform.exporter.ExportException;
import com.solmeno.transform.importer.ImportException;
import com.solmeno.transform.importer.ImportVersionException;
import com.solmeno.transform.lucidchart.importer.LucidchartImportTransformer;
import com.solmeno.transform.mermaid.importer.MermaidImportTransformer;
import com.solmeno.transform.util.mime.MimeType;
import com.solmeno.transform.visio.v2003.VisioVDXImportTransformer;
import com.solmeno.transform.visio.v2013.importer.VsdxImportTransformer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import org.apache.xpath.jaxp.XPathFactoryImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transformer manager.
 */
public class TransformerServiceManager {

    private static final Logger log = LoggerFactory.getLogger(TransformerServiceManager.class);

    private final SolmenoAttachmentManager solmenoAttachmentManager;

    private final TransformerService transformerService;

    public TransformerServiceManager(final SolmenoAttachmentManager solmenoAttachmentManager,
                                     TransformerService transformerService) {
        this.solmenoAttachmentManager = solmenoAttachmentManager;
        this.transformerService = transformerService;

        // Registration happens in the constructor, so these formats can be converted only after
        // this manager has been created.
        transformerService.register(new VisioVDXImportTransformer());

        transformerService.register(new VsdxImportTransformer());
        transformerService.register(new DrawIoImportTransformer());
        transformerService.register(new LucidchartImportTransformer());
        transformerService.register(new MermaidImportTransformer());

    }
    //Get the mime types of the registered import transformers
    public Set<MimeType> getTransformers() {
        // The result reflects everything registered on the shared service, not only the
        // transformers added here.
        return transformerService.getRegisteredImportMimeTypes();
    }

    public byte[] transform(Attachment attachment, MimeType targetMimeType) throws IOException {
        log.debug("Attempting to transform attachment name={} on page={}",
            attachment.getFileName(), attachment.getContainer().getTitle());
        // The type recorded for the attachment is preferred; the file name is only a fallback,
        // e.g. when that lookup returns null.
        MimeType mimeType = ConfluenceDiagram.getContentType(solmenoAttachmentManager, attachment);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (mimeType == null) {
            mimeType = MimeType.getByFileName(attachment.getFileName());
        }
        // The stream is always closed in the finally block, even when the transform throws a
        // SolmenoException.
        InputStream is = solmenoAttachmentManager.getAttachmentDataOldWay(attachment);
        try {
            TransformerOptions transformerOptions = new TransformerOptions();
            // Image handlers use this container to find attachments referenced by the diagram.
            transformerOptions.setProperty("ceo", attachment.getContainer());
            transform(is, mimeType, baos, targetMimeType, transformerOptions);
        }
        finally {
            Utils.closeQuietly(is);
        }
        // The whole output is buffered in memory and returned as one array.
        return baos.toByteArray();
    }

    public void transform(InputStream is, MimeType inputMimeType,
                          OutputStream os, MimeType outputMimeType, TransformerOptions transformerOptions) {
        try {
            // Instantiate the XPath factory before transforming
            new XPathFactoryImpl();
            transformerService.transform(is, inputMimeType, os, outputMimeType, transformerOptions);
        }
        catch (ImportVersionException e) {
            // Every branch logs the exception and rethrows only its message as a SolmenoException,
            // so the original stack trace survives only in the log.
            log.error("{}", e);
            throw new SolmenoException(e.getMessage());
        }
        catch (ImportException e) {
            log.error("{}", e);
            throw new SolmenoException(e.getMessage());
        }
        catch (ExportException e) {
            log.error("{}", e);
            throw new SolmenoException(e.getMessage());
        }
        catch (Exception e) {
            log.error("{}", e);
            throw new SolmenoException(e.getMessage());
        }
    }
}

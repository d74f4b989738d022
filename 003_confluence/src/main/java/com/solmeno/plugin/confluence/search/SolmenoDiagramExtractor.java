package com.solmeno.plugin.confluence.search;

import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.plugins.index.api.Extractor2;
import com.atlassian.confluence.plugins.index.api.FieldDescriptor;
import com.solmeno.plugin.confluence.diagram.ConfluenceDiagram;
import com.solmeno.plugin.confluence.diagram.SolmenoAttachmentManager;
import com.solmeno.plugin.confluence.transform.TransformerServiceManager;
import com.solmeno.plugin.confluence.util.AttachmentUtils;
import com.solmeno.transform.util.mime.MimeType;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Supplies Confluence's index with plain text for Solmeno diagram attachments and with the fields
 * SolmenoSearchQuery filters on.
 */
public class SolmenoDiagramExtractor  implements Extractor2 {

	private final static Logger logger = LoggerFactory.getLogger(SolmenoDiagramExtractor.class);

	private final TransformerServiceManager transformerServiceManager;

	private final SolmenoAttachmentManager solmenoAttachmentManager;

	public SolmenoDiagramExtractor(SolmenoAttachmentManager solmenoAttachmentManager,
			TransformerServiceManager transformerServiceManager) {
		this.solmenoAttachmentManager = solmenoAttachmentManager;
		this.transformerServiceManager = transformerServiceManager;
	}

	@Override
	public StringBuilder extractText(Object object) {
		if (object != null && object instanceof Attachment) {
			var attachment = (Attachment)object;
		  	try {
		  		var sb = new StringBuilder();
		  		
			  	// Only Solmeno diagrams are transformed to plain text
				if (!ConfluenceDiagram.isSolmenoMimeType(attachment.getMediaType())) {
					return null;
				}

				// Get the plain text representation of the diagram
				var textBytes = transformerServiceManager.transform(attachment, MimeType.TEXT_PLAIN);
				// The transformer output is decoded as UTF-8.
				var text = new String(textBytes, StandardCharsets.UTF_8);

				// Get the diagram name as well.
				var displayName = AttachmentUtils.getDisplayName(attachment);

				// The text and display name are joined with no separator, so text ending "Start"
				// and the name "Flow" index as "StartFlow".
				sb.append(text);
				sb.append(displayName);

				logger.debug("indexed text={}", sb);

				return sb;
			} catch (Exception e) {
			    logger.warn("Unable to extractText for attachment=" + attachment.getFileName() +
						" on page=" + attachment.getContainer().getTitle() +
			                " in space=" + attachment.getSpace().getKey(), e);
				return null;
		    }
		}
	    return null;
	}
	
	@Override
	public Collection<FieldDescriptor> extractFields(Object object) {
		// Stays null unless the attachment is recognised as a Solmeno diagram.
		Collection<FieldDescriptor> descriptors = null;
		if (object != null && object instanceof Attachment) {
			Attachment attachment = (Attachment)object;
			if ( ConfluenceDiagram.isSolmenoMimeType( attachment.getMediaType() )){
				// generate a custom index field
				descriptors = Stream.concat(fieldDescriptors().stream(), getNameFieldDescriptors(attachment).stream())
						.collect(Collectors.toList());
			} else if (ConfluenceDiagram.isMimeTypeExtended(attachment.getMediaType()) ) {
				// An extended media type is checked by its content. Only Solmeno XML or JSON goes
				// on to be indexed.
				final MimeType contentType = ConfluenceDiagram.getContentType(solmenoAttachmentManager, attachment);
				if ( MimeType.SOLMENO_XML.equals(contentType) || MimeType.SOLMENO_JSON.equals(contentType)) {
					// This changes the attachment itself: its media type becomes the detected
					// Solmeno type before the fields are built.
					attachment.setMediaType(contentType.getContentType());
					descriptors = Stream.concat(fieldDescriptors().stream(), getNameFieldDescriptors(attachment).stream())
							.collect(Collectors.toList());
				}
			}
		}
		return descriptors;
	}
	
	public Collection<FieldDescriptor> fieldDescriptors() {
		// The stored value "true" must match the TermQuery in SolmenoSearchQuery.expand.
		// NOT_ANALYZED keeps it as one exact term.
		return Collections.singleton(new FieldDescriptor(SolmenoSearchQuery.IS_SOLMENO_DOC_SEARCH_FIELD,
				"true", FieldDescriptor.Store.YES, FieldDescriptor.Index.NOT_ANALYZED));		
	}

	public Collection<FieldDescriptor> getNameFieldDescriptors(Attachment attachment) {
		// The display name is kept as one untokenized term, so a search can match it only as a
		// whole or by prefix.
		return Collections.singleton(new FieldDescriptor(SolmenoSearchQuery.SOLMENO_DISPLAYNAME_SEARCH_FIELD,
				AttachmentUtils.getDisplayName(attachment), FieldDescriptor.Store.YES, FieldDescriptor.Index.NOT_ANALYZED));
	}
}

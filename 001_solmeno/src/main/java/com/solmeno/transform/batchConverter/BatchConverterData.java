/*
 * Mutable holder describing where the diagram being batch converted comes from: its name, the
 * title and type of the content that holds it, the space name, and a batch flag.
 * TransformerOptions carries it. Every field is null or false until it is set.
 */
package com.solmeno.transform.batchConverter;

/**
 * Where the diagram being batch converted comes from, for the conversion messages.
 */
public class BatchConverterData {

	private String diagramName;
	private String contentTypeName;
	private String contentType;
	/**
	 * This flag is independent of the per-thread flag in BatchConverterContext; setting one does
	 * not set the other.
	 */
	private boolean batchConversion;
	private String spaceName;

	public String getDiagramName() {
		return diagramName;
	}

	public void setDiagramName(String diagramName) {
		this.diagramName = diagramName;
	}

	/**
	 * The title of the page or blog post.
	 */
	public String getContentTypeName() {
		return contentTypeName;
	}

	public void setContentTypeName(String contentTypeName) {
		this.contentTypeName = contentTypeName;
	}

	/**
	 * "Page" or "BlogPost".
	 */
	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public boolean isBatchConversion() {
		return batchConversion;
	}

	public void setBatchConversion(boolean batchConversion) {
		this.batchConversion = batchConversion;
	}

	public String getSpaceName() {
		return spaceName;
	}

	public void setSpaceName(String spaceName) {
		this.spaceName = spaceName;
	}
}

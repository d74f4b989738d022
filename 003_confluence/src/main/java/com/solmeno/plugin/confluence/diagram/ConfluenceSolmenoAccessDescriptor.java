/*
 * Identifies a stored diagram by file name and content entity id, with optional align, size and
 * location settings. populate fills these from request parameters, and getFilename restores
 * apostrophes stored as a placeholder. getStoragePath joins name and id, so "flow" with id 42
 * gives "flow42" and the defaults give "null-1". getXMLAttributes renders the identity as XML
 * attributes.
 */
package com.solmeno.plugin.confluence.diagram;

import com.atlassian.confluence.util.HtmlUtil;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfluenceSolmenoAccessDescriptor implements SolmenoAccessDescriptor {
	private static final Logger logger = LoggerFactory.getLogger(ConfluenceSolmenoAccessDescriptor.class);
	/**
	 * A value of -1 means no id has been set, and populate replaces it only with a numeric request
	 * value.
	 */
	public long contentEntityObjectId=-1;
	public String filename=null;

    private String diagramAlign;
    private String diagramSize;
    private String diagramLoc;

    public void setContentEntityObjectId(long _id) {
	    contentEntityObjectId=_id;   
	}
	
	public long getContentEntityObjectId() {
	     return contentEntityObjectId;
	}
	
	/**
	 * Writes the restored name back into the field, so the placeholder disappears only once this
	 * getter has run. getStoragePath and toString read the field directly and show the placeholder
	 * until then.
	 */
	public String getFilename() {
	    // single quotes in the name are stored as a placeholder string; restore them here
        if (filename != null && filename.contains("__SOLMENO_APOSTROPHE__")) {
            filename = StringUtils.replace(filename, "__SOLMENO_APOSTROPHE__", "'");
        }
        return filename;
	}
	
	public void setFilename(String _fn) { 
	    filename=_fn;
	}
	
	/** 
	 * Storage path made of the file name followed by the content entity object id
	 */
	public String getStoragePath() { return this.filename+this.contentEntityObjectId; }

    public String getDiagramAlign() {
        return diagramAlign;
    }

    public void setDiagramAlign(String diagramAlign) {
        this.diagramAlign = diagramAlign;
    }

    public String getDiagramSize() {
        return diagramSize;
    }

    public void setDiagramSize(String diagramSize) {
        this.diagramSize = diagramSize;
    }

    public String getDiagramLoc() {
        return diagramLoc;
    }

    public void setDiagramLoc(String diagramLoc) {
        this.diagramLoc = diagramLoc;
    }

    /**
     * Each setting is overwritten only by a non-blank parameter, so earlier values survive a
     * request that omits them. The id is parsed only when every character is a digit, so "-5" or
     * "12a" leave it unchanged, and a digit string beyond the long range makes parseLong throw.
     */
    public void populate(HttpServletRequest request) {
	     if (StringUtils.isNotBlank(request.getParameter("name")))
		         filename=request.getParameter("name");
		
	     String ceoid = request.getParameter("ceoid");
	     if (StringUtils.isNotBlank(ceoid) && StringUtils.isNumeric(ceoid))
		         contentEntityObjectId=Long.parseLong(ceoid);
	
	     if (StringUtils.isNotBlank(request.getParameter("diagramSize")))
             diagramSize=request.getParameter("diagramSize");

		 if (StringUtils.isNotBlank(request.getParameter("diagramAlign")))
             diagramAlign=request.getParameter("diagramAlign");

         if (StringUtils.isNotBlank(request.getParameter("diagramLoc")))
             diagramLoc=request.getParameter("diagramLoc");
	}

	public void populate(Map args) {
	}
	
	public boolean validate() {
		return false;
	}
	
	public boolean validParams(HttpServletRequest request,Class theclass) {
		return true;
	}
	
	public String toString() {
	    return "Filename:"+filename+" contentEntityObjectId:"+contentEntityObjectId;
	}

	/**
	 * Goes through getFilename, so the placeholder is restored before XML escaping. For name A&B
	 * and id 7 the result is name="A&amp;B" ceoid="7" with a trailing space. An empty name makes
	 * the debug byte lookup throw, and the catch only logs it.
	 */
	public String getXMLAttributes() {
        if (logger.isDebugEnabled()) {
            logger.debug("Filename: {}", getFilename());
            logger.debug("Filename URL encoded: {}", HtmlUtil.urlEncode(getFilename()));
            try{
                logger.debug("Filename BYTES: {}", getFilename().getBytes(StandardCharsets.UTF_8)[0]);
            }catch(Exception e){
                logger.error("e", e);
            }

        }
		return "name=\"" + StringEscapeUtils.escapeXml10(getFilename()) + "\" " + "ceoid=\"" + getContentEntityObjectId() + "\" ";
	}

	
}

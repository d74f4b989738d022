package com.solmeno.plugin.confluence.diagram;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

/**
 * A key can be loaded from a string, an access descriptor or a request. Only the string form
 * reports whether parsing succeeded.
 */
public interface Key extends Serializable {

    /**
     * Get the API key associated with this object
     * @return String representing the api key
     */
    public String get();

    /**
     * Given a string (i.e. from the database) parse into key usable object
     */
    public boolean parse(String string);

    /**
     * Check the validity of the key.
     */
    public boolean isValid();

    /**
     * convert into a string usable within xml (i.e. store in the xml document)
     */
    public String toXml();

    /**
     * Parse the Access descriptor key for an XML document
     * @param access
     */
    public void parse(SolmenoAccessDescriptor access);

    /**
     * Parse the key from an HttpServletRequest
     * @param request
     */
    public void parse(HttpServletRequest request);
}

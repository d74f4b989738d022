/*
 * Serializable description of access to a stored diagram file, filled from a request or parameter
 * map; ConfluenceKey casts it to the Confluence implementation to read the file name and page id.
 */
package com.solmeno.plugin.confluence.diagram;

import java.io.Serializable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface SolmenoAccessDescriptor extends Serializable {

  public String getFilename();

  public void setFilename(final String fileName);

  public String getXMLAttributes();

  public String toString();

  public String getStoragePath();

  public void populate(HttpServletRequest request);

  public void populate(final Map params);

  public boolean validParams(final HttpServletRequest request, Class c);

  public boolean validate();

}

/*
 * Serializable contract for credentials that fill themselves from an HTTP request or a map, and
 * that check request parameters against a given class.
 */
package com.solmeno.plugin.confluence.user;

import java.io.Serializable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface UserCredentials extends Serializable {
    public String toString();
    public void populate(HttpServletRequest request);
    public void populate(Map args);
    public boolean validParams(HttpServletRequest request, Class myClass);
}

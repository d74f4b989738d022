/*
 * Names one font, looked up through Project.getFaceName.
 */
package com.solmeno.transform.visio.v2013.model;

/**
 * A font the document uses.
 */
public interface FaceName {

    public String getName();
}

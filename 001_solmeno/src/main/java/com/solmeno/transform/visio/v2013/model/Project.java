/*
 * Acts as the root lookup for one document. Facades and evaluators reach colours, fonts, styles,
 * themes, masters and pages through it by id, and the id sets enumerate each kind.
 */
package com.solmeno.transform.visio.v2013.model;

import com.solmeno.core.color.RgbaColor;
import com.solmeno.drawingml.theme.Theme;

import java.util.Set;

/**
 * A whole Visio document: colours, fonts, styles, themes, masters and pages, each found by id.
 * Unknown ids give null.
 */
public interface Project {

    public RgbaColor getColor(int id);

    public FaceName getFaceName(String name);

    public Style getStyle(int id);

    public Theme getTheme(int id);

    public Master getMaster(int id);

    public Page getPage(int id);

    public Set<Integer> getPageIds();

    public Set<Integer> getMasterIds();

    public Set<Integer> getStyleIds();

    public Set<Integer> getThemeIds();

    public Page getActivePage();
}

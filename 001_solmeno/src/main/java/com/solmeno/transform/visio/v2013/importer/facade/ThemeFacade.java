/*
 * Hands out the drawing theme held behind a theme facade.
 */
package com.solmeno.transform.visio.v2013.importer.facade;

import com.solmeno.drawingml.theme.Theme;

public interface ThemeFacade {

    public Theme getTheme();

}

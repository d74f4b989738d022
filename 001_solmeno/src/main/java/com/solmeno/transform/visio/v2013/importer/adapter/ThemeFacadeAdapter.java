/*
 * Wraps a drawing theme in a ThemeFacade that simply returns the same Theme object it was given,
 * without copying it or looking anything up; the adapter keeps no state between calls.
 */
package com.solmeno.transform.visio.v2013.importer.adapter;

import com.solmeno.drawingml.theme.Theme;
import com.solmeno.patterns.Adapter;
import com.solmeno.transform.visio.v2013.importer.facade.ThemeFacade;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThemeFacadeAdapter implements Adapter<ThemeFacade, Theme> {

    private static final Logger logger = LoggerFactory.getLogger(ThemeFacadeAdapter.class);

    @Override
    public ThemeFacade adapt(final Theme theme) {

        return new ThemeFacade() {

            @Override
            public Theme getTheme() {
                return theme;
            }

        };
    }

}

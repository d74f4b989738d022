/*
 * Converts every theme part in the package through ThemeAdapter and keys the result by the id the
 * converted Theme reports. Themes keep package order, and a second theme with the same id replaces
 * the first.
 */
package com.solmeno.transform.visio.v2013.adapter;

import com.solmeno.drawingml.theme.Theme;
import com.solmeno.drawingml.theme.ThemeAdapter;
import com.solmeno.opc.PackageContents;
import com.solmeno.patterns.Adapter;

import java.util.LinkedHashMap;
import java.util.Map;

import org.openxmlformats.schemas.drawingml._2006.main.CTOfficeStyleSheet;

/**
 * Builds the package's themes, keyed by the theme id that shapes name in their ThemeIndex cell.
 */
public class ThemeMapAdapter implements Adapter<Map<Integer, Theme>, PackageContents> {

    /**
     * Shared by every adapt call on this instance.
     */
    private final ThemeAdapter themeAdapter = new ThemeAdapter();

    @Override
    public Map<Integer, Theme> adapt(PackageContents packageContents) {
        Map<Integer, Theme> map = new LinkedHashMap<Integer, Theme>();
        for (Object object : packageContents.getObjects(CTOfficeStyleSheet.class)) {
            Theme theme = themeAdapter.adapt((CTOfficeStyleSheet) object);
            map.put(theme.getThemeId(), theme);
        }
        return map;
    }
}

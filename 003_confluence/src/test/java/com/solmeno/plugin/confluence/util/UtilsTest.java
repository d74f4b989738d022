/*
 * Checks that Utils.toRawString writes parameters as key=value pairs joined by |, in the map's
 * order; a LinkedHashMap keeps that order fixed.
 */
package com.solmeno.plugin.confluence.util;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void theMacroParametersAreWrittenAsWikiMarkup() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("name", "Flow");
        params.put("size", "L");
        assertEquals("name=Flow|size=L", Utils.toRawString(params));
    }
}

/*
 * Checks that SolmenoMacroBean reads the macroId and pagePin parameters, before and after
 * validate, and that setPagePin replaces the pin.
 */
package com.solmeno.plugin.confluence.macro;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class SolmenoMacroBeanTest {

    @Test
    public void theMacroIdAndPagePinAreReadBeforeAndAfterValidation() throws Exception {
        SolmenoMacroBean bean = new SolmenoMacroBean(Map.of("name", "Flow", "macroId", "m-1", "pagePin", "7"));
        assertEquals("m-1", bean.getMacroId());
        // The pin is given as the text "7" and read back as the Integer 7.
        assertEquals(Integer.valueOf(7), bean.getPagePin());
        bean.validate(null);
        assertEquals("m-1", bean.getMacroId());
        bean.setPagePin(5);
        assertEquals(Integer.valueOf(5), bean.getPagePin());
    }
}

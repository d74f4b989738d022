/*
 * Works on the definition in place: the parameter map it reads is edited, stored back, and the
 * same object is returned.
 */
package com.solmeno.plugin.confluence.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.xhtml.MacroMigration;
import com.atlassian.confluence.xhtml.api.MacroDefinition;

import java.util.Map;

/**
 * Migrates the macro by removing its version and align parameters.
 *
 */
public class SolmenoMacroMigrator implements MacroMigration {


    @Override
    public MacroDefinition migrate(MacroDefinition macroDefinition, ConversionContext conversionContext) {
        // Removing a key that is absent leaves the map unchanged, so definitions without these
        // parameters pass through as they are.
        Map<String, String> params = macroDefinition.getParameters();
        params.remove(SolmenoMacroBean.PARAM_VERSION);
        params.remove("align");
        macroDefinition.setParameters(params);
        return macroDefinition;
    }
}

// Stands in for the host's confluence.xhtml.api.MacroDefinition: only the members the plug-in calls.
package com.atlassian.confluence.xhtml.api;

import com.atlassian.confluence.content.render.xhtml.storage.macro.MacroId;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class MacroDefinition {
    private final MacroId macroId;
    private Map<String, String> parameters;

    public MacroDefinition(MacroId macroId, Map<String, String> parameters) {
        this.macroId = macroId;
        this.parameters = new HashMap<>(parameters);
    }

    public Optional<MacroId> getMacroIdentifier() {
        return Optional.ofNullable(macroId);
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }
}

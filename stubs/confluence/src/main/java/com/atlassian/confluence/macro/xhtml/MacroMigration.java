// Stands in for the host's confluence.macro.xhtml.MacroMigration: only the members the plug-in calls.
package com.atlassian.confluence.macro.xhtml;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.xhtml.api.MacroDefinition;

public interface MacroMigration {
    MacroDefinition migrate(MacroDefinition macroDefinition, ConversionContext context);
}

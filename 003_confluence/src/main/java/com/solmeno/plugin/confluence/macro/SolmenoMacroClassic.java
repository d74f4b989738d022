/*
 * Adapts the shared SolmenoMacro to the v2 wiki-markup API, declaring no body and block rather
 * than inline output. Each execute call marks that macro as WIKI type, then returns its output for
 * the parameters and render context; the enable and disable callbacks only log.
 */
package com.solmeno.plugin.confluence.macro;

import com.atlassian.plugin.StateAware;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.RenderMode;
import com.atlassian.renderer.v2.macro.BaseMacro;
import com.atlassian.renderer.v2.macro.MacroException;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * V2 wiki-markup macro that delegates rendering to {@link SolmenoMacro}.
 */
public class SolmenoMacroClassic extends BaseMacro implements StateAware {

	private static final Logger logger = LoggerFactory.getLogger(SolmenoMacroClassic.class);

	private final SolmenoMacro solmenoMacro;
    
	/**
	 * Classic version of the macro.
	 */
	public SolmenoMacroClassic(SolmenoMacro solmenoMacro) {
		this.solmenoMacro = solmenoMacro;
	}

	public boolean hasBody() {
		return false;
	}

	public boolean isInline() {
		return false;
	}

	public RenderMode getBodyRenderMode() {
		return RenderMode.ALL;
	}

	public String execute(Map params, String body, RenderContext renderContext) throws MacroException {
		logger.debug("Execute macro...");
		// The type is stored on the shared instance, so it must be set before each execute call.
		solmenoMacro.setType(SolmenoMacro.Type.WIKI);
		return solmenoMacro.execute(params, renderContext);
	}

	public void enabled() {
		logger.debug("Classic macro enabled");
	}

	public void disabled() {
		logger.debug("Classic macro disabled");
	}
}

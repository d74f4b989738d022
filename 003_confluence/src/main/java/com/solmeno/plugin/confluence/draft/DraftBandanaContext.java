package com.solmeno.plugin.confluence.draft;

import com.atlassian.bandana.BandanaContext;
import com.atlassian.confluence.setup.bandana.KeyedBandanaContext;

/**
 * Signifies that the data will be a diagram bean style data
 *
 */
public class DraftBandanaContext implements KeyedBandanaContext {

	/**
	 * The context key of this bandana context.  This should never, ever change,
	 * so be careful.
	 */
	private static final String SOLMENO_AUTOSAVE_CONTEXT_KEY = "com.solmeno.autosave";

	/**
	 * Single shared instance; the private constructor keeps any other from being made.
	 */
	public static final DraftBandanaContext SELF = new DraftBandanaContext();
	
	private DraftBandanaContext() {
	}
	
    /**
     * Top-level context: it has no parent, so nothing is inherited from another context.
     */
    public BandanaContext getParentContext()
    {
        return null;
    }

    public String getContextKey()
    {
        return SOLMENO_AUTOSAVE_CONTEXT_KEY;
    }

    public boolean hasParentContext()
    {
        return false;
    }
}

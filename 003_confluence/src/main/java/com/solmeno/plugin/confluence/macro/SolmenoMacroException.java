/*
 * Checked exception carrying only a message, with no cause or extra state.
 */
package com.solmeno.plugin.confluence.macro;

public class SolmenoMacroException extends Exception {

    public SolmenoMacroException(String message) {
        super(message);
    }

}

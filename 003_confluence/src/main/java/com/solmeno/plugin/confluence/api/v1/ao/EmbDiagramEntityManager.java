/*
 * Exposes a single count of the stored embedded diagram rows.
 */
package com.solmeno.plugin.confluence.api.v1.ao;

public interface EmbDiagramEntityManager {
    
    int solmenoExternalLinksCount();
}

/*
 * Gets the count by asking ActiveObjects for the number of EmbDiagramEntity rows with no filter,
 * so every stored embed is included.
 */
package com.solmeno.plugin.confluence.api.v1.ao;

import com.atlassian.activeobjects.external.ActiveObjects;

public class EmbDiagramEntityManagerImpl implements EmbDiagramEntityManager {

    private ActiveObjects ao;

    public EmbDiagramEntityManagerImpl(ActiveObjects ao) {
        this.ao = ao;
    }

    @Override
    public int solmenoExternalLinksCount() {
        int count = ao.count(EmbDiagramEntity.class); 
        return count;
    }

}

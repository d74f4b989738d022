/*
 * Checks DiagramResource's two gates in order: with no user on the thread, getDiagram throws
 * SolmenoAuthorizationException, and once a user has logged in it returns a response instead.
 */
package com.solmeno.plugin.confluence.api.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.solmeno.plugin.confluence.PluginFixture;
import com.solmeno.plugin.confluence.exception.SolmenoAuthorizationException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DiagramResourceTest {

    private PluginFixture plugin;

    @Before
    public void setUp() throws Exception {
        plugin = new PluginFixture();
    }

    @After
    public void tearDown() {
        plugin.close();
    }

    @Test
    public void anAnonymousUserIsRefusedAndAUserMeetsTheLicenceGate() {
        DiagramResource resource = plugin.bean(DiagramResource.class);
        try {
            resource.getDiagram(1);
            fail();
        } catch (SolmenoAuthorizationException expected) {
        }
        plugin.logIn("carol");
        // 402 is HTTP Payment Required. The fixture's licence manager answers no licence, so a
        // logged-in user gets this status rather than the diagram.
        assertEquals(402, resource.getDiagram(1).getStatus());
    }
}

/*
 * Checks the display conditions against a fixture whose licence server refuses. Licence conditions
 * are compared with the licence type and status they are initialised with. The analytics
 * conditions read a property stored through ConfluencePropertyDAO, and the first check writes its
 * answer back to that property.
 */
package com.solmeno.plugin.confluence.conditions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solmeno.plugin.confluence.PluginFixture;
import com.solmeno.plugin.confluence.util.ConfluencePropertyDAO;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

/** The licence and analytics conditions as the host makes them from the plug-in's beans; the licence server refuses. */
public class ConditionsTest {

    /**
     * JUnit 4 creates a new instance of the class for every test method, so each test gets its own
     * fixture and database, and tearDown closes it.
     */
    private final PluginFixture plugin = new PluginFixture();

    /**
     * Java requires this constructor to declare the checked exception, because the field
     * initializer above can throw it.
     */
    public ConditionsTest() throws Exception {
    }

    @After
    public void tearDown() {
        plugin.close();
    }

    @SuppressWarnings("unchecked")
    private <T> T create(Class<T> type) {
        // Every call builds a new instance that is not registered in the context, with its
        // constructor arguments autowired from the context's beans; false turns off the dependency
        // check.
        return (T) plugin.context.getAutowireCapableBeanFactory().createBean(type, AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR, false);
    }

    @Test
    public void licenceConditionsWithoutLicence() {
        LicenseCondition unlicensed = create(LicenseCondition.class);
        // A condition for unlicensed use shows when no licence exists.
        unlicensed.init(Map.of("solmenoLicenseType", "unlicensed"));
        assertTrue(unlicensed.shouldDisplay(Map.of()));
        LicenseCondition trial = create(LicenseCondition.class);
        // An active evaluation licence is required here, and none exists, so the condition hides.
        trial.init(Map.of("solmenoLicenseType", "evaluation", "solmenoLicenseStatus", "active"));
        assertFalse(trial.shouldDisplay(Map.of()));
        // no renewal notice without a licence; off OnDemand the licence is not asked
        assertFalse(create(UpdateLicenseCondition.class).shouldDisplay(Map.of()));
        assertTrue(create(OnDemandLicenseCondition.class).shouldDisplay(Map.of()));
    }

    @Test
    public void analyticsConditionsFollowTheStoredSetting() {
        SolmenoAnalyticsEnabledCondition resources = plugin.bean(SolmenoAnalyticsEnabledCondition.class);
        ShowHeaderCondition header = create(ShowHeaderCondition.class);
        ConfluencePropertyDAO properties = plugin.bean(ConfluencePropertyDAO.class);
        // nothing stored: no licence type bars analytics, and that answer is stored
        assertTrue(resources.shouldDisplay(null));
        // The first shouldDisplay stored FALSE under the key; reading it proves the default was
        // written, not only computed.
        assertEquals(Boolean.FALSE, properties.getValue(ConfluencePropertyDAO.KEY_ANALYTICS_OFF));
        assertTrue(header.shouldDisplay(Map.of("remoteuser", "bob")));
        // Without a remoteuser entry in the context the header is hidden, even while analytics are
        // on.
        assertFalse(header.shouldDisplay(Map.of()));
        // the administrator turns analytics off
        properties.setValue(ConfluencePropertyDAO.KEY_ANALYTICS_OFF, true);
        assertFalse(resources.shouldDisplay(null));
        assertFalse(header.shouldDisplay(Map.of("remoteuser", "bob")));
    }
}

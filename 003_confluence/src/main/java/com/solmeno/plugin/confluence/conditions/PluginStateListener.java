/*
 * Reacts when this plugin itself is enabled. It drops a stored editor-window setting, turns
 * analytics off by default for developer licenses, clears the plugin cache and logs a banner with
 * version and build details. The listener registers itself with the plugin event manager in its
 * constructor and unregisters in destroy, which Spring calls when the bean is disposed, so events
 * reach it only between those two calls. Enable events for other plugins are ignored.
 */
package com.solmeno.plugin.confluence.conditions;

import com.atlassian.event.api.EventListener;
import com.atlassian.plugin.event.PluginEventManager;
import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.atlassian.upm.api.license.entity.LicenseType;
import com.solmeno.plugin.confluence.cache.Cache;
import com.solmeno.plugin.confluence.cache.ConfluenceCache;
import com.solmeno.plugin.confluence.license.SolmenoLicenseManager;
import com.solmeno.plugin.confluence.license.SolmenoProduct;
import com.solmeno.plugin.confluence.util.ConfluencePropertyDAO;
import com.solmeno.plugin.confluence.util.PropertyManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;

public class PluginStateListener implements DisposableBean {
    private static final Logger logger = LoggerFactory.getLogger(PluginStateListener.class);
    /**
     * Key compared with the enabled plugin's key; only an exact match runs the enable steps.
     */
    public static final String PLUGIN_KEY = "com.solmeno.integration.confluence";

    /**
     * Injected collaborators, set once in the constructor and read by pluginEnabled and destroy.
     */
    private PluginEventManager pluginEventManager;
    private SolmenoProduct solmenoProduct;
    private SolmenoLicenseManager licenseManager;
    private ConfluencePropertyDAO confluencePropertyDAO;

    /**
     * Multi-line text block written to the log at info level, once per matching enable event,
     * ahead of the version lines.
     */
    static private final String SOLMENO_ASCII_ART =
        "                                                                                              \n" +
        "                        .:                                                                    \n" +
        "                    .:;;;;`                                                                   \n" +
        "                .:;;;;;;;;,                                                                   \n" +
        "                ,;;;;;;;;;;                                                                   \n" +
        "                 .;;;;;;;;;                                                                   \n" +
        "                 ;;;;;;;;;;                                                                   \n" +
        "                :;;;;;;;;;;`                                                                  \n" +
        "               `;;;;;;;;;;;,                          ````                                    \n" +
        "               :;;;;;;;: `;:                          @@@'  :;,     +@@@    .#@@;             \n" +
        "             .@;;;;;;;;    `                          @@@' ,;;;,   @@@@@   ,@@@@;             \n" +
        "           `@#,;;;;;;;@:                              @@@' ;;;;:  #@@@@@   @@@@@;             \n" +
        "          +@. :;;;;;;, +@,                            @@@' ,;;;,  @@@@;,  ;@@@@,`             \n" +
        "        '@;   ;;;;;;;   `#@.                          @@@'  ,:,  :@@@:    #@@@                \n" +
        "      '@+     ;;;;;;,```` :@#`            `,:`        @@@'       ;@@@`    @@@@                \n" +
        "    :@@`     `;;;;;;.....`  '@+         `@@@@@@;,@@@  @@@' .@@@, ;@@@@@@@@@@@@@@.:@@@`    ;@@@\n" +
        "  ,@@,       ,;;;;;;......`   #@+      .@@@@@@@@@@@@  @@@' .@@@, ;@@@@@@@@@@@@@@.:@@@`    ;@@@\n" +
        ".@@;         :;;;;;,,.....`    .@@'   `@@@@@@@@@@@@@  @@@' .@@@, ;@@@@@@@@@@@@@@.:@@@`    ;@@@\n" +
        "`@@+         ;;;;;;,,.....`    .@@+   @@@@@.  ;@@@@@  @@@' .@@@, ;@@@.````@@@@`` :@@@`    ;@@@\n" +
        " `@@#        ;;;;;;,,,.`  `   ,@@+    @@@@     :@@@@  @@@' .@@@, ;@@@`    @@@@   :@@@`    ;@@@\n" +
        "  `@@#       ;;;;;;,,,`      :@@+    ,@@@;      @@@@  @@@' .@@@, ;@@@`    @@@@   :@@@`    ;@@@\n" +
        "   .@@@      ;;;;;:,,.      ;@@+     ;@@@`      +@@@  @@@' .@@@, ;@@@`    @@@@   :@@@`    ;@@@\n" +
        "    .@@@`    :;;;;:,,      '@@+      ;@@@`      '@@@  @@@' .@@@, ;@@@`    @@@@   :@@@`    ;@@@\n" +
        "     .@@@`   ,;;;;::      #@@+       :@@@,      @@@@  @@@' .@@@, ;@@@`    @@@@   :@@@`    :@@@\n" +
        "      .@@@,  .;;;;:,     #@@+        `@@@@     ,@@@@  @@@' .@@@, ;@@@`    @@@@   ,@@@:    #@@@\n" +
        "       .@@@: `;;;;:`    @@@+          @@@@#   ,@@@@@  @@@' .@@@, ;@@@`    @@@@   `@@@@.  ;@@@@\n" +
        "        .@@@; ;;;;:    @@@+           .@@@@@@@@@@@@@  @@@' .@@@, ;@@@`    @@@@    #@@@@@@@@@@@\n" +
        "         .@@@';;;;,  `@@@+             ;@@@@@@@@@@@@  @@@' .@@@, ;@@@`    @@@@    `@@@@@@@@@@@\n" +
        "          .@@@;;;;` ,@@@+               ,@@@@@@+'@@@  @@@' .@@@, ;@@@`    @@@@     `@@@@@@#@@@\n" +
        "           .@@';;; :@@@+                  .;':` +@@@  ````  ```  ````     ````       .;': :@@@\n" +
        "            .@+;;;'@@@+                         @@@@                                      :@@@\n" +
        "             .#;;;@@@+                @@@@     ,@@@#                             `@@@+    #@@@\n" +
        "              .;;;@@+                 @@@@@: `'@@@@.                              @@@@'`.+@@@@\n" +
        "               `;;#+                  `@@@@@@@@@@@#                               ,@@@@@@@@@@.\n" +
        "                `;;                    ,@@@@@@@@@#                                 '@@@@@@@@' \n" +
        "                 `                       +@@@@@@:                                   ,@@@@@@.  \n" ;



    /**
     * All fields are assigned before register is called, so an event delivered right after
     * registration already finds its collaborators set.
     */
    public PluginStateListener(PluginEventManager pluginEventManager, SolmenoLicenseManager licenseManager, ConfluencePropertyDAO confluencePropertyDAO,
            SolmenoProduct solmenoProduct)
    {
        this.pluginEventManager = pluginEventManager;
        this.licenseManager = licenseManager;
        this.confluencePropertyDAO = confluencePropertyDAO;
        this.solmenoProduct = solmenoProduct;
        logger.debug("Registering PluginStateListener");
        this.pluginEventManager.register(this);
    }

    /**
     * The annotation lets the event manager send PluginEnabledEvent instances here once this
     * object is registered.
     */
    @EventListener
    public void pluginEnabled(PluginEnabledEvent event) {
        // Skips null events, events with no plugin and events for any other key. Enabling a plugin
        // with any key other than PLUGIN_KEY returns here with nothing changed.
        if (event==null || event.getPlugin()==null || !PLUGIN_KEY.equals(event.getPlugin().getKey())) {
            return;
        }
        // Runs on every enable of this plugin, so any stored own-window editor value is dropped
        // each time. Later reads find no entry until it is set again.
        confluencePropertyDAO.removeValue(ConfluencePropertyDAO.KEY_EDITOR_OWN_WINDOW);
      // developer licenses get analytics turned off unless already configured
      if(LicenseType.DEVELOPER.equals(licenseManager.getLicenseType())) {
        // Only a missing entry is filled, so a true or false stored before stays as it is. A first
        // enable under a developer license with no entry stores true.
        if(confluencePropertyDAO.getValue(ConfluencePropertyDAO.KEY_ANALYTICS_OFF) == null) {
          confluencePropertyDAO.setValue(ConfluencePropertyDAO.KEY_ANALYTICS_OFF, true);
        }
      }
        logger.debug("Solmeno Plugin initialized, clearing previous Solmeno cache");
        // A new ConfluenceCache is built just for the removeAll call, which runs after the
        // property changes and before the log lines.
        Cache solmenoCache = new ConfluenceCache();
        solmenoCache.removeAll();

        logger.info(SOLMENO_ASCII_ART);
        // Version and build date come from the injected product object, and the build hash comes
        // from the PropertyManager singleton by property name. SLF4J logs a missing hash as null.
        logger.info("VERSION: {}", solmenoProduct.getVersion());
        logger.info("BUILD_DATE: {}", solmenoProduct.getBuildDate());
        logger.info("BUILD_HASH: {}", PropertyManager.getInstance().getProperty("com.solmeno.plugin.build.hash"));
    }

    /**
     * Spring calls this when the bean is disposed. Unregistering stops further events from
     * reaching this instance after disposal.
     */
    public void destroy() throws Exception {
        logger.debug("Un-registering PluginStateListener");
        pluginEventManager.unregister(this);
    }
}

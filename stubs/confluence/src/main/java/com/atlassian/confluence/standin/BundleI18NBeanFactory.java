// Stand-in for the host's I18NBeanFactory: texts from the plug-in's resource bundle.
package com.atlassian.confluence.standin;

import com.atlassian.confluence.util.i18n.I18NBean;
import com.atlassian.confluence.util.i18n.I18NBeanFactory;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** A key the bundle lacks reads as the key itself; arguments are put in with MessageFormat. */
public class BundleI18NBeanFactory implements I18NBeanFactory {
    /** The bundle the plug-in ships its texts in: com/solmeno/plugin/confluence/i18n.properties (and i18n_xx.properties). */
    public static final String BUNDLE = "com.solmeno.plugin.confluence.i18n";

    private final String bundleName;

    public BundleI18NBeanFactory(String bundleName) {
        this.bundleName = bundleName;
    }

    @Override
    public I18NBean getI18NBean(Locale locale) {
        return new I18NBean() {
            @Override
            public String getText(String key) {
                return getText(key, new Object[0]);
            }

            @Override
            public String getText(String key, Object[] args) {
                String text = key;
                try {
                    // Only this one bundle is read, whereas the host's I18NBean also holds the
                    // host's own texts and every plug-in's.
                    text = ResourceBundle.getBundle(bundleName, locale == null ? Locale.getDefault() : locale).getString(key);
                } catch (MissingResourceException e) {
                    // no bundle or no such key: the key stands for the text
                }
                return args == null || args.length == 0 ? text : new MessageFormat(text, locale == null ? Locale.getDefault() : locale).format(args);
            }
        };
    }
}

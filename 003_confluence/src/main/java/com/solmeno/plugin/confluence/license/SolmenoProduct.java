/*
 * Loads the build properties file from the classpath and exposes the version strings, feature
 * flags and job intervals it contains. Values are stored in static fields, so every instance
 * shares them and each construction reloads them. The exception is the build date, which is parsed
 * only once. The removal job reads staticContentRemovalEnabled from here to decide whether to run.
 */
package com.solmeno.plugin.confluence.license;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper used as a DI helper class that can be retrieved the other VERSION and configuration parameters from
 * com/solmeno/maven.properties so it can be logged, etc
 */
public final class SolmenoProduct
{
    private static final Logger logger = LoggerFactory.getLogger(SolmenoProduct.class);
    /**
     * Static, so the last constructed instance's values are what every getter returns.
     */
    private static String VERSION;
    private static Date BUILD_DATE;
    private static String EDITOR_VERSION;
    private static String SHAPE_VERSION;
    private static String SHAPE_CDN_HOST;
    private static boolean SHOW_NEW_SVG_VIEWER = false;
    private static boolean STATIC_CONTENT_REMOVAL = false;
    private static int MASS_CONVERTER_INTERVAL;
    private static int SCAN_JOB_INTERVAL;
    /**
     * Fixed at 10 and never read from the properties.
     */
    private static int MASS_CONVERTER_BATCH_SIZE = 10;

    public SolmenoProduct() {
        InputStream is = SolmenoProduct.class.getResourceAsStream("/com/solmeno/maven.properties");
        Properties properties = new Properties();
        try {
            properties.load(is);
            // Parse timestamp for building out a build date.. template is [timestampFormat="yyyyMMdd-HHmm"]

            if (BUILD_DATE == null) {
                // Parsed only while still unset, so later constructions keep the first build date.
                String buildDate = properties.getProperty("timestamp");
                try {
                    DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmm");
                    BUILD_DATE = dateFormat.parse(buildDate);
                } catch (ParseException e) {
                    throw new RuntimeException("Unable to parse build date=" + buildDate);
                }
            }
            VERSION = properties.getProperty("solmeno.confluence.version");
            EDITOR_VERSION = properties.getProperty("solmeno.editor.version");
            SHAPE_VERSION = properties.getProperty("solmeno.shape.version");
            SHAPE_CDN_HOST = properties.getProperty("solmeno.shape.cdn.host");
            SHOW_NEW_SVG_VIEWER = isFeatureEnabled(properties, "solmeno.svg.viewer.enabled");
            STATIC_CONTENT_REMOVAL = isFeatureEnabled(properties, "solmeno.static.content.removal.enabled");
            // A missing or non-numeric interval throws NumberFormatException, which the
            // IOException handler below does not catch.
            MASS_CONVERTER_INTERVAL = Integer.valueOf(properties.getProperty("solmeno.mass.converter.job.interval"));
            SCAN_JOB_INTERVAL = Integer.valueOf(properties.getProperty("solmeno.scan.job.interval"));

        } catch (IOException e) {
            // The resource is read from the path given to getResourceAsStream above.
            throw new RuntimeException("Could not read solmeno com.solmeno.maven.properties file");
        }
    }

    private boolean isFeatureEnabled(Properties properties, String featurePropertyKey) {
        // A missing key gives false. The match ignores case, so "TRUE" enables the feature, and
        // any other text disables it.
        return null != properties.getProperty(featurePropertyKey) && properties.getProperty(featurePropertyKey).equalsIgnoreCase("true");
    }

    public String getVersion() {
        return VERSION;
    }

    public Date getBuildDate() {
        return BUILD_DATE;
    }

    public String getEditorVersion() {
        return EDITOR_VERSION;
    }

    public String getSolmenoShapeCDNHost() {
        return SHAPE_CDN_HOST;
    }

    public String getSolmenoShapeVersion() {
        return SHAPE_VERSION;
    }

    public boolean showNewViewer() {
        return SHOW_NEW_SVG_VIEWER;
    }

    public boolean staticContentRemovalEnabled() {
        return STATIC_CONTENT_REMOVAL;
    }

    public int getMassConverterInterval() {
        return MASS_CONVERTER_INTERVAL;
    }

    public int getScanJobInterval() {
        return SCAN_JOB_INTERVAL;
    }

    public int getMassConverterBatchSize() {
        return MASS_CONVERTER_BATCH_SIZE;
    }
}

/*
 * Serves shape library files and per-language shape search indexes as JavaScript, drawing the
 * bytes from ShapeLibraryManager. doGet turns the request path into a bare file name. From that
 * name it picks a search index, the main library bundle or a single library. It fetches the bytes
 * in gzip or plain form according to Confluence's global gzip setting. It writes them with a
 * one-year Cache-Control header.
 */
package com.solmeno.plugin.confluence.api.v1;

import com.atlassian.confluence.setup.settings.GlobalSettingsManager;
import com.solmeno.plugin.confluence.util.CacheControlProvider;
import com.solmeno.shape.ShapeLibraryManager;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShapeServlet extends HttpServlet {

    private static final Logger logger = LoggerFactory.getLogger(ShapeServlet.class);
    private GlobalSettingsManager settingsManager;
    private ShapeLibraryManager shapeLibraryManager;

    public ShapeServlet(GlobalSettingsManager settingsManager, ShapeLibraryManager shapeLibraryManager) {
        this.settingsManager = settingsManager;
        this.shapeLibraryManager = shapeLibraryManager;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Read on every request, so a change to the global gzip setting takes effect for the next
        // request.
        boolean isServerGzipEnabled = settingsManager.getGlobalSettings().isGzippingResponse();

        // Get the solmeno shape file name from the requested url
        String shapeFileName = getShapeFileNameFromRequest(req);

        // Get the shape file byte array from the Solmeno shape library manager...
        byte[] result;
        if (shapeFileName.contains("search_index_")) {
            // Everything after the marker is the locale code, for example "search_index_de_DE"
            // yields "de_DE".
            String languageCode = shapeFileName.split("search_index_")[1];
            result = getShapeSearchIndex(languageCode, isServerGzipEnabled);
        }
        else if (shapeFileName.contains("solmeno-shape-libraries") || shapeFileName.contains("solmeno-shape-full")) {
            // The main bundles always come as js; the viewer query flag applies only to single
            // libraries.
            result = getShapeFile(shapeFileName, isServerGzipEnabled, false); // main libraries are always served as js
        }
        else {
            String queryString = req.getQueryString();
            // The js form is chosen only when viewer=true appears anywhere in the query string,
            // for example "?x=1&viewer=true"; an empty or missing query serves json.
            boolean jsOnly = StringUtils.isBlank(queryString) ? false : queryString.contains("viewer=true");
            result = getShapeFile(shapeFileName, isServerGzipEnabled, !jsOnly);
        }

        // The Content-Encoding header is set only when the global gzip setting is off; with it on,
        // no encoding header is added here.
        if (!isServerGzipEnabled)
            resp.setHeader("Content-Encoding","gzip");

        resp.setContentType("text/javascript");
        // The same one-year caching applies to every variant, search indexes included.
        resp.setHeader("Cache-Control", CacheControlProvider.getOneYear().toString());

        // Set the result to the reponse output stream
        ServletOutputStream stream = resp.getOutputStream();
        stream.write(result);
        stream.flush();

        // Send the response to client...
        resp.setStatus(HttpServletResponse.SC_OK);
    }

    // Parse the requested Solmeno shape file name from the request path info
    private String getShapeFileNameFromRequest(HttpServletRequest req) {
        String shapeFileName = req.getPathInfo();  // e.g. /solmeno-flowchart.json
        // A request with no path info falls back to the full shape bundle.
        if (shapeFileName == null || shapeFileName.isEmpty()) shapeFileName = "/solmeno-shape-full";

        shapeFileName = shapeFileName.substring(1); // removes leading '/'
        // Example: "/solmeno-flowchart.json.gz" becomes "solmeno-flowchart". The replacements
        // remove any occurrence, not only a suffix, and ".json" must go before ".js" or "x.json"
        // would end up as "xon".
        shapeFileName = shapeFileName.replace(".gz", "");
        shapeFileName = shapeFileName.replace(".json", "");
        shapeFileName = shapeFileName.replace(".js", "");

        logger.debug("Solmeno shape file name: " + shapeFileName);

        return shapeFileName;
    }

    // Get the shape file byte array from the Solmeno Shape Library Manager, as json or js
    private byte[] getShapeFile(String shapeFileName, boolean isServerGzipEnabled, boolean useJson) {
        byte[] shapeFileContents;

        // The suffix selects which stored format the manager returns; the gzip flag is passed
        // through unchanged in both branches.
        String suffix = useJson ? "json" : "js";

        if (isServerGzipEnabled) {
            // server gzip is enabled
            shapeFileContents = shapeLibraryManager.getShapeFile(true, shapeFileName, suffix);

        } else {
            // server gzip is disabled
            shapeFileContents = shapeLibraryManager.getShapeFile(false, shapeFileName, suffix);
        }

        return shapeFileContents;
    }

    private byte[] getShapeSearchIndex(String languageCode, boolean isServerGzipEnabled) {
        byte[] shapeSearchIndexContents;
        // LocaleUtils.toLocale accepts forms like "en" or "en_US" and throws
        // IllegalArgumentException for a malformed code.
        Locale localeObject = LocaleUtils.toLocale(languageCode);

        if (isServerGzipEnabled) {
            // server gzip is enabled
            shapeSearchIndexContents = shapeLibraryManager.getShapeIndex(localeObject, true);
        } else {
            // server gzip is disabled
            shapeSearchIndexContents = shapeLibraryManager.getShapeIndex(localeObject, false);
        }

        return shapeSearchIndexContents;
    }
}

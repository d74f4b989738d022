// Stands in for the host's confluence.util.velocity.VelocityUtils: only the members the plug-in calls.
package com.atlassian.confluence.util.velocity;

import java.io.StringWriter;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/** Renders templates from the class path with Velocity; nothing is escaped on the way. */
public final class VelocityUtils {
    private static VelocityEngine engine;

    private VelocityUtils() {
    }

    private static synchronized VelocityEngine engine() {
        if (engine == null) {
            Properties properties = new Properties();
            properties.setProperty("resource.loader", "class");
            properties.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
            properties.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogChute");
            engine = new VelocityEngine(properties);
        }
        return engine;
    }

    public static String getRenderedTemplate(String templateName, Map<String, Object> context) {
        StringWriter out = new StringWriter();
        String name = templateName.startsWith("/") ? templateName.substring(1) : templateName;
        engine().mergeTemplate(name, "UTF-8", new VelocityContext(context), out);
        return out.toString();
    }
}

/*
 * Builds editor Components whose resources are read through this plugin's class loader, and joins
 * a component's templates into one string.
 */
package com.solmeno.plugin.confluence.util;

import com.atlassian.user.util.ClassLoaderUtils;
import com.solmeno.editor.Component;

import java.io.IOException;
import java.io.InputStream;

public class ComponentLoader {
    /**
     * Resolves each resource name through ClassLoaderUtils relative to ComponentLoader.
     */
    private static class ConfluenceLoader implements Component.ResourceHandler {
        public InputStream getResource(String resourceName) throws IOException {
            return ClassLoaderUtils.getResourceAsStream(resourceName, ComponentLoader.class);
        }        
    }
    
    public static Component load(String componentName) {
        Component component = new Component(componentName, new ConfluenceLoader());
        // The same name is passed to both the constructor and load.
        component.load(componentName);
        return component;
    }
    
    public static String getTemplates(String componentName) {        
        StringBuilder stringBuilder = new StringBuilder();
        Component component = load(componentName);
        // Templates are appended in the order getTemplates returns them, with no separator in
        // between.
        for(String template: component.getTemplates()) {
            stringBuilder.append(template);
        }
        return stringBuilder.toString();
    }
}

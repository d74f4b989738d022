// Stands in for the host's confluence.api.model.permissions.Target: only the members the plug-in calls.
package com.atlassian.confluence.api.model.permissions;

public class Target {
    private final Object modelObject;

    private Target(Object modelObject) {
        this.modelObject = modelObject;
    }

    public static Target forModelObject(Object modelObject) {
        return new Target(modelObject);
    }

    public Object getModelObject() {
        return modelObject;
    }
}

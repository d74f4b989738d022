// Stands in for the host's renderer.RenderContext: only the members the plug-in calls.
package com.atlassian.renderer;

public class RenderContext {
    private String outputType = "display";

    public String getOutputType() {
        return outputType;
    }

    public void setOutputType(String outputType) {
        this.outputType = outputType;
    }
}

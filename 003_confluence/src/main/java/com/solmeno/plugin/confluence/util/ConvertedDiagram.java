/*
 * Plain record of one converted diagram, with the name, page and space it sits in; toString prints
 * all four public fields in a fixed labelled form.
 */
package com.solmeno.plugin.confluence.util;

public class ConvertedDiagram {

    public String diagramName;
    public String pageName;
    public String pageUrl;
    public String spaceName;

    public ConvertedDiagram(String diagramName, String pageName, String pageUrl, String spaceName) {
        this.diagramName = diagramName;
        this.pageName = pageName;
        this.pageUrl = pageUrl;
        this.spaceName = spaceName;
    }

    public String toString() {
       return "ConvertedDiagram(diagramName=" + this.diagramName + ", pageName=" + this.pageName + ", pageUrl=" + this.pageUrl + ", spaceName=" + this.spaceName + ")";
    }

}

/*
 * Carries a space key and whether its diagrams were converted. Lombok adds both constructors plus
 * equals, hashCode and toString, and the hand-written getters and setters take the place of those
 * Lombok would generate.
 */
package com.solmeno.plugin.confluence.diagram;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Status holder for info about the conversion.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class DiagramConversionStatusInfo
{
    public String spaceKey;
    public Boolean isDiagramConverted;

    public String getSpaceKey()
    {
        return spaceKey;
    }
    public Boolean getIsDiagramConverted()
    {
        return isDiagramConverted;
    }
    public void setSpaceKey(String spaceKey)
    {
        this.spaceKey = spaceKey;
    }

    public void setIsDiagramConverted(Boolean isDiagramConverted)
    {
        this.isDiagramConverted = isDiagramConverted;
    }
}

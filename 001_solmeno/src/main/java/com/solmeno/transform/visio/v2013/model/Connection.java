/*
 * Describes one glue link between two sheets by id, naming the cell and the part type at each end;
 * pages supply these through getConnections.
 */
package com.solmeno.transform.visio.v2013.model;

/**
 * One Connect element of a page: which cell of which sheet is glued to which cell of another.
 */
public interface Connection {

    public int getSourceSheetId();

    public int getTargetSheetId();

    public String getSourceCellName();

    public String getTargetCellName();

    public int getSourcePartType();

    public int getTargetPartType();
}

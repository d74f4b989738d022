/*
 * Wraps one parsed connect element as a Connection whose getters read that element on each call.
 * Sheet ids are narrowed to int, and a part of 1 is reported when a part attribute is absent.
 */
package com.solmeno.transform.visio.v2013.adapter;

import com.solmeno.patterns.Adapter;
import com.solmeno.transform.visio.v2013.model.Connection;
import com.microsoft.schemas.visio._2013.core.ConnectType;

public class ConnectionAdapter implements Adapter<Connection, ConnectType> {
    @Override
    public Connection adapt(final ConnectType connection) {
        return new Connection() {
            @Override
            public int getSourceSheetId() {
                // The sheet ids are long values in the parsed model, and the cast keeps only their
                // low 32 bits.
                return (int) connection.getFromSheet();
            }

            @Override
            public int getTargetSheetId() {
                return (int) connection.getToSheet();
            }

            @Override
            public String getSourceCellName() {
                return connection.getFromCell();
            }

            @Override
            public String getTargetCellName() {
                return connection.getToCell();
            }

            @Override
            public int getSourcePartType() {
                // FromPart is an optional boxed value, so callers see 1 when it is missing and
                // never a null.
                return connection.getFromPart() == null ? 1 : connection.getFromPart().intValue();
            }

            @Override
            public int getTargetPartType() {
                return connection.getToPart() == null ? 1 : connection.getToPart().intValue();
            }
        };
    }
}

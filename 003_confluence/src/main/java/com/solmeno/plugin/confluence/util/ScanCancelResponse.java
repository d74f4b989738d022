/*
 * Wraps one StateStatus; toString renders it with Gson as JSON, e.g. {"status":"CANCELLED"}.
 */
package com.solmeno.plugin.confluence.util;

import com.google.gson.Gson;

public class ScanCancelResponse {

    public StateStatus status;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public ScanCancelResponse(StateStatus status) {
        this.status = status;
    }
}

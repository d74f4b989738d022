/*
 * Holds two independent StateStatus values, each null until assigned.
 */
package com.solmeno.plugin.confluence.util;

public class StatusResponse {

    public StateStatus scanStatus;
    public StateStatus conversionStatus;
}

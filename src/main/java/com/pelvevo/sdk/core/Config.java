package com.pelvevo.sdk.core;

/**
 * Process-wide values kept in static fields. They are read and written without locking.
 */
public class Config {
    // Kind of the active network, set by service.net_type(): "", "WIFI" or the APN such as CMWAP.
    public static String net_type = "";
}

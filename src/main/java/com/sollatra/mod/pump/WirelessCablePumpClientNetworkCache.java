/*
 * Holds the client's copy of the link endpoints; each sync payload replaces the whole list, and
 * endpoints() hands back the live shared list rather than a copy.
 */
package com.sollatra.mod.pump;

import java.util.ArrayList;
import java.util.List;

public class WirelessCablePumpClientNetworkCache {
    private static final List<WirelessCablePumpNetworkSavedData.Endpoint> ENDPOINTS = new ArrayList<>();

    public static void handleSync(WirelessCablePumpNetworkPayload payload) {
        ENDPOINTS.clear();
        ENDPOINTS.addAll(payload.endpoints());
    }

    public static List<WirelessCablePumpNetworkSavedData.Endpoint> endpoints() {
        return ENDPOINTS;
    }
}

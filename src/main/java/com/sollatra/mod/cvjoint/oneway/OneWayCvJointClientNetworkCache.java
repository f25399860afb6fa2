/*
 * Holds the client's copy of the endpoint list; each sync payload replaces it wholesale, and
 * endpoints() returns the live list, not a copy.
 */
package com.sollatra.mod.cvjoint.oneway;

import java.util.ArrayList;
import java.util.List;

public class OneWayCvJointClientNetworkCache
{
    private static final List<OneWayCvJointNetworkSavedData.Endpoint> ENDPOINTS = new ArrayList<>();

    public static void handleSync(OneWayCvJointNetworkPayload payload)
    {
        ENDPOINTS.clear();
        ENDPOINTS.addAll(payload.endpoints());
    }

    public static List<OneWayCvJointNetworkSavedData.Endpoint> endpoints()
    {
        return ENDPOINTS;
    }
}

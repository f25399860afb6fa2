/*
 * Client-side holder for the endpoint list from the last sync payload; each sync replaces the list
 * wholesale.
 */
package com.sollatra.mod.cvjoint;

import java.util.ArrayList;
import java.util.List;

public class CvJointClientNetworkCache {
	private static final List<CvJointNetworkSavedData.Endpoint> ENDPOINTS = new ArrayList<>();

	public static void handleSync(CvJointNetworkPayload payload) {
		ENDPOINTS.clear();
		ENDPOINTS.addAll(payload.endpoints());
	}

	public static List<CvJointNetworkSavedData.Endpoint> endpoints() {
		return ENDPOINTS;
	}
}

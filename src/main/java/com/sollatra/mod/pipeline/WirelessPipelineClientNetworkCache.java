/*
 * Client-side holder of the last synced endpoint list: handleSync replaces the whole contents with
 * the payload's endpoints, and endpoints() returns the live list, not a copy.
 */
package com.sollatra.mod.pipeline;

import java.util.ArrayList;
import java.util.List;

public class WirelessPipelineClientNetworkCache {
	private static final List<WirelessPipelineNetworkSavedData.Endpoint> ENDPOINTS = new ArrayList<>();

	public static void handleSync(WirelessPipelineNetworkPayload payload) {
		ENDPOINTS.clear();
		ENDPOINTS.addAll(payload.endpoints());
	}

	public static List<WirelessPipelineNetworkSavedData.Endpoint> endpoints() {
		return ENDPOINTS;
	}
}

package com.skplanet.iap.unity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Builds the command request that IapPlugin.sendCommandRequest reads: JSON with the method and its
 * parameters.
 */
public class CommandRequestUtil {
	public String makeCommandRequest(String appid, String pid, String method, int cancel_flag) {
		JsonArray products = new JsonArray();
		products.add(pid);
		JsonObject param = new JsonObject();
		param.addProperty("appid", appid);
		param.add("product_id", products);
		param.addProperty("cancel_flag", cancel_flag);

		JsonObject request = new JsonObject();
		request.addProperty("method", method);
		request.add("param", param);
		return request.toString();
	}
}

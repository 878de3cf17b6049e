/*
 * Contract for a callback that receives a parsed JSON response object.
 */
package com.yx129.handler;

import org.json.JSONObject;

public interface CallBackHandler {
	public void handler(JSONObject jsonObject);
}

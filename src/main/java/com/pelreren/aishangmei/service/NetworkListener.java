/*
 * Callbacks for one request: onDao and then onComplete, or onError.
 */
package com.pelreren.aishangmei.service;

import org.json.JSONObject;

public interface NetworkListener {

	void onDao(int id, JSONObject data);

	void onComplete(int id);

	void onError(int id, int code, String msg);
}

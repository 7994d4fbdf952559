/*
 * Parses the text of a makeRequest reply into a status code and a body. It skips to the first '{',
 * unwraps the outer object keyed by request id, and reads body and rc from the inner object.
 */
package com.galratix.android.api.opensocial.makerequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DmmMakeRequestResult {

	private CallbackResponse mCallbackResponse = new CallbackResponse();

	/**
	 * Any text before the first '{' is dropped before parsing. A reply without an object or
	 * without rc is a JSONException.
	 */
	DmmMakeRequestResult(String result) throws JSONException {
		// {"cc724e36f46e17dcf5e807a942529434":{"body":"ok","rc":200}}
		// ^^ {のインデックスを算出して以降の文字列でJSONオブジェクトを生成する。
		//    以降、一番外側のキーでJSONObjectを取得する必要がある。
		if (result.indexOf('{') < 0) {
			throw new JSONException("no JSON object in the reply");
		}
		JSONObject callbackJson = new JSONObject(result.substring(result.indexOf('{')));
		{
			Iterator<String> iterator = callbackJson.keys();
			// Only the first outer key is unwrapped. With an empty outer object the lookup is
			// skipped, and the missing rc then raises JSONException.
			if (iterator.hasNext()) {
				String requestId = iterator.next();
				callbackJson = callbackJson.getJSONObject(requestId);
			}
		}

		Map<String, Object> bodyMap = new HashMap<>();
		for (final Iterator<String> it = callbackJson.keys(); it.hasNext(); ) {
			final String key = it.next();
			if (callbackJson.has(key)) {
				bodyMap.put(key, callbackJson.get(key));
			}
		}
		// body keeps whatever JSON type it had and is null when absent.
		mCallbackResponse.mBody = bodyMap.get("body");
		if (!(bodyMap.get("rc") instanceof Integer)) {
			throw new JSONException("no rc in the reply");
		}
		mCallbackResponse.mCode = (Integer) bodyMap.get("rc");
	}

	public CallbackResponse getCallbackResponse() {
		return mCallbackResponse;
	}

	public static class CallbackResponse {
		private int mCode;
		private Object mBody;

		public int getCode () { return mCode; }
		public Object getBody () { return mBody; }
		/**
		 * Integer division by 100 picks the status class: 200 and 299 give 2 (success), 302 gives
		 * 3 and 199 gives 1.
		 */
		public boolean isSuccess () { return (mCode / 100) == 2; }
	}
}

/*
 * Wraps a helper's method, endpoint and JSON body in a DmmOAuthJsonObjectRequest and turns its
 * replies into DmmApiResponse objects for a Callback. The helper is stored as the request tag, and
 * both listeners read it back to get the response class passed to DmmApiResponseParser. An error
 * reply that carries a parseable body is delivered through onSuccess too, so callers check
 * isSuccess on the result.
 */
package com.galratix.android.api;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.galratix.android.net.volley.oauth.DmmOAuthJsonObjectRequest;

import org.json.JSONObject;

public class DmmApiRequest
{
	public interface Callback
	{
		void onSuccess(DmmApiResponse res);
		void onParserError(Throwable e);
		void onVolleyError(VolleyError e);
	}
	
	private DmmOAuthJsonObjectRequest mRequest = null;
	protected static final Callback EMPTY_CALLBACK = new Callback()
	{
		@Override
		public void onSuccess(DmmApiResponse res) {}
		
		@Override
		public void onParserError(Throwable e) {}
		
		@Override
		public void onVolleyError(VolleyError e) {}
	};
	
	public DmmApiRequest(final DmmApiRequestCreatedHelper helper, Callback callback)
	{
		// A null callback becomes the shared no-op instance, so the listeners never check for
		// null.
		if (callback == null)
		{
			//コールバックを生成して、処理を空にする
			callback = EMPTY_CALLBACK;
		}
		final Callback internalCallback = callback;

		final Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				// mRequest is assigned at the end of the constructor, before the request can be
				// queued, so it is set whenever a reply arrives.
				Object o = mRequest.getTag();
				DmmApiRequestCreatedHelper helper = (o instanceof DmmApiRequestCreatedHelper) ? (DmmApiRequestCreatedHelper)o : null;
				Class<? extends DmmApiResponse> responseClass = (helper != null) ? helper.getResponseClass() : null;

				// With no response class, no callback runs for this reply.
				if(responseClass != null)
				{
					try
					{
						DmmApiResponse dmmApiResponse = DmmApiResponseParser.parse(response, responseClass);
						internalCallback.onSuccess(dmmApiResponse);
					}
					
					catch(Exception e)
					{
						internalCallback.onParserError(e);
					}
				}	
			}
		};
		
		final Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// エラーレスポンスでもリクエストエラー系の時と、パースされる場合がある
				NetworkResponse response = error.networkResponse;
				// Without a reply body, for example on a timeout, there is nothing to parse and
				// the raw error is passed on.
				if (response == null || response.data == null) {
					internalCallback.onVolleyError(error);
					return;
				}

				Object o = mRequest.getTag();
				DmmApiRequestCreatedHelper helper = (o instanceof DmmApiRequestCreatedHelper) ? (DmmApiRequestCreatedHelper) o : null;
				Class<? extends DmmApiResponse> responseClass = (helper != null) ? helper.getResponseClass() : null;
				if(responseClass != null) {
					try {
						String jsonStr = new String(response.data, "utf-8");
						JSONObject jsonObject = new JSONObject(jsonStr);
						DmmApiResponse dmmApiResponse = DmmApiResponseParser.parse(jsonObject, responseClass);
						internalCallback.onSuccess(dmmApiResponse);
					} catch (Exception e) {
						// An unparseable error body reports the original network error, not the
						// parse exception.
						internalCallback.onVolleyError(error);
					}
				}
			}
		};
		
		mRequest = new DmmOAuthJsonObjectRequest(helper.getMethod(), helper.getEndpoint(), helper.getJson(), listener ,errorListener);
		mRequest.setTag(helper);
	}
	
	public DmmOAuthJsonObjectRequest getRequest()
	{
		return mRequest;
	}

	/**
	 * リトライ設定を行う
	 *
	 * @param policy リトライポリシー
	 * @return リクエストオブジェクト
	 */
	public DmmApiRequest setRetryPolicy(RetryPolicy policy) {
		mRequest.setRetryPolicy(policy);
		return this;
	}
}

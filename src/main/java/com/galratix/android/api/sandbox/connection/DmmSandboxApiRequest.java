/*
 * Sends a helper's call to the sandbox server as a plain Volley StringRequest whose form fields
 * come from getPostParameter, and parses the reply text into the helper's sandbox response class
 * through DmmSandboxApiResponse.parse. Like DmmApiRequest, it stores the helper as the request
 * tag, the listeners read it back, and an error reply with a parseable body is delivered through
 * onSuccess. Unlike it, an error reply is always reported: it falls back to onVolleyError when no
 * sandbox class is set or parsing fails.
 */
package com.galratix.android.api.sandbox.connection;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galratix.android.api.DmmApiRequestCreatedHelper;

import java.util.Map;

import org.json.JSONObject;

public class DmmSandboxApiRequest
{
	public interface Callback
	{
		void onSuccess(DmmSandboxApiResponse res);
		void onParserError(Throwable e);
		void onVolleyError(VolleyError e);
	}
	
	private StringRequest mRequest = null;
	protected static final Callback EMPTY_CALLBACK = new Callback()
	{
		@Override
		public void onSuccess(DmmSandboxApiResponse res) {}
		
		@Override
		public void onParserError(Throwable e) {}
		
		@Override
		public void onVolleyError(VolleyError e) {}
	};
	
	public DmmSandboxApiRequest(final DmmApiRequestCreatedHelper helper, Callback callback)
	{
		// A null callback becomes the shared no-op instance, so listener code never checks for
		// null.
		if (callback == null)
		{
			//コールバックを生成して、処理を空にする
			callback = EMPTY_CALLBACK;
		}
		final Callback internalCallback = callback;

		final Response.Listener<String> listener = new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				Object o = mRequest.getTag();
				DmmApiRequestCreatedHelper helper = (o instanceof DmmApiRequestCreatedHelper) ? (DmmApiRequestCreatedHelper)o : null;
				Class<? extends DmmSandboxApiResponse> responseClass = (helper != null) ? helper.getSandboxResponseClass() : null;

				// getSandboxResponseClass defaults to null, and in that case a successful reply
				// produces no callback.
				if(responseClass != null)
				{
					try
					{
						// The reply arrives as raw text and is parsed into JSON here, so malformed
						// text reaches onParserError.
						JSONObject jsonObject = new JSONObject(response);

						DmmSandboxApiResponse dmmApiResponse = DmmSandboxApiResponse.parse(jsonObject, responseClass);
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
				if (response == null || response.data == null) {
					internalCallback.onVolleyError(error);
					return;
				}

				Object o = mRequest.getTag();
				DmmApiRequestCreatedHelper helper = (o instanceof DmmApiRequestCreatedHelper) ? (DmmApiRequestCreatedHelper) o : null;
				Class<? extends DmmSandboxApiResponse> responseClass = (helper != null) ? helper.getSandboxResponseClass() : null;
				if(responseClass != null) {
					try {
						// Volley keeps the error body as bytes, and it is decoded as UTF-8
						// whatever charset the server declared.
						String jsonStr = new String(response.data, "utf-8");
						JSONObject jsonObject = new JSONObject(jsonStr);

						DmmSandboxApiResponse dmmApiResponse = DmmSandboxApiResponse.parse(jsonObject, helper.getSandboxResponseClass());
						internalCallback.onSuccess(dmmApiResponse);
					} catch (Exception e) {
						internalCallback.onVolleyError(error);
					}
				} else {
					internalCallback.onVolleyError(error);
				}
			}
		};

		// getParams is overridden so that Volley encodes the helper's post parameters as the
		// request body, which it sends only for methods that carry a body.
		mRequest = new StringRequest(helper.getMethod(), helper.getEndpoint(), listener , errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return helper.getPostParameter();
			}
		};
		mRequest.setTag(helper);
	}
	
	public StringRequest getRequest()
	{
		return mRequest;
	}

	/**
	 * リトライ設定を行う
	 *
	 * @param policy リトライポリシー
	 * @return リクエストオブジェクト
	 */
	public DmmSandboxApiRequest setRetryPolicy(RetryPolicy policy) {
		mRequest.setRetryPolicy(policy);
		return this;
	}
}

/*
 * Sends an OpenSocial makeRequest through a gadget URL. The constructor encodes the target URL,
 * caller parameters, OAuth token values and fixed options as query parameters, then wraps that URL
 * in a POST DmmOAuthStringRequest. A reply string is parsed into a DmmMakeRequestResult and passed
 * to onSuccess; a parse failure goes to onParseError and a network error goes to onError. With a
 * null callback, replies are ignored. The caller takes the request from getRequest and queues it.
 */
package com.galratix.android.api.opensocial.makerequest;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.galratix.android.net.volley.oauth.DmmOAuthStringRequest;

import java.util.Map;

import org.json.JSONException;

public class DmmMakeRequest {

	/**
	 * onSuccess also runs when the proxied call returned a non-2xx code, so check
	 * CallbackResponse.isSuccess.
	 */
	public interface Callback {
		void onSuccess(DmmMakeRequestResult res);
		void onParseError(Exception e);
		void onError(VolleyError e);
	}

	/**
	 * Names and fixed values of the query parameters added by createRequestURL; entries without a
	 * VALUE take a caller-supplied value.
	 */
	private interface Query {
		interface Url {
			String KEY = "url";
		}
		interface HttpMethod {
			String KEY = "httpMethod";
			String VALUE = "POST";
		}
		interface Headers {
			String KEY = "headers";
			String VALUE = "application/x-www-form-urlencoded";
		}
		interface PostData {
			String KEY = "postData";
		}
		interface Authz {
			String KEY = "authz";
			String VALUE = "signed";
		}
		interface ContentType {
			String KEY = "contentType";
			String VALUE = "JSON";
		}
		interface NumberOfEntry {
			String KEY = "numEntries";
			String VALUE = "3";
		}
		interface GettingSummary {
			String KEY = "getSummaries";
			String VALUE = "false";
		}
		interface SignOwner {
			String KEY = "signOwner";
			String VALUE = "true";
		}
		interface SignViewer {
			String KEY = "signViewer";
			String VALUE = "true";
		}
		interface Container {
			String KEY = "container";
			String VALUE = "dmm";
		}
		interface BypassSpecificationCache {
			String KEY = "bypassSpecCache";
			String VALUE = "";
		}
		interface GetFullHeader {
			String KEY = "getFullHeaders";
			String VALUE = "false";
		}
		interface OAuthRequestToken {
			String KEY = "OAUTH_REQUEST_TOKEN";
		}
		interface OAuthRequestTokenSecret {
			String KEY = "OAUTH_REQUEST_TOKEN_SECRET";
		}
		interface OAuthSignaturePublicKey {
			String KEY = "OAUTH_SIGNATURE_PUBLICKEY";
		}
	}

	/**
	 * Appended after the built URL without encoding, so the security token goes onto the URL
	 * exactly as passed.
	 */
	private static final String PARAMETER_SECURITY_TOKEN_PREFIX = "&st=";
	private static final char EQUAL = '=';
	private static final char AMPERSAND = '&';

	private DmmOAuthStringRequest mRequest;

	/**
	 * open socialのMake Requestに処理を投げる。
	 * => oAuthTokenKey/ oAuthTokenSecret / oAuthPublicKeyを追加してrequest処理を投げる。
	 *
	 * @param gadgetUrl 通信対象のgadgetのURL
	 * @param targetUrl リクエスト先URL
	 * @param params postDataとして送信されるパラメータ
	 * @param securityToken セキュリティトークン
	 * @param oAuthTokenKey OAuthリクエストトークン
	 * @param oAuthTokenSecret OAuthリクエストトークンシークレット
	 * @param oAuthPublicKey OAuth署名用公開鍵
	 * @param callback コールバック
	 */
	public DmmMakeRequest(String gadgetUrl,
						  String targetUrl,
						  Map<String, String> params,
						  String securityToken,
						  String oAuthTokenKey,
						  String oAuthTokenSecret,
						  String oAuthPublicKey,
						  final Callback callback) {
		final String url = createRequestURL(gadgetUrl,
				targetUrl,
				params,
				securityToken,
				oAuthTokenKey,
				oAuthTokenSecret,
				oAuthPublicKey);

		final Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				// If parsing throws, only onParseError runs.
				DmmMakeRequestResult makeRequestResult = null;
				try {
					makeRequestResult = new DmmMakeRequestResult(result);
				} catch (JSONException e) {
					if (callback != null) {
						callback.onParseError(e);
					}
					return;
				}
				if (callback != null) {
					callback.onSuccess(makeRequestResult);
				}
			}
		};

		final Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (callback != null) {
					callback.onError(error);
				}
			}
		};
		// Every call is a POST, and all the data built here travels in the URL query.
		mRequest = new DmmOAuthStringRequest(Request.Method.POST, url, listener, errorListener);
	}

	public Request getRequest() {
		return mRequest;
	}

	/**
	 * リトライ設定を行う
	 *
	 * @param policy リトライポリシー
	 * @return リクエストオブジェクト
	 */
	public DmmMakeRequest setRetryPolicy(RetryPolicy policy) {
		mRequest.setRetryPolicy(policy);
		return this;
	}

	/**
	 * URLを生成する。
	 *
	 * @return リクエストURL
	 */
	private String createRequestURL(String gadgetUrl,
									String targetUrl,
									Map<String, String> params,
									String securityToken,
									String oAuthTokenKey,
									String oAuthTokenSecret,
									String oAuthPublicKey) {
		// Any query already on gadgetUrl is kept, and the new parameters are appended after it.
		Uri.Builder builder = Uri.parse(gadgetUrl).buildUpon();

		builder.appendQueryParameter(Query.Url.KEY, targetUrl)
				.appendQueryParameter(Query.HttpMethod.KEY, Query.HttpMethod.VALUE)
				.appendQueryParameter(Query.Headers.KEY, Query.Headers.VALUE);
		// postData is built as key=value pairs joined by '&' in the map's iteration order, with
		// the pairs themselves left unencoded. For example, {a=1, b=2} gives "a=1&b=2", which
		// appendQueryParameter then encodes as a single value. A null or empty map gives an empty
		// postData.
		StringBuilder postParam = new StringBuilder("");
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				postParam.append(entry.getKey()).append(EQUAL).append(entry.getValue()).append(AMPERSAND);
			}
			// Removes the trailing '&' left by the loop; the length check skips this for an empty
			// map.
			if (postParam.length() > 0) {
				postParam.deleteCharAt(postParam.length() - 1);
			}
		}
		builder.appendQueryParameter(Query.PostData.KEY, postParam.toString())
				.appendQueryParameter(Query.Authz.KEY, Query.Authz.VALUE)
				.appendQueryParameter(Query.ContentType.KEY, Query.ContentType.VALUE)
				.appendQueryParameter(Query.NumberOfEntry.KEY, Query.NumberOfEntry.VALUE)
				.appendQueryParameter(Query.GettingSummary.KEY, Query.GettingSummary.VALUE)
				.appendQueryParameter(Query.SignOwner.KEY, Query.SignOwner.VALUE)
				.appendQueryParameter(Query.SignViewer.KEY, Query.SignViewer.VALUE)
				.appendQueryParameter(Query.Container.KEY, Query.Container.VALUE)
				.appendQueryParameter(Query.BypassSpecificationCache.KEY, Query.BypassSpecificationCache.VALUE)
				.appendQueryParameter(Query.GetFullHeader.KEY, Query.GetFullHeader.VALUE)
				.appendQueryParameter(Query.OAuthRequestToken.KEY, oAuthTokenKey)
				.appendQueryParameter(Query.OAuthRequestTokenSecret.KEY, oAuthTokenSecret);
		// The public key parameter is left out entirely when null, while the token and secret are
		// always appended.
		if (oAuthPublicKey != null) {
			builder.appendQueryParameter(Query.OAuthSignaturePublicKey.KEY, oAuthPublicKey);
		}

		// The URL always has a query here, since url= comes first, so joining with "&st=" is
		// valid; for example, token T gives a URL ending in &st=T.
		return builder.build().toString() + PARAMETER_SECURITY_TOKEN_PREFIX + securityToken;
	}
}

/*
 * Describes one API call: subclasses supply the HTTP method, command name, parameters and response
 * classes, and the endpoint is fixed at construction. DmmApiRequest sends getJson as its body,
 * while DmmSandboxApiRequest posts getPostParameter as form fields.
 */
package com.galratix.android.api;

import com.galratix.android.api.sandbox.connection.DmmSandboxApiResponse;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DmmApiRequestを作成する際に必用なリクエスト情報を名前アクセス可能とするためのHelperクラス
 */
public abstract class DmmApiRequestCreatedHelper
{
	protected String mEndpoint = null;
	
	public DmmApiRequestCreatedHelper(String endpoint)
	{
		mEndpoint = endpoint;
	}
	
	public abstract int getMethod();
	public abstract String getCommand();
	public abstract Map<String, String> getParameter();
	/**
	 * Defaults to null; only the sandbox request reads it, as its form fields.
	 */
	public Map<String, String> getPostParameter() {
		return null;
	}

	/**
	 * Builds the command and params object, e.g. command x with parameters {id=5} gives
	 * {"command":"x","params":{"id":"5"}}; returns null if a put fails.
	 */
	public JSONObject getJson()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("command", getCommand());

			JSONObject paramJson = new JSONObject();
			final Map<String, String> params = getParameter();
			for (Map.Entry<String, String> entry : params.entrySet())
			{
				paramJson.put(entry.getKey(), entry.getValue());
			}
			json.put("params", paramJson);

			return json;
		}

		catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}

	}
	
	public String getEndpoint()
	{
		return mEndpoint;
	}
	
	/**
	 * Apiリクエスト成功時に実行結果JSONを解析するためのクラスを返す。
	 * 解析に失敗した場合はDmmApiRequest.Callback.onParserErrorが呼び出される。
	 *
	 * @return Apiリクエスト成功時の実行結果JSONを解析するためのクラス
	 */
	public abstract Class< ? extends DmmApiResponse> getResponseClass();

	/**
	 * サンドボックスサーバ利用時にAPIリクエスト成功時に実行結果JSONを解析するためのクラス。
	 *
	 * @return Apiリクエスト成功時の実行結果JSONを解析するためのクラス
	 */
	public Class<? extends DmmSandboxApiResponse> getSandboxResponseClass() {
		return null;
	}
}

/*
 * Holds one parsed API reply: a result code, a result map, and an error number and message.
 * Success means the code equals "ok", ignoring case.
 */
package com.galratix.android.api;

import java.util.Map;

public class DmmApiResponse
{
	protected String mResultCode;
	protected Map<String, Object> mResultJson;
	protected int mErrorNo;
	protected String mErrorMessage;

	/**
	 * errorNo must not be null, since it is unboxed into the int field.
	 */
	protected DmmApiResponse(String resultCode, Map<String, Object> resultJson, Integer errorNo, String errorMessage)
	{
		mResultCode = resultCode;
		mResultJson = resultJson;
		mErrorNo = errorNo;
		mErrorMessage = errorMessage;
	}
	
	public boolean isSuccess()
	{
		return (mResultCode != null && mResultCode.equalsIgnoreCase("ok"));
	}
	
	public String getResultCode()
	{
		return mResultCode;
	}
	
	public Map<String, Object> getResultJson()
	{
		return mResultJson;
	}

	public String getErrorMessage()
	{
		return mErrorMessage;
	}

	public int getErrorNo()
	{
		return mErrorNo;
	}
}

/*
 * Receives Baidu push callbacks and forwards two of them to AmazonNotificationManager. A
 * successful bind passes channelId and userId, in that order, to doWhenRegisteredBaidu, which
 * turns them into a reason code and uploads them. onMessage parses the message itself as JSON,
 * requires a non-blank "message" field, and picks the doWhenGetMsg overload by whether
 * "messageType" is present. The remaining callbacks only log, or parse custom content without
 * passing anything on.
 */
package org.dalvaria.notifies;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.dalrolio.chatservice.util.LogUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduBroadcastReceiver extends PushMessageReceiver {
	public static final String TAG = "COK BaiduBroadcastReceiver";

	/** 调用PushManager.startWork后，sdk将对push
	 * 服务器发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。
	 *
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id
	 * @param userId
	 *            应用user id
	 * @param channelId
	 *            应用channel id
	 * @param requestId
	 *            向服务端发起的请求id */
	@Override
	public void onBind(Context context, int errorCode, String appid, String userId,
	        String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid=" + appid
		        + " userId=" + userId + " channelId=" + channelId + " requestId="
		        + requestId;
		Log.d(TAG, responseString);
		// A non-zero errorCode is only logged; no retry or other channel is started from here.
		if (0 == errorCode) {
			AmazonNotificationManager.doWhenRegisteredBaidu(channelId, userId);
		}
	}

	/** 接收透传消息的函数。
	 *
	 * @param context
	 *            上下文
	 * @param message
	 *            推送消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串 */
	@Override
	public void onMessage(Context context, String message, String customContentString) {
		String messageString = "透传消息 message=\"" + message + "\" customContentString="
		        + customContentString;
		Log.d(TAG, messageString);

		// Only the message body is parsed; customContentString is logged but not read.
		if (!TextUtils.isEmpty(message)) {
			JSONObject customJson;
			try {
				customJson = new JSONObject(message);
				// A missing, null or blank "message" drops the push silently.
				if (!customJson.isNull("message")
				        && StringUtils.isNotBlank(customJson.getString("message"))) {
					String myMessage = customJson.getString("message");
					int msgType = -1;
					// opt returns null only for an absent key, so this branch handles a numeric or
					// string messageType.
					if (customJson.has("messageType")
					        && customJson.opt("messageType") != null) {
						try {
							// getInt also converts a numeric string, so {"messageType":"3"} gives
							// 3 here.
							msgType = customJson.getInt("messageType");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Second attempt when getInt failed, leaving -1, or returned zero or less;
						// if parsing also fails the value stays -1 (for "abc", -1 is forwarded),
						// and "0" stays 0.
						if (msgType <= 0) {
							try {
								msgType = Integer.parseInt(customJson
								        .getString("messageType"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Tracked with the final number, including -1 when both parses failed.
						LogUtil.trackReceiveNotification("" + msgType);
						Log.d(TAG, "getPush messageType:" + msgType);
						// Empty when the JSON has no "pushType" key or its value cannot be read as
						// a string.
						String pushType = "";
						if (customJson.opt("pushType") != null) {
							try {
								pushType = customJson.getString("pushType");
							} catch (Exception e) {
								e.printStackTrace();
							}
							Log.d(TAG, "getPush has pushType");
						}
						Log.d(TAG, "getPush pushType:" + pushType);
						AmazonNotificationManager.doWhenGetMsg(context, myMessage,
						        msgType, pushType);
					} else {
						// No messageType key: the overload without type and push-type extras is
						// used.
						AmazonNotificationManager.doWhenGetMsg(context, myMessage);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** 接收通知点击的函数。
	 *
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串 */
	@Override
	public void onNotificationClicked(Context context, String title,
	        String description, String customContentString) {
		String notifyString = "通知点击 title=\"" + title + "\" description=\""
		        + description + "\" customContent=" + customContentString;
		Log.d(TAG, notifyString);

		// 自定义内容获取方式，mykey对应通知推送时自定义内容中设置的键
		if (!TextUtils.isEmpty(customContentString)) {
			JSONObject customJson = null;
			try {
				// Malformed custom content is caught as JSONException and printed; nothing is
				// forwarded from a click.
				customJson = new JSONObject(customContentString);
				String myvalue = null;
				if (!customJson.isNull("mykey")) {
					myvalue = customJson.getString("mykey");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** 接收通知到达的函数。
	 *
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串 */
	@Override
	public void onNotificationArrived(Context context, String title,
	        String description, String customContentString) {
		String notifyString = "onNotificationArrived  title=\"" + title
		        + "\" description=\"" + description + "\" customContent="
		        + customContentString;
		Log.d(TAG, notifyString);

		// 自定义内容获取方式，mykey对应通知推送时自定义内容中设置的键
		if (!TextUtils.isEmpty(customContentString)) {
			JSONObject customJson = null;
			try {
				// Arrival handling mirrors the click callback: parse and read "mykey" only, with
				// nothing forwarded.
				customJson = new JSONObject(customContentString);
				String myvalue = null;
				if (!customJson.isNull("mykey")) {
					myvalue = customJson.getString("mykey");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/** setTags() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id */
	@Override
	public void onSetTags(Context context, int errorCode, List<String> sucessTags,
	        List<String> failTags, String requestId) {
		// Tag callbacks only log their results; errors are not acted on.
		String responseString = "onSetTags errorCode=" + errorCode + " sucessTags="
		        + sucessTags + " failTags=" + failTags + " requestId=" + requestId;
		Log.d(TAG, responseString);
	}

	/** delTags() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id */
	@Override
	public void onDelTags(Context context, int errorCode, List<String> sucessTags,
	        List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode + " sucessTags="
		        + sucessTags + " failTags=" + failTags + " requestId=" + requestId;
		Log.d(TAG, responseString);
	}

	/** listTags() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
	        String requestId) {
		// Unlike the other tag callbacks, requestId is left out of this log line.
		String responseString = "onListTags errorCode=" + errorCode + " tags=" + tags;
		Log.d(TAG, responseString);
	}

	/** PushManager.stopWork() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示从云推送解绑定成功
	 * @param requestId
	 *            分配给对云推送的请求的id */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode + " requestId = "
		        + requestId;
		Log.d(TAG, responseString);
		// Only a zero errorCode logs the extra success line; any other value is logged by the line
		// above alone.
		if (errorCode == 0) {
			Log.d(TAG, "解绑成功");
		}
	}

}

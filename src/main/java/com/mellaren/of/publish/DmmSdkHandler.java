/*
 * Handles the results of the DMM login/registration and profile activities and drives the SDK
 * calls that follow a success. onActivityResult builds a readable report of the result. On success
 * it asks DmmOlgId to publish an internal session; that callback fetches the OLG ID, and its
 * success callback posts a login notification to the native game layer. A failure along this chain
 * is shown as a toast on the activity from GameContext. The two callbacks are static fields shared
 * by all calls.
 */
package com.mellaren.of.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.galratix.android.sdk.olgid.DmmGetOlgIdCallback;
import com.galratix.android.sdk.olgid.DmmGetOlgIdProgress;
import com.galratix.android.sdk.olgid.DmmOlgId;
import com.galratix.android.sdk.olgid.DmmOlgIdAccessTokenCallback;
import com.galratix.android.sdk.olgid.DmmOlgIdResult;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.cocos2dx.ext.Native;
import org.dalvaria.util.GameContext;

/**
 * DMM SDKのコールバック関連のコードを まとめたクラスです。
 */
public class DmmSdkHandler {

	/**
	 * プロフィール登録、ログイン/会員登録アクティビティが終了した時に呼ばれます。
	 * 
	 * @param requestCode
	 *            リクエストコード
	 * @param resultCode
	 *            リザルトコード
	 * @param data
	 *            IntentのBundleに、エラーの内容を表すメッセージが格納されています。
	 * @param activity
	 *            親Activity
	 */
	public static void onActivityResult(int requestCode, int resultCode,
			Intent data, Activity activity) {

		// 結果のメッセージ文字列
		Map<String, String> resultMessages = new LinkedHashMap<String, String>();
		// A LinkedHashMap keeps report lines in insertion order. This empty-valued key becomes the
		// first line, and the keys below carry their own " : " separator because the loop at the
		// end adds none.
		resultMessages.put("onActivityResult", "");

		// 要求コード
		String requestCodeString = "不明なリクエストコード";

		// Only the two request codes in the switch set this flag. With any other code the method
		// neither calls the SDK nor shows a notice.
		boolean isLoginRequest = false;

		switch (requestCode) {
		case 975914:
			requestCodeString = "ログイン/会員登録";
			isLoginRequest = true;
			break;

		case 374016:
			requestCodeString = "プロフィール登録";
			isLoginRequest = true;
			break;
		}

		resultMessages.put("Request type : ", requestCodeString);

		// 処理結果
		switch (resultCode) {
		// キャンセル
		case Activity.RESULT_CANCELED:
			resultMessages.put("Result : ", "キャンセル");
			break;

		// 処理成功
		case Activity.RESULT_OK:
			resultMessages.put("Result : ", "処理成功");
			break;

        // ネットワーク通信エラー
        case 570534:

            // Each case writes the "Result : " key once, so the report has a single result line.
            // The extras keys below are checked independently, so several error details can be
            // listed together.
            resultMessages.put("Result : ", "失敗");

            if (data != null && data.getExtras() != null) {
                Bundle extras = data.getExtras();

                // HttpStatusError用
                if (extras.containsKey("http_status")) {

                    int httpStatusErrorCode = extras
                            .getInt("http_status");
                    resultMessages.put("HTTPステータスエラー ステータスコード : ",
                            Integer.toString(httpStatusErrorCode));
                }

                // 特定のHttpStatusError用
                if (extras.containsKey("already_register")) {
                    resultMessages.put("プロフィール登録済みエラー", "");
                }

                // NetworkError用
                if (extras.containsKey("network")) {
                    // The extra is cast to Throwable, and its stack trace is rendered into a
                    // string through the StringWriter so it can appear in the notice.
                    Throwable t = (Throwable) extras
                            .getSerializable("network");
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    t.printStackTrace(pw);
                    resultMessages.put("Network Error Throwable description : ",
                            sw.toString());
                }

                // UserCheckError用
                if (extras.containsKey("user_check")) {
                    int code = extras
                            .getInt("user_check");
                    resultMessages.put("UserCheck エラー : ", Integer.toString(code));
                }

                // FatalParsingError用
                if (extras.containsKey("fatal_error")) {
                    Throwable t = (Throwable) extras
                            .getSerializable("fatal_error");
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    t.printStackTrace(pw);
                    resultMessages.put("Fatal Parsing Error Throwable description : ",
                            sw.toString());
                }

                // Unknown用
                if (extras.containsKey("unknown")) {
                    resultMessages.put("unknown error : ", "");
                }
            }
            break;

			// FormError
			//失敗
			case 238499:
                resultMessages.put("Result : ", "失敗");

                // 追加情報取得
                if(data != null && data.getExtras() != null) {
                    Bundle extras = data.getExtras();

					// エラーコード
					if(extras.containsKey("error_code")) {
						String errorCode = extras.getString("error_code");
						resultMessages.put("Error Code : ", errorCode);
					}

					// エラーメッセージ
					if(extras.containsKey("error_message")) {
						String errorMessage = extras.getString("error_message");
						resultMessages.put("Error description : ", errorMessage);
					}

					// FailingURL
					if(extras.containsKey("failing_url")) {
						String failingUrl = extras.getString("failing_url");
						resultMessages.put("Failing URL : ", failingUrl);
					}
				}


            break;

		// 不明なリザルトコードでは何も通知しない
		default:
			// An unrecognized result code clears the flag even for a recognized request, so
			// nothing is reported.
			isLoginRequest = false;
			break;
		}

		// For example, a cancelled login yields "onActivityResult", then "Request type :
		// ログイン/会員登録", then "Result : キャンセル", one per line.
		StringBuilder b = new StringBuilder();
		for (String key : resultMessages.keySet()) {
			String val = resultMessages.get(key);
			b.append(key);
			b.append(val);
			b.append('\n');
		}

		// Inside the isLoginRequest branch this reduces to resultCode being RESULT_OK, because
		// only the two listed request codes set that flag.
		boolean isSuccess = (975914 == requestCode && 
				Activity.RESULT_OK == resultCode)
				|| (374016 == requestCode &&
				Activity.RESULT_OK == resultCode);

		if (isLoginRequest) {
			if (isSuccess) {
				// Success starts the asynchronous chain. Once the session is published, the
				// access-token callback below requests the OLG ID.
				DmmOlgId.getInstance().publishInternalSession(
						mAccessTokenCallback);
			} else {
				// Cancellation and both failure result codes end here, and the accumulated report
				// is shown as a long toast.
				showDmmNotice(b);
			}
		}
	}


	/**
	 * This is the callback for publishInternalSession. It refers to mGetOlgIdCallback only inside
	 * its methods, so that later-declared field is already initialized when onSuccess runs.
	 */
	private static DmmOlgIdAccessTokenCallback mAccessTokenCallback =
		new DmmOlgIdAccessTokenCallback() {
			@Override
			public void onSuccess(DmmOlgId dmmOlgId, Kind kind) {
				// The switch has only a default case, so every kind leads to the same OLG ID
				// request.
				switch (kind) {
				default:
					// OLGIDの取得
					DmmOlgId.getInstance().getOlgId(mGetOlgIdCallback, "https://sbx-browsergame.galratix.com/stb/receive.php");
					break;
			}
		}

			@Override
			public void onApiFailure(DmmOlgId dmmOlgId, Kind kind,
					String errorId, String errorMessage) {
				// Unlike in onActivityResult, these keys have no separator, so the loop adds " : "
				// between key and value.
				Map<String, String> resultMessages = new LinkedHashMap<String, String>();
				resultMessages.put("Access Token Method Error method kind", kind
						.name());
				resultMessages.put("Error ID", errorId);
				resultMessages.put("Error Message", errorMessage);

				StringBuilder b = new StringBuilder();
				for (String key : resultMessages.keySet()) {
					String val = resultMessages.get(key);
					b.append(key);
					b.append(" : ");
					b.append(val);
					b.append('\n');
				}
				showDmmNotice(b);
			}

			@Override
			public void onFailure(DmmOlgId dmmOlgId, Kind kind,
					DmmOlgIdAccessTokenCallback.ErrorKind errorKind) {

				// The message starts as the generic text and is replaced only for the three error
				// kinds handled below. The toast text joins the method kind name, this message and
				// the error kind name.
				String errorMessage = "：不明なエラー：";
				switch (errorKind) {
				case ACCESS_TOKEN_EXPIRED:
					errorMessage = "：アクセストークンの期限が切れています：";
					break;
				case NO_NEED_UPDATE:
					errorMessage = "：アクセストークンの更新は必要ありません：";
					break;
				case REQUIRE_LOGIN:
					errorMessage = "：ログインしていません：";
					break;
				default:
					break;
				}
				
				String errorString = kind.name() + errorMessage
						+ errorKind.name();
				// This shows a short toast directly, whereas showDmmNotice shows a long one.
				Toast.makeText(GameContext.getActivityInstance(), errorString,
						Toast.LENGTH_SHORT).show();
			}
		};

	/**
	 * This is the callback for the OLG ID request made by the access-token callback. Success hands
	 * the user to the native layer, failure shows a notice, and cancel does nothing.
	 */
	private static DmmGetOlgIdCallback mGetOlgIdCallback =
		new DmmGetOlgIdCallback() {
			@Override
			public void onSuccess(DmmOlgId dmmOlgId, DmmOlgIdResult result) {
				Map<String, String> resultMessages = new LinkedHashMap<String, String>();
				resultMessages.put("getOlgId success", "");
				resultMessages.put("OLGID", result.getOlgId());
				resultMessages.put("Callback status code", Integer
						.toString(result.getCallbackStatusCode()));
				resultMessages.put("Callback response body", result
						.getCallbackResponseBody());

				StringBuilder b = new StringBuilder();
				for (String key : resultMessages.keySet()) {
					// String.valueOf makes a null value from the result print as "null".
					String val = String.valueOf(resultMessages.get(key));
					b.append(key);
					b.append(" : ");
					b.append(val);
					b.append('\n');
				}
				// The OLG ID is prefixed with "dmm:", so an OLG ID of 123 gives the userId
				// dmm:123.
				String userId="dmm:"+result.getOlgId();
				Log.d("COK","dmm autobot rollout = "+userId);
				// This sends a JSON string to the native side. userId and userName both get the
				// prefixed ID, platform is "dmm", and the token fields are fixed strings.
				Native.postNotification("onResponsed3rdPlatform", String.format("{\"userId\":\"%s\",\"userName\":\"%s\""
					+",\"accessToken\":\"dmmAccessToken\",\"refreshToken\":\"dmmRefreshToken\",\"is_connect\":\"true\",\"msgId\":\"login_sucess_other\",\"platform\":\"%s\"}"
					, userId,userId,"dmm"));

			}

			@Override
			public void onFailure(DmmOlgId dmmOlgId,
					DmmGetOlgIdProgress progress, DmmOlgIdResult result) {
				Map<String, String> resultMessages = new LinkedHashMap<String, String>();
				resultMessages.put("getOlgId error occurred current progress",
						progress.name());
				resultMessages
				.put("Error Kind", result.getErrorKind().name());

				// Extra detail depends on the error kind. Kinds not listed here add nothing beyond
				// the progress and error kind lines.
				switch (result.getErrorKind()) {
				case Unknown:
				case NetworkError: {
					// An Unknown result of an unexpected reply type has no cause.
					Throwable t = result.getCause();
					// With no cause there is no stack trace to render, so the report keeps only
					// the progress and error kind.
					if (t == null) {
						break;
					}
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					t.printStackTrace(pw);
					// The PrintWriter is flushed so that the whole trace is in the StringWriter
					// before it is read.
					pw.flush();
					resultMessages.put("Throwable description", sw.toString());
					// Besides going into the notice, the trace is also printed to the standard
					// error stream.
					t.printStackTrace();
				}
				break;

				case HttpStatusError: {
					int errorCode = result.getErrorCode();
					resultMessages.put("Http Status Code", Integer
							.toString(errorCode));
					Throwable t = result.getCause();
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					t.printStackTrace(pw);
					pw.flush();
					resultMessages.put("Throwable description", sw.toString());
					t.printStackTrace();
				}
				break;

				case OlgIdValidityError: {
					int statusCode = result.getCallbackStatusCode();
					String body = result.getCallbackResponseBody();
					resultMessages.put("Callback Http Status Code", Integer
							.toString(statusCode));
					resultMessages.put("Callback Response Body", body);
				}
				break;

				case CheckUserError: {
					int errorCode = result.getErrorCode();
					resultMessages.put("Check user error Code", Integer
							.toString(errorCode));
				}
				break;
			}

				StringBuilder b = new StringBuilder();
				for (String key : resultMessages.keySet()) {
					String val = String.valueOf(resultMessages.get(key));
					b.append(key);
					b.append(" : ");
					b.append(val);
					b.append('\n');
				}
				showDmmNotice(b);
			}

			// Cancellation is silent, with no notice and no notification.
			@Override
			public void onCancel(DmmOlgId dmmOlgId) {
			}
		};

	/**
	 * Shows the message as a long toast on the activity that GameContext returns. Every failure
	 * report in this class goes through here except the access-token onFailure.
	 */
	private static void showDmmNotice(CharSequence message) {
		Toast.makeText(GameContext.getActivityInstance(), message, Toast.LENGTH_LONG).show();
	}
}

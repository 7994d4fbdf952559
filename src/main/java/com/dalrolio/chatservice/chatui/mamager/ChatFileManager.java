/*
 * Keeps voice messages as files in the app's private chat_voice directory. New recordings get
 * fresh timestamped paths, and downloads are saved under the caller's local id and kept only if
 * their MD5 matches. Uploads post the raw file bytes, with the local id and MD5 as query
 * parameters. Both transfers report through listener callbacks that carry localUuid, so callers
 * can match results to their messages. The only state is one eagerly created shared instance, and
 * the directory helper recreates the directory whenever it is looked up.
 */
package com.dalrolio.chatservice.chatui.mamager;

import android.content.Context;
import android.os.AsyncTask;

import com.dalrolio.chatservice.chatui.file.FileMD5;
import com.dalrolio.chatservice.chatui.http.DownloadManager;
import com.dalrolio.chatservice.chatui.http.HttpManager;
import com.dalrolio.chatservice.chatui.log.SDKLog;

import java.io.File;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The chat's voice files: recorded into and downloaded to the app's files (chat_voice/), uploaded
 * to and fetched from the voice host, each checked against its MD5.
 */
public class ChatFileManager {
    private static final String TAG = "ChatFileManager";
    private static final String UPLOAD_URL = "https://voice.example/voice/upload";
    private static final ChatFileManager instance = new ChatFileManager();

    /**
     * Both callbacks pass the localUuid given to downloadVoice as fileName.
     */
    public interface FileDownloadListener {
        void onDownloadComplete(String filePath, String fileName);

        void onDownloadError(String message, String fileName);
    }

    public interface FileUploadListener {
        /**
         * extra is always the localUuid given to uploadVoice, on success and on failure.
         */
        void onUploadComplete(String fileUrl, String extra);

        void onUploadError(String message, String extra);
    }

    public static ChatFileManager getInstance() {
        return instance;
    }

    private static File getVoiceDir(Context context) {
        File dir = new File(context.getFilesDir(), "chat_voice");
        // Runs on every lookup so the directory exists before a file is written; mkdirs just
        // returns false when it already exists.
        dir.mkdirs();
        return dir;
    }

    /** A new file for the next recording. */
    public static String getVoiceOutPath(Context context) {
        // Names look like record_<millis>.aac, so two calls in the same millisecond yield the same
        // path.
        return new File(getVoiceDir(context), "record_" + System.currentTimeMillis() + ".aac").getPath();
    }

    /** Downloads on the calling thread to chat_voice/localUuid; the file counts only when its MD5 is md5. */
    public void downloadVoice(String url, final String md5, final String localUuid, final FileDownloadListener listener) {
        // Uses the UI manager's context rather than a passed one; the file has no extension, only
        // the local id.
        final File file = new File(getVoiceDir(UIManager.getContext()), localUuid);
        DownloadManager.getInstance().download(url, file.getParent(), localUuid, new DownloadManager.Listener() {
            @Override
            public void onDownloadComplete() {
                if (FileMD5.checkMD5(md5, file)) {
                    listener.onDownloadComplete(file.getPath(), localUuid);
                } else {
                    // A file that fails the check is removed so it does not stay under that name.
                    file.delete();
                    listener.onDownloadError("MD5 mismatch", localUuid);
                }
            }

            @Override
            public void onDownloadError() {
                listener.onDownloadError("download failed", localUuid);
            }
        });
    }

    /** Uploads the recording in the background under the name localUuid; the listener gets its URL on the voice host. */
    public void uploadVoice(final String path, final String md5, final String localUuid, final FileUploadListener listener) {
        // Listener callbacks run on this background thread, not the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // addQueryParameter percent-encodes the name and MD5 values.
                HttpUrl url = HttpUrl.parse(UPLOAD_URL).newBuilder()
                        .addQueryParameter("name", localUuid).addQueryParameter("md5", md5).build();
                // The body is read from the file at path when the request is sent, so the
                // recording must still exist then.
                Request request = new Request.Builder().url(url)
                        .post(RequestBody.create(MediaType.parse("application/octet-stream"), new File(path))).build();
                // The HTTP status is not checked; only the JSON code decides success.
                try (Response response = HttpManager.getInstance().getUploadHttpClient().newCall(request).execute()) {
                    JSONObject answer = new JSONObject(response.body().string());
                    // Any code other than 1 turns the server's message into an exception, which
                    // the catch reports as an upload error.
                    if (answer.optInt("code") != 1) {
                        throw new IllegalStateException(answer.optString("message"));
                    }
                    // getString throws if url is missing, which also ends in onUploadError.
                    listener.onUploadComplete(answer.getString("url"), localUuid);
                } catch (Exception e) {
                    SDKLog.e(TAG, "uploadVoice err:", e);
                    // String.valueOf turns a null exception message into "null" rather than
                    // passing null.
                    listener.onUploadError(String.valueOf(e.getMessage()), localUuid);
                }
            }
        });
    }
}

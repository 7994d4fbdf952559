package com.dalrolio.chatservice.chatui.mamager;

import com.dalrolio.chatservice.chatui.file.FileMD5;
import com.dalrolio.chatservice.chatui.http.DownloadManager;

import com.dalrolio.chatservice.chatui.log.SDKLog;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The chat's files at the file server: voice messages uploaded (the server answers {"url"}) and
 * downloaded into the app's voice directory.
 */
public class ChatFileManager {
    private static final String TAG = "ChatFileManager";
    private static final String UPLOAD_URL = "https://chat-file.example/voice/upload";

    public interface FileUploadListener {
        void onUploadComplete(String fileUrl, String extra);

        void onUploadError(String message, String extra);
    }

    public interface FileDownloadListener {
        void onDownloadComplete(String filePath, String fileName);

        void onDownloadError(String message, String fileName);
    }

    private static final ChatFileManager instance = new ChatFileManager();

    public static ChatFileManager getInstance() {
        return instance;
    }

    /** Downloads the voice file as fileName (on the calling thread); a file failing its MD5 is an error. */
    public void downloadVoice(String url, final String md5, final String fileName, final FileDownloadListener listener) {
        final File dir = new File(UIManager.getContext().getFilesDir(), "chatservice/voice");
        dir.mkdirs();
        DownloadManager.getInstance().download(url, dir.getAbsolutePath(), fileName, new DownloadManager.Listener() {
            @Override
            public void onDownloadComplete() {
                File file = new File(dir, fileName);
                if (FileMD5.checkMD5(md5, file)) {
                    listener.onDownloadComplete(file.getAbsolutePath(), fileName);
                } else {
                    listener.onDownloadError("md5 mismatch", fileName);
                }
            }

            @Override
            public void onDownloadError() {
                listener.onDownloadError("download failed", fileName);
            }
        });
    }

    /** Uploads the voice file in the background (named by localUuid, with its MD5); the listener hears the file's address. */
    public void uploadVoice(String path, String md5, final String localUuid, final FileUploadListener listener) {
        Request request = new Request.Builder().url(UPLOAD_URL + "?name=" + localUuid + "&md5=" + md5)
                .post(RequestBody.create(MediaType.parse("audio/mpeg"), new File(path))).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SDKLog.e(TAG, "uploadVoice", e);
                listener.onUploadError(e.getMessage(), localUuid);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    listener.onUploadComplete(new JSONObject(response.body().string()).getString("url"), localUuid);
                } catch (Exception e) {
                    listener.onUploadError("upload refused: " + response.code(), localUuid);
                }
            }
        });
    }
}

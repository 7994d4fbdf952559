/*
 * Shares content to Weibo and matches Weibo's responses to the shares that caused them. init
 * creates and registers the share API, initialises WeiBoSdk and hands the activity's launch intent
 * to handleWeiboResponse, so the activity must implement IWeiboHandler.Response. A share first
 * wakes a session through WeiBoSdk. On success, the request is built and sent on
 * ShareManager.sExecutor, with the content stored in mShareMap under the request's transaction id.
 * onResponse later removes that entry and reports 1, 3 or 2; isMultiReq decides between a
 * multi-part request and a single-object request.
 */
package com.mellaren.of.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.mellaren.of.weibo.WBUtil;
import com.mellaren.of.weibo.WeiBoSdk;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.dalvaria.IF.R;

public class WeiBoShare extends BaseShare {

    private static final String TAG = "WeiBoShare";
    private IWeiboShareAPI mApi; //微博分享用的api
    private String mApiKey;
    /**
     * Shares awaiting a Weibo response, keyed by transaction id; an entry is filled just before
     * sending and emptied by onResponse or a refused sendRequest.
     */
    private HashMap<String, ShareContent> mShareMap;

    protected WeiBoShare() {
        // Only a default: setApiKey must be called before init for another key to take effect,
        // because init passes mApiKey to createWeiboAPI.
        mApiKey = "YOUR_WEIBO_APP_KEY";
        mShareMap = new HashMap<>();
    }


    @Override
    public void init(Activity activity) {
        super.init(activity);

        // 初始化微博分享api
        mApi = WeiboShareSDK.createWeiboAPI(activity, mApiKey);
        mApi.registerApp();

        // 初始化微博
        WeiBoSdk.init(activity);

        // 微博分享需要activity对回调进行捕获，所以监听回调消息
        handleWeiboResponse(activity.getIntent(), (IWeiboHandler.Response) activity);

    }

    @Override
    public void destroy() {
        super.destroy();
        mShareMap.clear();
        // Once the API is cleared, isSupport returns false and later shares are reported as
        // unsupported.
        mApi = null;
    }

    public void setApiKey(String mApiKey) {
        this.mApiKey = mApiKey;
    }

    public IWeiboShareAPI getApi() {
        return mApi;
    }

    @Override
    protected void shareInner(ShareContent content) {
        if (isSupport()) {
            wakupSessionForShare(content);
        } else {
            handlerNotSupport(content);
        }
    }

    @Override
    protected void handlerNotSupport(ShareContent content) {
        Log.d(TAG, "Not support WeiBo share!!!!");
        showUnSupportDialog("4100036");
        notifyShareResult(content, 2);
    }

    /**
     * Passes the intent to the SDK, which dispatches any share result it carries to the given
     * handler; the return value is the SDK's answer on whether it handled the intent.
     */
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
        Log.d(TAG, "handleWeiboResponse");
        return getApi().handleWeiboResponse(intent, response);
    }

    /**
     * 喚醒微博并邀请用戶進行分享
     */
    private void wakupSessionForShare(final ShareContent content) {
        // Sending waits for the session: onComplete builds and sends the request, while onError
        // reports result 2 without sending anything.
        WeiBoSdk.wakupSession(new WeiBoSdk.WeiBoCallback() {
            @Override
            public void onComplete() {
                Log.d(TAG, "onComplete");
                // shareMessageInner blocks on Glide image loads, so it runs on the shared executor
                // instead of inside the callback.
                ShareManager.sExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        shareMessageInner(content);
                    }
                });
            }

            @Override
            public void onError() {
                Log.d(TAG, "onError");
                notifyShareResult(content, 2);
            }
        });
    }

    /**
     * 構造分享请求對象，并进行分享
     */
    private void shareMessageInner(ShareContent content) {
        // Any failure here, including a null request from wrapRequest or a refused sendRequest, is
        // reported as result 2.
        try {
            if (!checkShareContent(content)) {
                throw new IllegalArgumentException("Share content is null!!!");
            }

            if (getApi() == null) {
                throw new IllegalArgumentException("IWeiboShareAPI is null!!!");
            }

            // 構造分享的實際請求對象，並且放入一个map对象中進行保存，用于后续对回调进行捕获
            BaseRequest req = wrapRequest(content);
            if (req == null) {
                throw new IllegalArgumentException("Wrap share request error!!!");
            }

            Log.d(TAG, "transaction:" + req.transaction);
            // The entry is stored before sending so onResponse can match it, and removed again
            // below if the SDK refuses the request.
            mShareMap.put(req.transaction, content);

            // 發送分享请求
            if (!getApi().sendRequest(mActivity, req)) {
                mShareMap.remove(req.transaction);
                throw new Exception("WeiBo sendRequest failed");
            }
        } catch (Exception e) {
            Log.d(TAG, "onComplete", e);
            notifyShareResult(content, 2);
        }
    }

    /**
     * 構造真正的分享请求类
     *
     * @param content
     *            微博分享内容
     * @return BaseRequest
     */
    private BaseRequest wrapRequest(ShareContent content) {
        // Any exception while building the request, such as a failed image load, yields null,
        // which shareMessageInner turns into result 2.
        try {
            if (isMultiReq(content)) {
                return wrapMultiRequest(content);
            } else {
                return wrapSingleRequest(content);
            }
        } catch (Exception e) {
            Log.e(TAG, "onShareResult", e);
        }

        return null;
    }
    private TextObject getTextObj(ShareContent content){
        // The title wins over the content; returns null when neither is present.
        if (content.hasTitle() || content.hasContent()) {
            TextObject textObject = new TextObject();
            if (content.hasTitle()) {
                textObject.text = content.getTitle();
            } else {
                textObject.text = content.getContent();
            }
            return textObject;
        }
        return null;
    }

    private ImageObject getImageObj(ShareContent content) throws Exception{
        if (content.hasImage()) {
            ImageObject imageObject = new ImageObject();
            // Loads the image scaled to fit 1000x1000; get() blocks until the bitmap is ready or
            // throws.
            FutureTarget<Bitmap> future = Glide.with(mActivity)
                    .asBitmap()
                    .apply(new RequestOptions().fitCenter())
                    .load(content.getImage())
                    .into(1000, 1000);
            Bitmap bitmap = future.get();
            imageObject.setImageObject(bitmap);
            Glide.with(mActivity).clear(future);
            return imageObject;
        }

        return null;
    }

    private BaseMediaObject getWebpageObj(ShareContent content) throws Exception{
        if (content.hasUrl()) {
            BaseMediaObject mediaObject = new WebpageObject();
            // Each webpage object gets a fresh GUID as its identifier.
            mediaObject.identify = Utility.generateGUID();
            // A missing title or description is replaced by a fixed fallback text.
            mediaObject.title = content.hasTitle() ? content.getTitle() : "Clash of Kings" ;
            mediaObject.description = content.hasContent() ? content.getContent() : "Clash of Kings" ;

            Bitmap bitmap = null;

            // The thumbnail comes from the shared image scaled into 480x320, or from the bundled
            // app icon when no image is given.
            if (content.hasImage()) {
                FutureTarget<Bitmap> future = Glide.with(mActivity)
                        .asBitmap()
                        .apply(new RequestOptions().fitCenter())
                        .load(content.getImage())
                        .into(480, 320);
                bitmap = future.get();
            } else {
                bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.cok_icon);
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The bitmap is stored as JPEG bytes at quality 80 in thumbData.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            mediaObject.thumbData = baos.toByteArray();

            mediaObject.actionUrl = content.getUrl();
            return mediaObject;
        }

        return null;
    }


    /**
     * Only used when isMultiReq is false, so at most one of text, image or link is present. The
     * checks run in order and later ones overwrite, giving link over image over text; with none of
     * them, mediaObject stays null.
     */
    private BaseRequest wrapSingleRequest(ShareContent content) throws Exception{
        // 分享對象
        WeiboMessage message = new WeiboMessage();

        // 設置文本
        if (content.hasTitle() || content.hasContent()) {
            message.mediaObject = getTextObj(content);
        }

        // 設置圖片
        if (content.hasImage()) {
            message.mediaObject = getImageObj(content);
        }

        //設置鏈接
        if (content.hasUrl()) {
            message.mediaObject = getWebpageObj(content);
        }

        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.transaction = ShareManager.buildTransactionId(content.getType());
        request.message = message;
        return request;
    }

    /**
     * Each getter returns null for a missing part; for example, title plus URL fills textObject
     * and mediaObject and leaves imageObject null.
     */
    private BaseRequest wrapMultiRequest(ShareContent content) throws Exception {
        // 分享對象
        WeiboMultiMessage message = new WeiboMultiMessage();

        // 構造文本
        message.textObject = getTextObj(content);

        //構造圖片
        message.imageObject = getImageObj(content);

        //设置有回调的连接
        message.mediaObject = getWebpageObj(content);

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = ShareManager.buildTransactionId(content.getType());
        request.multiMessage = message;
        return request;

    }

    public void onResponse(BaseResponse resp) {
        Log.d(TAG, "onResponse");

        // 當微博分享使用原来app的回调途中，需要充微博回调对象中获取信息
        if(!isEnable()){
            WBUtil.onResponse(resp);
            return;
        }

        try {
            if (resp == null) {
                throw new IllegalArgumentException("Share resp is null!!!");
            }

            Log.d(TAG, "onResponse errCode:" + resp.errCode + " type: " + resp.getType() + " transaction:" + resp.transaction);
            // The entry is removed before the code is checked, so a repeated response for the same
            // transaction is only logged.
            ShareContent content = mShareMap.remove(resp.transaction);
            if (content == null) {
                throw new IllegalArgumentException("Not match share for callback");
            }


            // Only these three codes produce a notification: OK gives 1, cancel gives 3 and fail
            // gives 2.
            switch (resp.errCode) {
                case WBConstants.ErrorCode.ERR_OK:
                    notifyShareResult(content, 1);
                    break;

                case WBConstants.ErrorCode.ERR_CANCEL:

                    notifyShareResult(content, 3);
                    break;

                case WBConstants.ErrorCode.ERR_FAIL:
                    notifyShareResult(content, 2);
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "onResponse", e);
        }


    }

    /**
     * 是否分享多组数据
     */
    private boolean isMultiReq(ShareContent content) {
        // Traced: title plus image gives true, image plus URL gives true, title plus content alone
        // gives false, and a URL alone gives false.
        if ((content.hasTitle() || content.hasContent()) && (content.hasImage() || content.hasUrl())) {
            return true;
        } else if (content.hasImage() && content.hasUrl()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean isSupport() {
        // Returns false before init, after destroy, or when the Weibo app is not installed.
        return mApi != null ? mApi.isWeiboAppInstalled() : false;
    }

    public static boolean isEnable() {
        return ShareManager.isEnable();
    }

    public void shareMessage(String title, String content) {
        // Uses type 3, the same value getDefaultType returns.
        share(new ShareContent(3, title, content, null));
    }

    @Override
    protected int getDefaultType() {
        return 3;
    }

}

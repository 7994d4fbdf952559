/*
 * Sends share content to WeChat and routes WeChat's answers back to the share listeners.
 * shareInner, the BaseShare override, either reports the share as unsupported or builds a
 * WXMediaMessage and request. It stores the content in mShareMap under a generated transaction id
 * and then calls sendReq. When WeChat answers, onShareResult removes that entry and maps the error
 * code to result 1 (success), 3 (cancel) or 2 (failure) through notifyShareResult. init must run
 * before any share, because isSupport and shareMessage need the API it creates, and destroy drops
 * both the map and the API.
 */
package com.mellaren.of.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.mellaren.of.weixin.WeixinUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.dalvaria.IF.IF;

public class WeChatShare extends BaseShare {
    /**
     * Caller-facing share targets for the sendMessage methods; wrapType turns them into the
     * internal content types 4 and 2.
     */
    public static final int TYPE_SESSION = 0;
    public static final int TYPE_TIMELINE = 1;

    private static final String TAG = "WeChatShare";
    private IWXAPI mApi; //微信分享用的api
    private String mApiKey;
    /**
     * Shares waiting for a WeChat callback, keyed by transaction id; an entry is added just before
     * sending and removed by the callback or when sendReq refuses the request.
     */
    private HashMap<String, ShareContent> mShareMap;

    /**
     * The key set here is only a default; init replaces it before the API is created.
     */
    protected WeChatShare() {
        mApiKey = "YOUR_WECHAT_APP_ID";
        mShareMap = new HashMap<>();
    }

    public void setApiKey(String mApiKey) {
        this.mApiKey = mApiKey;
    }

    @Override
    public void init(Activity activity) {
        super.init(activity);
        // Whatever key setApiKey stored before this point is replaced by the one from
        // WeChatKeyManager, so the API is always created with that key.
        mApiKey = WeChatKeyManager.getApiKey(activity);
        mApi = WXAPIFactory.createWXAPI(activity, mApiKey);
        mApi.registerApp(mApiKey);
    }

    @Override
    public void destroy() {
        super.destroy();
        mShareMap.clear();
        // With the API gone, isSupport returns false, so later shares go to handlerNotSupport.
        mApi = null;
    }

    public IWXAPI getApi() {
        return mApi;
    }

    @Override
    protected void shareInner(ShareContent content) {
        if(isSupport()){
            shareMessage(content);
        } else {
            handlerNotSupport(content);

        }
    }

    /**
     * Every failure ends in the catch and is reported as result 2: missing content, a missing API,
     * an image load error or a refused sendReq.
     */
    private void shareMessage(ShareContent content) {
        try {
            if (!checkShareContent(content)) {
                throw new IllegalArgumentException("Share content is null!!!");
            }

            if (mApi == null) {
                throw new IllegalArgumentException("IWXAPI is null!!!");
            }

            WXMediaMessage msg = getShareContent(content);

            Log.d(TAG, "sendMessage content:" + content.toString());
            IF.isSharing = true;

            // 再構成一個发送給微信的Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = ShareManager.buildTransactionId(content.getType());
            req.message = msg;

            // 分享類型4發到朋友圈，其餘發到會話
            if (4 == content.getType()) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }

            Log.d(TAG, "sendMessage transaction:" + req.transaction);
            // The entry must exist before sendReq so the callback can find it; if sendReq returns
            // false, the entry is removed so it does not stay in the map.
            mShareMap.put(req.transaction, content);
            // 調用api接口發送数据到微信
            if (!mApi.sendReq(req)) {
                mShareMap.remove(req.transaction);
                throw new Exception("WeChat sendReq failed!!!");
            }
        } catch (Exception e) {
            notifyShareResult(content, 2);
        }

    }


    /**
     * Picks one media object by priority: a URL becomes a webpage, otherwise an image, otherwise
     * the title as text, otherwise the content as text.
     */
    private WXMediaMessage getShareContent(ShareContent content) throws Exception{
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = content.getTitle();
        msg.description = content.getContent();

        if (content.hasUrl()) {
            if(TextUtils.isEmpty(msg.title)){
                // A link share with an empty title gets a fixed fallback title.
                msg.title = "Clash of Kings";
            }
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = content.getUrl();
            msg.mediaObject = webpage;

        } else if (content.hasImage()) {
            // Fits the image into a 1000x1000 box; future.get() blocks until the bitmap loads or
            // throws, and shareMessage turns a throw into result 2.
            FutureTarget<Bitmap> future = Glide.with(mActivity)
                    .asBitmap()
                    .apply(new RequestOptions().fitCenter())
                    .load(content.getImage())
                    .into(1000, 1000);
            Bitmap bitmap = future.get();
            WXImageObject imageObject = new WXImageObject(bitmap);
            // Releases the Glide target once the bitmap has been handed to the image object.
            Glide.with(mActivity).clear(future);
            msg.mediaObject = imageObject;

        } else if (content.hasTitle()) {
            WXTextObject textObject = new WXTextObject();
            textObject.text = content.getTitle();
            msg.mediaObject = textObject;
        } else {
            WXTextObject textObject = new WXTextObject();
            textObject.text = content.getContent();
            msg.mediaObject = textObject;
        }
        return msg;
    }


    /**
     * When sharing through ShareManager is disabled, the response goes to WeixinUtil and mShareMap
     * is not consulted.
     */
    public void onShareResult(BaseResp resp) {
        Log.d(TAG, "onShareResult");
        try {
            // 當微信分享使用原来app的回调途中，需要充微信回调对象中获取信息
            if(!isEnable()){
                WeixinUtil.onShareResult(resp);
                return;
            }

            if (resp == null) {
                throw new IllegalArgumentException("Share resp is null!!!");
            }

            Log.d(TAG, "onShareResult errCode:" + resp.errCode + " type: " + resp.getType()
                    + " transaction:" + resp.transaction);

            onShareResult(resp.transaction, resp.errCode);
        } catch (Exception e) {
            Log.e(TAG, "onShareResult", e);
        }
    }

    public void onShareResult(String transactionId, int errCode) {
        try {
            Log.d(TAG, "onShareResult errCode:" + errCode + " transaction:" + transactionId);
            // Removing the entry means a second callback with the same transaction finds nothing,
            // so it is only logged and never notified twice.
            ShareContent content = mShareMap.remove(transactionId);
            if (content == null) {
                throw new IllegalArgumentException("Not match share for callback");
            }
            // ERR_OK becomes 1, user cancel becomes 3, and every other code, listed or not,
            // becomes 2.
            switch (errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    notifyShareResult(content, 1);
                    break;

                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    notifyShareResult(content, 3);
                    break;

                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                case BaseResp.ErrCode.ERR_COMM:
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                default:
                    notifyShareResult(content, 2);
                    break;
            }

        } catch (Exception e) {
            Log.e(TAG, "onShareResult", e);
        }
    }

    @Override
    protected void handlerNotSupport(ShareContent content) {
        Log.d(TAG, "Not support WeChat share!!!!");
        showUnSupportDialog("132221");
        notifyShareResult(content, 2);
    }

    @Override
    protected boolean isSupport() {
        // Returns false before init, after destroy, or when the WeChat app is not installed.
        return mApi != null ? mApi.isWXAppInstalled() : false;
    }

    public static boolean isEnable() {
        return ShareManager.isEnable();
    }

    public void sendMessage(String url, String title, int type) {
        share(new ShareContent(wrapType(type), title, null, url));
    }

    public void sendMessage(String url, String title, String desc, int type) {
        share(new ShareContent(wrapType(type), title, desc, url, null));
    }

    /**
     * Example: TYPE_TIMELINE (1) gives 4, which shareMessage sends as WXSceneTimeline;
     * TYPE_SESSION (0) or any other value gives 2, which is sent as WXSceneSession.
     */
    private int wrapType(int type){
        return type == TYPE_TIMELINE ? 4 : 2;
    }

    @Override
    protected int getDefaultType() {
        // Matches the session type that wrapType produces for non-timeline shares.
        return 2;
    }

}

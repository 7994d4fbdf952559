/*
 * Shows one blog post's web page in a WebView, with like and share buttons. It is started from the
 * blog list with the extras id, url, likeCount and title. onCreate reads those extras and fills
 * the header. It then wires the buttons in setBtn, configures the WebView in setWebview, and loads
 * the URL only when one was given. Likes go through BlogManager.postLike and are stored in the
 * same preference set, keyed by uid plus "blog_like_id", that the list screen reads. Back presses
 * move through the page history before closing, and onDestroy tears the WebView down.
 */
package com.dalrolio.chatservice.view.blog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrolio.chatservice.R;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.util.NetworkUtil;
import com.dalrolio.chatservice.util.SharePreferenceUtil;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏博客详情页面
 */
public class BlogContentActivity extends Activity {
    private WebView webView;
    private ProgressBar progressBar;
    private int blogId;
    private int likeCount;
    private ImageView likeBtn;
    private HashSet<String> likeIdSet;
    private TextView likeText;
    private TextView shareText;
    private String blogUrl;
    private String title;
    private ImageView shareBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_content);

        // Missing extras default to id 0 and a count of 0.
        blogId=getIntent().getIntExtra("id",0);
        likeCount=getIntent().getIntExtra("likeCount",0);
        blogUrl=getIntent().getStringExtra("url");
        title=getIntent().getStringExtra("title");

        TextView titleView=findViewById(R.id.titleLabel);
        // With no title extra, the label keeps its layout text.
        if(!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }
        Button backButton=findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressBar=findViewById(R.id.progressBar);
        webView=findViewById(R.id.webview);
        likeBtn=findViewById(R.id.like_button);
        shareBtn=findViewById(R.id.share_button);
        likeText=findViewById(R.id.like_text);
        shareText=findViewById(R.id.share_text);
        shareText.setText(BlogManager.getInstance().getBlogShareStr());
        // The count shown starts from the value the list passed in; it changes only when a like
        // reply arrives.
        likeText.setText(String.valueOf(likeCount));

        // Must run before any like click, because it loads likeIdSet from preferences.
        setBtn();

        setWebview();
        // Without a URL the WebView stays blank.
        if(!TextUtils.isEmpty(blogUrl)){
            webView.loadUrl(blogUrl);
        }
    }

    private void setBtn(){
        final String uid=UserManager.getInstance().getCurrentUser().uid;
        // A copy of the stored set, changed here and written back whole after each like change.
        likeIdSet = new HashSet<>(SharePreferenceUtil.getSharePreferenceSet(this, uid+"blog_like_id", new HashSet<>()));
        if(likeIdSet.contains(String.valueOf(blogId))){
            likeBtn.setImageResource(R.drawable.blog_like_enable);
        }else {
            likeBtn.setImageResource(R.drawable.blog_like);
        }
        likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so repeated taps alternate between -1 and +1 as the set
                // changes.
                final boolean isLike=likeIdSet.contains(String.valueOf(blogId));
                BlogManager.getInstance().postLike(blogId, uid, isLike?-1:1, new BlogCallback() {
                    @Override
                    public void onSuccess(String json) {
                        if(TextUtils.isEmpty(json)){
                            return;
                        }
                        // A reply without "likecount" shows 0. A reply that is not valid JSON
                        // leaves the icon, set and count unchanged.
                        int likeCount=0;
                        try {
                            JSONObject jsonObject=new JSONObject(json);
                            likeCount=jsonObject.optInt("likecount");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        // Flips the icon and the set together, so the next click sends the
                        // opposite value.
                        if(isLike){
                            likeIdSet.remove(String.valueOf(blogId));
                            likeBtn.setImageResource(R.drawable.blog_like);
                        }else {
                            likeIdSet.add(String.valueOf(blogId));
                            likeBtn.setImageResource(R.drawable.blog_like_enable);
                        }
                        likeText.setText(String.valueOf(likeCount));
                        SharePreferenceUtil.setPreferenceSet(BlogContentActivity.this, uid+ "blog_like_id",likeIdSet);
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        // Only code -1 has an effect: the post is shown and stored as liked. The
                        // count text is left as it was.
                        if(code==-1){
                            likeBtn.setImageResource(R.drawable.blog_like_enable);
                            likeIdSet.add(String.valueOf(blogId));
                            SharePreferenceUtil.setPreferenceSet(getBaseContext(), uid + "blog_like_id", likeIdSet);
                        }
                    }

                    @Override
                    public void onFinish() {
                        likeBtn.setClickable(true);
                    }
                });
                // Disabled until onFinish, so a second tap cannot send another request.
                likeBtn.setClickable(false);
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePopWindow sharePopWindow=new SharePopWindow(BlogContentActivity.this,title,blogUrl);
                sharePopWindow.showAsDropDown(shareBtn);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Shows empty content and clears the history, then removes the view from its parent before
        // destroy(). Setting the field to null means this runs at most once.
        if(webView!=null){
            //清除WebView对象
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup)webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through pages opened inside the WebView. Only when there is none does
        // it close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void setWebview(){
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loadUrl keeps every link opened in this WebView instead of
                // passing it to another app.
                view.loadUrl(url);
                return true;
            }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The progress bar shows from the start of each page load until onPageFinished hides
            // it.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }
        });

        WebSettings settings = webView.getSettings();
        // Scripts are enabled and may open windows. Wide viewport with overview mode fits the page
        // to the screen width.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAllowFileAccess(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true); // 支持自动加载图片
        settings.setDefaultTextEncodingName("utf-8");
        // This choice replaces the cache mode set above. When connected, pages bypass the cache;
        // offline, they load from cache first.
        if(NetworkUtil.isConnected(this)) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 有网，则不使用缓存
        }else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 没网，则从本地获取，即离线加载
        }
    }
}

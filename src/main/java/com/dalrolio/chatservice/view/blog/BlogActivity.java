/*
 * Shows a scrolling list of blog posts fetched page by page through BlogManager. onCreate attaches
 * an empty adapter and calls loadData. Pull-to-refresh reloads from index 0, and push-to-load-more
 * requests from the current item count. loadData's callback either replaces the adapter's list
 * (index 0) or appends posts not yet shown, then redraws. Each row shows a post, toggles its like
 * through BlogManager.postLike, opens a share popup, and on tap opens BlogContentActivity. Liked
 * post ids are kept in likeIdSet, which is read from and saved back to preferences under the
 * user's uid plus "blog_like_id".
 */
package com.dalrolio.chatservice.view.blog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalrolio.chatservice.R;
import com.dalrolio.chatservice.model.ConfigManager;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.util.DateUtil;
import com.dalrolio.chatservice.util.SharePreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏博客页面
 */
public class BlogActivity extends Activity {

    private Context context;
    private RecyclerView recyclerView;
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    private BlogListAdapter blogListAdapter;
    /**
     * Index sent with the next getBlogList call: 0 for a fresh load, otherwise the number of posts
     * already listed.
     */
    private int pageIndex=0;
    private int pageSize=20;
    private ProgressBar progressBar;
    private ProgressBar footerProgressBar;
    /**
     * String ids of posts this user has liked; every row reads it to pick its like icon, and like
     * callbacks change it and save it back.
     */
    private HashSet<String> likeIdSet;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog);

        final TextView title=findViewById(R.id.titleLabel);
        title.setText(BlogManager.getInstance().getBlogTitleStr());
        Button backButton=findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        // Must run before loadData so the header and footer progress bars exist before the
        // listeners use them.
        setRefreshLayout();

        ArrayList<BlogItem> blogItemList=new ArrayList<>();
        blogListAdapter=new BlogListAdapter(this,blogItemList);
        recyclerView.setAdapter(blogListAdapter);
        // The adapter starts empty, so the first load takes the requestIndex == 0 path and fills
        // it.
        loadData();
    }

    private void loadData(){
        String uid=UserManager.getInstance().getCurrentUser().uid;
        // Reloaded on every request and copied into a new HashSet, so this screen changes only its
        // own set and later writes it back whole.
        likeIdSet = new HashSet<>(SharePreferenceUtil.getSharePreferenceSet(this, uid + "blog_like_id", new HashSet<>()));
        // Captured here because pageIndex can change before the response arrives, for example when
        // a refresh starts during a load-more; the callback must use the index this request was
        // sent with.
        final int requestIndex=pageIndex;
        BlogManager.getInstance().getBlogList(ConfigManager.getInstance().gameLang, 1, 1, requestIndex, pageSize, new BlogCallback() {
            @Override
            public void onSuccess(String response) {
                Gson gson=new Gson();
                ArrayList<BlogItem> blogItemList=gson.fromJson(response, new TypeToken<ArrayList<BlogItem>>() {}.getType());
                // A first-page response replaces the list outright; one that parsed to null leaves
                // it empty.
                if(requestIndex==0) {
                    blogListAdapter.blogItemList=blogItemList!=null?blogItemList:new ArrayList<BlogItem>();
                }else {
                    // A later page that parsed to null leaves the shown list untouched.
                    if(blogItemList==null){
                        return;
                    }
                    // Lookup of posts already shown. BlogItem equality is by id alone, so a post
                    // with id 7 on both the first and second page is appended once.
                    HashSet list=new HashSet<>(blogListAdapter.blogItemList);
                    for(int i=0;i<blogItemList.size();i++){
                        // Null entries in the parsed array are skipped rather than added as rows.
                        if(blogItemList.get(i)!=null) {
                            if (!list.contains(blogItemList.get(i))) {
                                blogListAdapter.blogItemList.add(blogItemList.get(i));
                            }
                        }
                    }
                }
                // One full redraw covers both the replace and the append cases.
                blogListAdapter.notifyDataSetChanged();
            }
            @Override
            public void onFailed(int code, String message) {

            }

            @Override
            public void onFinish() {
                // Stops both the pull and push indicators once the request is over.
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setLoadMore(false);
            }
        });
    }

    private void setRefreshLayout() {
        swipeRefreshLayout.setHeaderViewBackgroundColor(Color.parseColor("#12131a"));
        swipeRefreshLayout.setHeaderView(createHeaderView());
        swipeRefreshLayout.setFooterView(createFooterView());
        swipeRefreshLayout.setTargetScrollWithLayout(true);

        swipeRefreshLayout.setOnPullRefreshListener(
                new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                progressBar.setVisibility(View.VISIBLE);
                // Ends any load-more in progress so only the refresh indicator stays active.
                swipeRefreshLayout.setLoadMore(false);
                // Resetting to 0 makes loadData's callback replace the list instead of appending
                // to it.
                pageIndex=0;
                loadData();
            }

            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onPullEnable(boolean enable) {

            }
        });
        swipeRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                footerProgressBar.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
                // The next request starts after what is shown: with 20 posts listed, 20 is sent.
                pageIndex=recyclerView.getAdapter().getItemCount();
                loadData();
            }

            @Override
            public void onPushDistance(int distance) {

            }

            @Override
            public void onPushEnable(boolean enable) {

            }
        });
    }

    private View createFooterView() {
        final View footer = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_footer, null);
        // Kept as a field so onLoadMore can show it when a push starts.
        footerProgressBar = footer.findViewById(R.id.footer_pb_view);
        return footer;
    }

    private View createHeaderView() {
        final View header = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_head, null);
        // Kept as a field so onRefresh can show it when a pull starts.
        progressBar = header.findViewById(R.id.pb_view);
        return header;
    }

    /**
     * Binds one post to a row. Views are looked up once here and refilled by update each time the
     * row is reused.
     */
    private class BlogListViewHolder extends RecyclerView.ViewHolder{
        private ImageView headphoto;//头像
        private TextView nickname;//昵称
        private TextView title;//标题
        private TextView content;//内容
        private ImageView likeBtn;
        private TextView likeText;
        private ImageView shareBtn;//分享
        private TextView shareText;
        private TextView createTime;

        public BlogListViewHolder(View itemView) {
            super(itemView);
            headphoto=itemView.findViewById(R.id.headphoto);
            nickname=itemView.findViewById(R.id.nickname);
            title=itemView.findViewById(R.id.title);
            content=itemView.findViewById(R.id.content);
            createTime=itemView.findViewById(R.id.create_time);
            likeBtn=itemView.findViewById(R.id.like_button);
            shareBtn=itemView.findViewById(R.id.share_button);
            likeText=itemView.findViewById(R.id.like_text);
            shareText=itemView.findViewById(R.id.share_text);
        }

        public void update(final BlogItem blogItem){
            if(blogItem==null){
                return;
            }
            // The avatar and the author name come from BlogManager, not from the item, so they are
            // the same on every row. The app icon shows while the image loads and if it fails.
            Glide.with(itemView.getContext()).load(BlogManager.getInstance().getBlogHeadPhoto()).apply(RequestOptions.placeholderOf(R.drawable.cok_icon).error(R.drawable.cok_icon)).into(headphoto);
            // Set to an empty string rather than skipped, so a reused row never keeps an earlier
            // post's title.
            if(!TextUtils.isEmpty(blogItem.title)) {
                title.setText(blogItem.title);
            }else {
                title.setText("");
            }
            nickname.setText(BlogManager.getInstance().getBlogAuthor());

            String report=blogItem.report;
            if(!TextUtils.isEmpty(report)) {
                // Finds colors written as rgb(r, g, b) in the report HTML. For "rgb(255, 0, 0)",
                // the groups take "rgb", "(", "255", ",", then lazily skip to "0", ",", skip to
                // "0", ")".
                String regular = "(rgb)(.)(\\d+)(.).*?(\\d+)(.).*?(\\d+)(.)";  //将rgb解析替换掉
                Pattern style = Pattern.compile(regular);
                Matcher matcher = style.matcher(report);
                while (matcher.find()) {
                    String tempStr = report.substring(matcher.start(), matcher.end());
                    // Drops the leading "rgb(" and the trailing ")": "rgb(255, 0, 0)" becomes
                    // "255, 0, 0", which splits into three parts.
                    String color=tempStr.substring(4,tempStr.length()-1);
                    String[] values = color.split(",");
                    if (values.length == 3) {
                        int r = Integer.parseInt(values[0].trim());
                        int g = Integer.parseInt(values[1].trim());
                        int b = Integer.parseInt(values[2].trim());
                        int intColor = Color.rgb(r, g, b);
                        String hexStr = Integer.toHexString(intColor);
                        // Color.rgb sets alpha to ff, so the hex string has eight digits. Removing
                        // the first two turns "ffff0000" into "ff0000".
                        if(hexStr.length()>6) {
                            hexStr = hexStr.substring(2);
                        }
                        // Replaces the first rgb(...) still in the text with the hex form, for
                        // example "#ff0000". Earlier matches were already replaced, so the first
                        // one left is the one just parsed.
                        report = report.replaceFirst(regular, "#" + hexStr);
                    }
                }
                // Renders the report as styled text, with the colors now in hex.
                Spanned spanned=Html.fromHtml(report);
                content.setText(spanned);
            }else {
                content.setText("");
            }
            likeText.setText(String.valueOf(blogItem.likecount));
            shareText.setText(BlogManager.getInstance().getBlogShareStr());
            createTime.setText(DateUtil.getDateYMDHMStr(blogItem.createtime));

            final String uid=UserManager.getInstance().getCurrentUser().uid;
            // The icon reflects the stored like state, not anything in the server response.
            if(likeIdSet.contains(String.valueOf(blogItem.id))){
                likeBtn.setImageResource(R.drawable.blog_like_enable);
            }else {
                likeBtn.setImageResource(R.drawable.blog_like);
            }
            likeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time, so the like state follows the set after any earlier
                    // toggles.
                    final boolean isLike=likeIdSet.contains(String.valueOf(blogItem.id));
                    // Sends -1 to take back a like and +1 to add one.
                    BlogManager.getInstance().postLike(blogItem.id, uid, isLike?-1:1, new BlogCallback() {
                        @Override
                        public void onSuccess(String json) {
                            // An empty body changes neither the icon nor the count.
                            if(TextUtils.isEmpty(json)){
                                return;
                            }
                            int likeCount=0;
                            try {
                                JSONObject jsonObject=new JSONObject(json);
                                // A missing key leaves likeCount at 0, and that value is what
                                // gets shown. A body that is not valid JSON changes nothing.
                                likeCount=jsonObject.optInt("likecount");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                            // Only a parsed reply flips the state. The icon, the set and the count
                            // change together.
                            if(isLike){
                                likeIdSet.remove(String.valueOf(blogItem.id));
                                likeBtn.setImageResource(R.drawable.blog_like);
                            }else {
                                likeIdSet.add(String.valueOf(blogItem.id));
                                likeBtn.setImageResource(R.drawable.blog_like_enable);
                            }
                            blogItem.likecount=likeCount;
                            likeText.setText(String.valueOf(likeCount));
                            // Saved under the same key that loadData and BlogContentActivity read.
                            SharePreferenceUtil.setPreferenceSet(itemView.getContext(), uid + "blog_like_id",likeIdSet);
                        }

                        @Override
                        public void onFailed(int code, String message) {
                            // Only code -1 changes anything here. It shows the post as liked, adds
                            // one to its count and stores its id.
                            if(code==-1){
                                likeBtn.setImageResource(R.drawable.blog_like_enable);
                                blogItem.likecount++;
                                likeText.setText(String.valueOf(blogItem.likecount));
                                likeIdSet.add(String.valueOf(blogItem.id));
                                SharePreferenceUtil.setPreferenceSet(itemView.getContext(), uid + "blog_like_id", likeIdSet);
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Re-enables the button that was disabled when the request was sent.
                            likeBtn.setClickable(true);
                        }
                    });
                    // Blocks further taps while the request is in flight, so one click sends one
                    // request.
                    likeBtn.setClickable(false);
                }
            });

            blogItem.getUrlStr();
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup gets the post title and the URL built by getUrlStr.
                    SharePopWindow sharePopWindow=new SharePopWindow(BlogActivity.this,blogItem.title,blogItem.getUrlStr());
                    sharePopWindow.showAsDropDown(shareBtn);
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These extras are read back by BlogContentActivity.onCreate; its like count
                    // starts from this item's current value.
                    Intent intent=new Intent(v.getContext(), BlogContentActivity.class);
                    intent.putExtra("id",blogItem.id);
                    intent.putExtra("url",blogItem.getUrlStr());
                    intent.putExtra("likeCount",blogItem.likecount);
                    intent.putExtra("title",blogItem.title);
                    v.getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Feeds blogItemList to the RecyclerView. loadData replaces or extends this list directly and
     * then calls notifyDataSetChanged.
     */
    private class BlogListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private Context context;
        private ArrayList<BlogItem> blogItemList;
        public BlogListAdapter(Context context,ArrayList<BlogItem> blogItemList) {
            this.context = context;
            this.blogItemList=blogItemList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blog_layout_item, parent, false);
            return new BlogListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            // With an empty or null list no row is bound. getItemCount then returns 0 anyway.
            if(blogItemList!=null&&blogItemList.size()>0) {
                final BlogItem blogItem = blogItemList.get(position);
                BlogListViewHolder titleViewHolder;
                titleViewHolder = (BlogListViewHolder) viewHolder;
                titleViewHolder.update(blogItem);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero posts.
            return blogItemList==null?0:blogItemList.size();
        }
    }


}

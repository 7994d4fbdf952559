/*
 * Holds one blog post as Gson reads it from the list response. It builds the URL of the post's
 * page, and it treats two posts as equal when their ids match.
 */
package com.dalrolio.chatservice.view.blog;

import android.text.TextUtils;

import com.dalrolio.chatservice.model.ConfigManager;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.apache.commons.lang.text.StrBuilder;

/**
 * 博客item
 */
public class BlogItem implements Serializable{
	/**
	 * userpic:头像
	 title:标题
	 createuser:创建人
	 id:id
	 createtime:创建日期
	 report:内容
	 likecount:点赞数量
	 */
	@SerializedName("userpic")
	public String userpic;
	@SerializedName("title")
	public String title;
	@SerializedName("createuser")
	public String createuser;
	@SerializedName("id")
	public int id;
	@SerializedName("createtime")
	public long createtime;
	@SerializedName("report")
	public String report;
	@SerializedName("likecount")
	public int likecount;
	@SerializedName("info_url")
	public String info_url;

	private String urlStr;

	/**
	 * Starts from info_url, or from the fixed base when that is empty, then adds the query. For id
	 * 42 the query ends in "&wb_channel=1&wb_type=1&wb_id=42", with the game language in wb_lang.
	 */
	public String getUrlStr(){
		StrBuilder urlBuffer=new StrBuilder();
		if(!TextUtils.isEmpty(info_url)){
			urlBuffer.append(info_url);
		}else{
			urlBuffer.append("http://news.example/ActivityCenter/weibo/info");
		}
		urlBuffer.append("?").append("appId=").append("YOUR_APP_ID")
				.append("&wb_lang=").append(ConfigManager.getInstance().gameLang)
				.append("&wb_channel=").append(1)
				.append("&wb_type=").append(1)
				.append("&wb_id=").append(id);
		return urlBuffer.toString();
	}

	/** The same post whatever its state, so a page that repeats a post adds it once. */
	@Override
	public boolean equals(Object o) {
		return o instanceof BlogItem && ((BlogItem) o).id == id;
	}

	/**
	 * Matches equals, which compares only id, so HashSet lookups in the list screen work by id.
	 */
	@Override
	public int hashCode() {
		return id;
	}
}

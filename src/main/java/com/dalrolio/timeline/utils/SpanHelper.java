/*
 * Builds styled, clickable text for timeline entries: the topic theme label comes first, then the
 * body text with each configured keyword highlighted. The theme text gets its colours and a click
 * span that opens the topic's timeline. Each occurrence of a special keyword gets colour, bold,
 * underline, background and click spans according to its flags. Every span uses
 * exclusive-exclusive bounds, so text appended right after a span, such as the body following the
 * theme label, does not take on that span.
 */
package com.dalrolio.timeline.utils;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;

import com.dalrolio.chatservice.util.LogUtil;
import com.dalrolio.timeline.model.SpecialText;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.model.TopicTheme;
import com.dalrolio.timeline.view.AvatarSelectActivity;
import com.dalrolio.timeline.view.MyTimelineActivity;

import java.lang.reflect.Method;
import java.util.List;

public class SpanHelper {
	private static final String TAG = "SpanHelper";

	/**
	 * A null item gives an empty builder. Otherwise the theme label and then the body are
	 * appended, and append carries each part's spans over, shifted to their new offsets.
	 */
	public static SpannableStringBuilder getTextSpan(TimelineItem timelineItem) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (timelineItem == null) {
			return builder;
		}
		if(timelineItem.getTheme() != null) {
			builder.append(getTextSpan(timelineItem.getTheme()));
		}
		if(!TextUtils.isEmpty(timelineItem.getText())) {
			builder.append(getTextSpan(timelineItem.getText(), timelineItem.getSpecialText()));
		}
		return builder;
	}

	public static SpannableStringBuilder getTextSpan(TopicTheme topicTheme) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (topicTheme == null || TextUtils.isEmpty(topicTheme.getText())) {
			return builder;
		}
		builder.append(topicTheme.getText());
		int length = topicTheme.getText().length();
		if (topicTheme.hasTextColor()) {
			builder.setSpan(new ForegroundColorSpan(topicTheme.getTextColor()), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (topicTheme.hasBackgroundColor()) {
			builder.setSpan(new BackgroundColorSpan(topicTheme.getBackGroundColor()), 0, length,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		builder.setSpan(new ThemeClickSpan(topicTheme), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	/**
	 * Keyword offsets found in text are valid in builder only because builder holds exactly text
	 * at this point. The spans move with it when the caller appends this builder.
	 */
	private static SpannableStringBuilder getTextSpan(String text, List<SpecialText> specialTexts) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if(TextUtils.isEmpty(text)) {
			return builder;
		}
		builder.append(text);
		if (specialTexts == null || specialTexts.isEmpty()) {
			return builder;
		}
		for (SpecialText special : specialTexts) {
			appendSpecialText(builder, text, special);
		}
		return builder;
	}

	private static void appendSpecialText(SpannableStringBuilder builder, String text, SpecialText special) {
		if(builder == null || special == null || TextUtils.isEmpty(text)) {
			return;
		}
		if(!hasSpan(special)) {
			return;
		}
		int begin =  0;
		String keyword = special.getText();
		// an empty keyword would match at the same position forever
		if (TextUtils.isEmpty(keyword)) {
			return;
		}
		int keywordLength = keyword.length();
		int textLength = text.length();
		// Every occurrence is styled, not just the first. The search resumes at the end of the
		// previous match, so matches never overlap: keyword "aa" matches at 0 and 2 in "aaaa", but
		// only at 0 in "aaa".
		while(true) {
			begin = text.indexOf(keyword, begin);
			if(begin == -1) {
				return;
			}
			int end = begin + keywordLength;
			if(begin < 0 || begin > textLength - 1) {
				LogUtil.printVariablesWithFuctionName(Log.DEBUG,TAG, "Not found text!!!");
				break;
			}
			if(special.hasTextColor()) {
				builder.setSpan(new ForegroundColorSpan(special.getTextColor()), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if(special.isTextBold()) {
				builder.setSpan(new StyleSpan(Typeface.BOLD), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// One span covers both underline options. Its colour falls back to the paint colour
			// when only bold is set.
			if(special.hasUnderlineColor() || special.isUnderlineBold()) {
				builder.setSpan(new UnderlineColorText(special), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (special.hasBackgroundColor()) {
				builder.setSpan(new BackgroundColorSpan(special.getBackgroundColor()), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if(special.canClick()) {
				builder.setSpan(new SpecialTextClickSpan(special.getText()), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			begin = end;
		}
	}

	/**
	 * True when at least one flag would add a span, so keywords with nothing to apply are skipped
	 * before any search.
	 */
	private static boolean hasSpan(SpecialText special) {
		if(special == null) {
			return false;
		}
		return special.hasTextColor() || special.hasBackgroundColor() || special.hasUnderlineColor() ||
				special.isTextBold() || special.isUnderlineBold() || special.canClick();
	}

	public static class UnderlineColorText extends UnderlineSpan {
		private SpecialText special;

		public UnderlineColorText(SpecialText special) {
			this.special = special;
		}


		/**
		 * Looks up TextPaint.setUnderlineText(int, float) by reflection and calls it with the
		 * colour and a thickness of 5 for bold or 1 otherwise. If the lookup or the call throws,
		 * it falls back to a plain underline.
		 */
		@Override
		public void updateDrawState(TextPaint paint) {
			try {
				int underlineColor = special.hasUnderlineColor() ? special.getUnderlineColor():paint.getColor();
	            float thickness = special.isUnderlineBold() ? 5.0f : 1.0f;
	            Method setUnderlineText = TextPaint.class.getMethod(
	                    "setUnderlineText",
	                    new Class[] { int.class, float.class });
	            setUnderlineText.invoke(paint,underlineColor,thickness);
	        } catch (Exception e) {
	        	 paint.setUnderlineText(true);
	        }
		}

	}

	private static class ThemeClickSpan extends ClickableSpan {
		private static final String TAG = "ThemeClickSpan";
		private TopicTheme theme;


		public ThemeClickSpan(TopicTheme theme) {
			this.theme = theme;
		}

		/**
		 * Opens the topic timeline for the theme this span was built with.
		 */
		@Override
		public void onClick(View view) {
			Log.d(TAG, "onClick text:");
			MyTimelineActivity.showActivity(view.getContext(),theme);

		}

		/**
		 * The superclass is not called, so the link colour a ClickableSpan would set is not
		 * applied. The theme's own colour spans show instead, and no underline is drawn.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
		}
	}

	public static class SpecialTextClickSpan extends ClickableSpan {
		private static final String TAG = "SpecialTextClickSpan";
		private String text;


		public SpecialTextClickSpan(String text) {
			this.text = text;
		}

		/**
		 * The keyword is only logged; the screen that opens does not receive it.
		 */
		@Override
		public void onClick(View view) {
			Log.d(TAG, "onClick text:"+text);
			AvatarSelectActivity.showActivity(view.getContext());
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
		}
	}

}

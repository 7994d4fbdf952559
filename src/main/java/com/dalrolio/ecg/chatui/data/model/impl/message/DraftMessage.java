/*
 * Presents a channel's unsent draft as an IMessage so code that takes messages can show it. Only
 * the content, sender, receiver and time come from the channel; every other method returns a fixed
 * empty, zero or false value. The content is the draft text after a localized label.
 */
package com.dalrolio.ecg.chatui.data.model.impl.message;

import android.text.TextUtils;

import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.data.model.IRecipient;
import com.dalrolio.ecg.chatui.data.model.impl.conversation.Conversation;
import com.dalrolio.ecg.chatui.data.model.impl.friend.BaseFriend;

public class DraftMessage implements IMessage<ChatChannel> {
	/**
	 * Holds the channel whose draft is shown.
	 */
	protected ChatChannel message;

	public DraftMessage(ChatChannel message) {
		this.message = message;
	}

	@Override
	public int getType() {
		// 0 matches TYPE_TEXT in BaseMessage.
		return 0;
	}

	@Override
	public String getMessageId() {
		return null;
	}

	@Override
	public ChatChannel getMessage() {
		return message;
	}

	@Override
	public String getContent() {
		// No channel or an empty draft gives null. Otherwise the result is the string for key
		// "132205", a space, then the draft; label "L" and draft "hi" give "L hi".
		if (message == null || TextUtils.isEmpty(message.draft)) {
			return null;
		}
		return LanguageManager.getLangByKey("132205") + " " + message.draft;
	}

	@Override
	public IFriend getSender() {
		// A draft's sender is always the current user.
		return BaseFriend.wrap(UserManager.getInstance().getCurrentUser());
	}

	@Override
	public IRecipient getRecipient() {
		return null;
	}

	@Override
	public IConversation getReceiver() {
		return new Conversation(message);
	}

	@Override
	public int getState() {
		return 0;
	}

	@Override
	public boolean isReceive() {
		return false;
	}

	@Override
	public String getNationalFlag() {
		return null;
	}

	@Override
	public long getTime() {
		// draftTime is divided by 1000 with integer division, so 12345678 gives 12345.
		return message.draftTime / 1000L;
	}

	@Override
	public String getErrorCode() {
		return null;
	}

	@Override
	public long getErrorTime() {
		return 0;
	}

	@Override
	public String getLocalPath() {
		return null;
	}

	@Override
	public String getUrl() {
		return null;
	}

	@Override
	public String getMd5() {
		return null;
	}

	@Override
	public boolean isUnhandled() {
		return false;
	}

	@Override
	public boolean isClick() {
		return false;
	}

	@Override
	public void maskAsClick() {

	}

	@Override
	public int getDuration() {
		return 0;
	}

	@Override
	public boolean isEqualsMessage(IMessage message) {
		// A draft never matches another message, not even another draft.
		return false;
	}

	@Override
	public boolean isValid() {
		return false;
	}

	@Override
	public boolean isExpire() {
		return false;
	}

	@Override
	public void prepare() {

	}

	@Override
	public boolean isTranslateEnable() {
		return false;
	}

	@Override
	public boolean isAutoTranslateEnable() {
		return false;
	}

	@Override
	public boolean hasTranslated() {
		return false;
	}
}

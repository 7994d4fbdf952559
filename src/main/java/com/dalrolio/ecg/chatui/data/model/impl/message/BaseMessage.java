/*
 * Wraps a chat-service MsgItem as an IMessage for the UI. Its getters read MsgItem fields
 * directly, and some of them guard against a missing item. Red-package content and unhandled state
 * get extra handling. Equality goes through MessageHelper, and sorting goes through
 * MessageComparator. The static factories choose a subclass by the item's post code, or build the
 * last-message and draft variants.
 */
package com.dalrolio.ecg.chatui.data.model.impl.message;

import android.text.TextUtils;

import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.translate.TranslateHelper;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.data.model.IRecipient;
import com.dalrolio.ecg.chatui.data.model.impl.conversation.Conversation;
import com.dalrolio.ecg.chatui.data.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chatui.data.utils.WrapUtils;

import java.util.Collections;
import java.util.List;

public abstract class BaseMessage implements IMessage<MsgItem> {
	/**
	 * The read-state and send-state codes share the values 0 and 1, so a value means something
	 * only next to the field it came from; getState returns sendState.
	 */
	public static final int STATE_UNREAD  = 0;  // 未读
	public static final int STATE_READ    = 1;  // 已读
	public static final int STATE_SENDING = 0;  // 发送中
	public static final int STATE_FAILED  = 1;  // 发送失败
	public static final int STATE_SUCCESS = 2;  // 发送成功

	/**
	 * These are compared with getType, which WrapUtils.wrapMessageType derives from the item.
	 */
	public static final int TYPE_TEXT              = 0;  // 文本
	public static final int TYPE_IMAGE             = 1;  // 图片
	public static final int TYPE_TIP               = 2;  // 提示消息
	public static final int TYPE_RED_PACKAGE       = 3;  // 红包
	public static final int TYPE_MEMBER_ATTRIBUTE  = 4;
	public static final int TYPE_VOICE             = 5;  // 语音
	public static final int TYPE_BUILD_UP          = 6;
	public static final int TYPE_LORD_SHOWDOWN     = 7;
	protected MsgItem message;

	public BaseMessage(MsgItem message) {
		this.message = message;
	}

	@Override
	public int getType() {
		return WrapUtils.wrapMessageType(message);
	}

	@Override
	public String getMessageId() {
		if (message != null) {
			// Own messages use sendLocalTime and others use createTime, as a decimal string;
			// createTime 12345 gives "12345". Without an item the Object identity string is used
			// instead.
			return message.isSelfMsg() ? "" + message.sendLocalTime : "" + message.createTime;
		}
		return this.toString();
	}

	@Override
	public MsgItem getMessage() {
		return message;
	}

	@Override
	public String getContent() {
		if (message == null) {
			return "";
		}
		if (getType() == TYPE_RED_PACKAGE) {
			// For red packets the finish state is handled before content is read. Non-empty
			// translated text wins over msg.
			message.handleRedPackageFinishState();
			if (TextUtils.isEmpty(message.translateMsg)) {
				return message.msg;
			}
			else {
				return message.translateMsg;
			}
		}
		return message.msg;
	}

	@Override
	public IFriend getSender() {
		// The sender is looked up by uid and wrapped again on every call.
		return BaseFriend.wrap(UserManager.getInstance().getUser(message.uid));
	}

	@Override
	public IRecipient getRecipient() {
		return null;
	}

	@Override
	public IConversation getReceiver() {
		return new Conversation(message.chatChannel);
	}

	@Override
	public int getState() {
		return message.sendState;
	}

	@Override
	public boolean isReceive() {
		return !message.isSelfMsg();
	}

	@Override
	public String getNationalFlag() {
		return message == null ? null : message.getBannerIcon();
	}

	@Override
	public long getTime() {
		// A positive createTime wins; a createTime of 0 falls back to sendLocalTime.
		if (message.createTime > 0) {
			return message.createTime;
		}
		return message.sendLocalTime;
	}

	@Override
	public String getErrorCode() {
		return message.sendErrorCode;
	}

	@Override
	public long getErrorTime() {
		return message.sendErrorBanTime;
	}

	@Override
	public String getLocalPath() {
		return message == null ? null : message.localFilePath;
	}

	@Override
	public String getUrl() {
		return message == null ? null : message.mediaUrl;
	}

	@Override
	public String getMd5() {
		return message == null ? null : message.mediaMd5;
	}

	@Override
	public boolean isUnhandled() {
		// Only received red-package messages can be unhandled; they count as unhandled when
		// messageState is 1 or negative.
		if (message != null && !message.isSelfMsg() && message.isRedPackageMessage()) {
			return message.messageState == 1
					|| message.messageState < 0;
		}
		return false;
	}

	@Override
	public boolean isClick() {
		return message == null ? false : message.isClicked;
	}

	@Override
	public void maskAsClick() {
		if (message != null) {
			message.maskAsClick();
		}
	}

	@Override
	public int getDuration() {
		return message == null ? 0 : message.mediaDuration;
	}

	@Override
	public boolean isEqualsMessage(IMessage message) {
		return MessageHelper.isEqualMessage(this, message);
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
		return TranslateHelper.isTranslateEnable(message);
	}

	@Override
	public boolean isAutoTranslateEnable() {
		return TranslateHelper.isAutoTranslateEnable(message);
	}

	@Override
	public boolean hasTranslated() {
		return TranslateHelper.hasTranslated(message);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The getClass check means wrappers of different subclasses are never equal.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		BaseMessage message = (BaseMessage) obj;
		// The same MsgItem instance short-circuits to true; otherwise MessageHelper decides.
		if (this.message == message.message) {
			return true;
		}
		return MessageHelper.isEqualMessage(this, message);
	}

	@Override
	public int hashCode() {
		// The hash comes from the wrapped item, so two wrappers of one item hash alike.
		return message.hashCode();
	}

	public static void sort(List<IMessage> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		// The list is sorted in place; a null or empty list is left untouched.
		Collections.sort(list, new MessageComparator());
	}

	public static IMessage wrap(MsgItem message) {
		// Post 9, 31 or 41 gives BuildUpMessage and post 501 gives VoiceMessage. Any other item,
		// including null, gives Message.
		if (message != null && (message.post == 9 || message.post == 31 || message.post == 41)) {
			return new BuildUpMessage(message);
		}
		else if (message != null && message.post == 501) {
			return new VoiceMessage(message);
		}
		return new com.dalrolio.ecg.chatui.data.model.impl.message.Message(message);
	}

	public static IMessage wrapLastMessage(MsgItem message) {
		return new LastMessage(message);
	}

	public static IMessage wrapDraftMessage(ChatChannel channel) {
		return new DraftMessage(channel);
	}
}

/*
 * The base row model for one chat message. It reads its values live from the wrapped IMessage and
 * its sender rather than copying them. wrap picks the row class by message type, and getItemType
 * returns that same type, so the adapter's view type matches the class chosen. Only the time tip
 * flag is held here, set by whoever lays out the list; avatar and player actions go through
 * AvatarHelper.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;

import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.helper.AvatarHelper;
import com.dalrolio.ecg.chatui.utils.ErrorTipUtils;
import com.dalrolio.ecg.chatui.utils.TimeUtils;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

/** A message's row: its sender, time tip, state and error; the row type is the message's type. */
public class MessageItem implements IMessageView<IMessage> {
    protected final IMessage message;
    private boolean showTimeTip;

    public MessageItem(IMessage message) {
        this.message = message;
    }

    /** The row of the message's type: text (and red packages), build-up, member attributes, or plain (lord showdowns among them). */
    public static IMessageView wrap(IMessage message) {
        // The message must not be null, since its type is read at once.
        switch (message.getType()) {
            case 0:
                return new TextMessageItem(message);
            case 3:
                return new RedPackageMessageItem(message);
            case 4:
                return new MemberAttributeItem(message);
            case 6:
                return new BuildUpMessageItem(message);
            default:
                return new MessageItem(message);
        }
    }

    @Override
    public int getItemType() {
        return message.getType();
    }

    @Override
    public IMessage getMessage() {
        return message;
    }

    @Override
    public boolean isLeft() {
        // Received messages are the left ones.
        return message.isReceive();
    }

    @Override
    public boolean isRtl() {
        return false;
    }

    @Override
    public boolean isReceive() {
        return message.isReceive();
    }

    @Override
    public boolean isNpc() {
        IFriend sender = message.getSender();
        return sender != null && sender.isNpc();
    }

    @Override
    public int getState() {
        return message.getState();
    }

    @Override
    public CharSequence getTimeTip() {
        // Multiplying by 1000L makes the product a long, so a seconds value such as 1,700,000,000
        // becomes 1,700,000,000,000 ms without int overflow.
        return TimeUtils.getTimeToShow(message.getTime() * 1000L);
    }

    @Override
    public boolean showTimeTip() {
        return showTimeTip;
    }

    @Override
    public void setShowTimeTip(boolean show) {
        // Only stored here; the row reads it back through showTimeTip.
        showTimeTip = show;
    }

    @Override
    public boolean isSVip() {
        IFriend sender = message.getSender();
        return sender != null && sender.isSVip();
    }

    @Override
    public Spannable getVip() {
        IFriend sender = message.getSender();
        String vip = sender == null ? null : sender.getVip();
        // No sender, or no vip text, gives null rather than an empty span.
        return vip == null ? null : new SpannableString(vip);
    }

    /** The sender's country flag, one of the app's pictures by name. */
    @Override
    public Drawable getNationalFlag() {
        String flag = message.getNationalFlag();
        // A null name, or a name with no matching drawable (id 0), leaves the row without a flag.
        int id = flag == null ? 0 : UIManager.getDrawableId(flag);
        return id == 0 ? null : UIManager.getContext().getResources().getDrawable(id, null);
    }

    @Override
    public Spannable getName() {
        IFriend sender = message.getSender();
        // A missing sender gives an empty name rather than null.
        return new SpannableString(sender == null ? "" : sender.getName());
    }

    @Override
    public Spannable getErrorTip() {
        return ErrorTipUtils.getErrorTip(message);
    }

    @Override
    public void prepare() {
        message.prepare();
    }

    @Override
    public void setAvatar(AvatarView avatarView) {
        AvatarHelper.setAvatar(avatarView, message);
    }

    @Override
    public void showPlayer() {
        AvatarHelper.showPlayer(message);
    }
}

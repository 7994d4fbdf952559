/*
 * Fills an AvatarView from chat models: message senders, friends, conversations and groups. Each
 * public setAvatar checks its argument with ChatArgHelper, sets or resets the privilege badge, and
 * passes the work to a private overload for a ChatChannel or a UserInfo. Any failure, including a
 * failed check, is logged and the view falls back to its default avatar. Chat rooms use a bitmap
 * held on the channel, the image cache, or a stored file loaded asynchronously. The view's tag
 * holds the channel id, so a late load is dropped if the view now shows another channel.
 */
package com.dalrolio.ecg.chatui.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.dalrolio.chatservice.controller.SwitchUtils;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.image.AsyncImageLoader;
import com.dalrolio.chatservice.image.ImageLoaderListener;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.db.DBHelper;
import com.dalrolio.chatservice.util.HeadPicUtil;
import com.dalrolio.chatservice.util.ImageUtil;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class AvatarHelper {

    private final static String TAG = "AvatarHelper";

    public static void showPlayer(IMessage iMessage){

        try{
            // The thrown exception lands in the local catch, so a failed check is only logged,
            // like any error from the game call.
            if(!ChatArgHelper.checkMessage(iMessage))
                throw new IllegalArgumentException("Message arg error!");

            MsgItem msgItem=(MsgItem)iMessage.getMessage();
            GameAction.showPlayer(msgItem.uid,msgItem.getName());
        }catch (Exception e){
            Log.e(TAG, "showPlayer", e);
        }
    }

    public static void setAvatar(AvatarView avatarView, IConversation iConversation) {

        try{

            if(!ChatArgHelper.checkConversation(iConversation))
                throw new IllegalArgumentException("Conversation arg error!");

            // Conversations and groups never show a privilege badge, so it is reset before
            // drawing.
            avatarView.resetPrivilege();
            setAvatar(avatarView,(ChatChannel)iConversation.getConversation());

        }catch (Exception e){
            Log.e(TAG, "setAvatar", e);
            avatarView.resetDefaultAvatar();
        }

    }

    public static void setAvatar(AvatarView avatarView, IGroup iGroup) {

        try{

            if(!ChatArgHelper.checkGroup(iGroup))
                throw new IllegalArgumentException("Group arg error!");
            avatarView.resetPrivilege();
            setAvatar(avatarView,(ChatChannel)iGroup.getGroup());
        }catch (Exception e){
            Log.e(TAG, "setAvatar", e);
            avatarView.resetDefaultAvatar();
        }

    }




    public static void setAvatar(AvatarView avatarView, IMessage iMessage) {

        try {

            if (!ChatArgHelper.checkMessage(iMessage))
                throw new IllegalArgumentException("Message arg error!");

            MsgItem msgItem = (MsgItem) iMessage.getMessage();
            // The badge comes from the message's gmod and king flag, while the picture comes from
            // the sender's UserInfo.
            int resourceId = getModResourceId(msgItem.getGmod());
            avatarView.setPrivilege(msgItem.isKingMsg(), resourceId);
            setAvatar(avatarView, (UserInfo) iMessage.getSender().getFriend());

        } catch (Exception e) {
            Log.e(TAG, "setAvatar", e);
            avatarView.resetDefaultAvatar();
        }

    }

    public static void setAvatar(AvatarView avatarView, IFriend iFriend) {

        try {

            if (!ChatArgHelper.checkFriend(iFriend))
                throw new IllegalArgumentException("Friend arg error!");
            avatarView.resetPrivilege();
            setAvatar(avatarView, (UserInfo) iFriend.getFriend());
        } catch (Exception e) {
            Log.e(TAG, "setAvatar", e);
            avatarView.resetDefaultAvatar();
        }

    }

    private static void setAvatar(final AvatarView avatar, final ChatChannel chatChannel) {
        UserInfo userInfo = null;

        // channel type 3: chat room
        if (chatChannel.channelType == 3) {
            // A room with no members gets the static room picture and no tag.
            if (chatChannel.memberUidArray == null || chatChannel.memberUidArray.isEmpty()) {
                avatar.setAvatarResource(R.drawable.mail_pic_flag_31);
            } else {

                // The tag is set before a bitmap is chosen, so a pending load for an earlier
                // channel in this reused view sees a different id and stops.
                avatar.getAvatarView().setTag(chatChannel.channelID);
                if (chatChannel.chatRoomBitmap != null) {
                    avatar.setAvatarBitmap(chatChannel.chatRoomBitmap);
                } else {

                    String path = getChatroomHeadPicPath(avatar.getContext()) + getChatroomHeadPicFile(chatChannel.channelID);
                    // Lookup order is the bitmap held on the channel, then the cache keyed by the
                    // full file path, then the stored file; if none exists, the static room
                    // picture is shown.
                    if (AsyncImageLoader.getInstance().isCacheExistForKey(path)) {
                        avatar.setAvatarBitmap(AsyncImageLoader.getInstance().loadBitmapFromCache(path));
                    } else if (isChatroomHeadPicExist(avatar.getContext(), chatChannel.channelID)) {


                        // The placeholder stays visible while the stored file loads.
                        avatar.setAvatarResource(R.drawable.mail_pic_flag_31);
                        avatar.getAvatarView().setTag(chatChannel.channelID);

                        AsyncImageLoader.getInstance().loadBitmapFromStore(path, new ImageLoaderListener() {
                            @Override
                            public void onImageLoaded(Bitmap bitmap) {
                                try {
                                    // A missing or non-String tag drops the result. An empty tag
                                    // does not block it, but an id other than this channel's does.
                                    if (avatar.getAvatarView().getTag() == null || !(avatar.getAvatarView().getTag() instanceof String)) {
                                        return;
                                    }

                                    String channelId = (String) avatar.getAvatarView().getTag();

                                    if (StringUtils.isNotEmpty(channelId) && !channelId.equals(chatChannel.channelID)) {
                                        return;
                                    }

                                    if (bitmap == null) {
                                        return;
                                    }

                                    // The callback's thread is not relied on; the bitmap is
                                    // applied through the activity's UI thread.
                                    runOnUIThread(avatar.getContext(), avatar, bitmap);


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else {
                        avatar.setAvatarResource(R.drawable.mail_pic_flag_31);
                    }
                }

            }
        } else {

            // Type 2 shows the channel's own user info; other types show the user of the channel's
            // showItem. If there is neither, or no headPic, the default avatar is used.
            if (chatChannel.channelType == 2) {
                userInfo = chatChannel.channelShowUserInfo;
            } else if (chatChannel.showItem != null) {
                userInfo = chatChannel.showItem.getUser();
            }

            if (userInfo == null || TextUtils.isEmpty(userInfo.headPic)) {
                avatar.setDefaultAvatar();
            } else {
                setAvatar(avatar, userInfo);
            }
        }
    }

    private static void setAvatar(AvatarView avatar, UserInfo userInfo) {

        // The default picture is set first, so the view shows something until ImageUtil fills in
        // the head image.
        avatar.setDefaultAvatar();

        ImageUtil.setHeadImage(avatar.getContext(), userInfo.headPic, avatar.getAvatarView(), userInfo);

        // With the frame switch on, a frame is built from the user's frame name and count and then
        // animated; with it off, any previous frame is removed.
        if (SwitchUtils.lordFrameShow) {
            avatar.setFrameDrawable(HeadPicUtil.getHeadFrameDrawable(userInfo.framePicName, userInfo.frameCount));
            avatar.startFrameAnimation();
        } else {
            avatar.setFrameDrawable(null);
        }

    }



    public static String getChatroomHeadPicPath(Context context) {
        if (context == null) {
            return null;
        }
        // A null context gives a null directory.
        return DBHelper.getHeadDirectoryPath(context) + "chatroom/";
    }

    /**
     * channelId 就是 文件名,即标识
     */
    public static String getChatroomHeadPicFile(String channelId) {
        return channelId;
    }

    /**
     * Files with the older ".png" name are deleted by isChatroomHeadPicExist.
     */
    public static String getOldChatroomHeadPicFile(String channelId) {
        return channelId + ".png";
    }

    /**
     * 判断聊天室头像是否存在
     */
    public static boolean isChatroomHeadPicExist(Context context, String channelId) {

        // Checking for the picture also deletes any file under the old ".png" name, ignoring
        // errors, so the check changes storage.
        try {
            String oldPath = getChatroomHeadPicPath(context) + getOldChatroomHeadPicFile(channelId);
            File oldFile = new File(oldPath);
            if (oldFile.exists()) {
                oldFile.delete();
            }
        } catch (Exception e) {

        }

        // For example, channel id "abc" is looked up as the head directory followed by
        // "chatroom/abc".
        String path = getChatroomHeadPicPath(context) + getChatroomHeadPicFile(channelId);
        File file = new File(path);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    private static void runOnUIThread(Context context, final AvatarView avatarView, final Bitmap bitmap) {

        try {
            // The bitmap is applied only when the context is an Activity that is not finishing;
            // otherwise it is dropped without notice.
            if (context == null || !(context instanceof Activity)) {
                return;
            }

            Activity activity = (Activity) context;

            if (activity.isFinishing()) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    avatarView.setAvatarBitmap(bitmap);
                }
            });

        } catch (Exception e) {

        }
    }



    private static int getModResourceId(int gmod) {

        int resourceId = -1;

        // gmod 2, 4 and 5 all map to the same mod drawable. 3 maps to the other background only
        // while the "ecg_chat_show_gm3" switch is enabled, and every other value returns -1; for
        // example, gmod 3 with the switch off gives -1.
        switch (gmod) {
            case 2:
                resourceId = R.drawable.mod;
                break;
            case 4:
                resourceId = R.drawable.mod;
                break;
            case 5:
                resourceId = R.drawable.mod;
                break;
            case 3:
                resourceId = SwitchManager.isEnable("ecg_chat_show_gm3") ? R.drawable.cs_gmod_headback : -1;
                break;
            default:
                break;
        }

        return resourceId;
    }
}

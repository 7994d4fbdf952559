package com.dalrolio.chatservice.view;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.UserManager;

import java.util.ArrayList;
import java.util.List;

/** The older chat's mail list: the player's one-to-one conversations, by the other player's name. */
public class MsgListActivity extends ListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> names = new ArrayList<String>();
        for (ChatChannel channel : ChannelManager.getInstance().getAllMessageChannel()) {
            if (channel.isUserChatChannel()) {
                names.add(UserManager.getInstance().getNameStr(ChannelManager.getInstance().getActualUidFromChannelId(channel.channelID)));
            }
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }
}

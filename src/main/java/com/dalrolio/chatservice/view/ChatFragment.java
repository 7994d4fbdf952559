/*
 * Builds the two-tab chat screen. onCreateView wires each tab to showChannel, which stores the
 * chosen type in ChatServiceController and toggles the two lists, then registers the fragment
 * there so the controller can reach the input and push redraws. getCurrentChannel reads the type
 * back from the controller, so the shown list and the stored type stay in step.
 * notifyDataSetChanged redraws only when the change belongs to the channel this fragment holds for
 * that type.
 */
package com.dalrolio.chatservice.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dalrolio.chatservice.R;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.model.ChannelManager;

/**
 * The chat screen's content: a tab and a channel view for the kingdom (0) and the alliance (1),
 * and the input. Whoever sends reads replyField and listens on addReply.
 */
public class ChatFragment extends Fragment {
    /**
     * Set in onCreateView and null before it.
     */
    public EditText replyField;
    public Button addReply;

    private Button countryTab;
    private Button allianceTab;
    private ChannelView countryChannelView;
    private ChannelView allianceChannelView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.cs__chat_fragment, container, false);
        replyField = (EditText) root.findViewById(R.id.replyField);
        addReply = (Button) root.findViewById(R.id.addReply);
        countryTab = (Button) root.findViewById(R.id.countryTab);
        allianceTab = (Button) root.findViewById(R.id.allianceTab);
        // Each channel is taken from ChannelManager once, when the view is built; these channel
        // views keep the channel objects they got here.
        countryChannelView = new ChannelView(ChannelManager.getInstance().getCountryChannel(),
                (ListView) root.findViewById(R.id.countryListView));
        allianceChannelView = new ChannelView(ChannelManager.getInstance().getAllianceChannel(),
                (ListView) root.findViewById(R.id.allianceListView));
        countryTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChannel(ChannelManager.CHANNEL_TYPE_COUNTRY);
            }
        });
        allianceTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChannel(ChannelManager.CHANNEL_TYPE_ALLIANCE);
            }
        });
        root.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ChatActivity) getActivity()).exitToHost();
            }
        });
        // Shows the type the controller already holds, such as the one ChatActivity set from its
        // intent or the one kept across a recreation.
        showChannel(ChatServiceController.getCurrentChannelType());
        // Registered last, once every view field is set, so callers going through the controller
        // never reach half-built views.
        ChatServiceController.setChatFragment(this);
        return root;
    }

    @Override
    public void onDestroyView() {
        // Unregisters only when no newer fragment has taken this one's place.
        if (ChatServiceController.getChatFragment() == this) ChatServiceController.setChatFragment(null);
        super.onDestroyView();
    }

    /** Shows the channel of this type and makes it the current channel type. */
    private void showChannel(int channelType) {
        // Any type other than alliance falls back to country, e.g. type 7 shows the country list.
        int type = channelType == ChannelManager.CHANNEL_TYPE_ALLIANCE ? channelType : ChannelManager.CHANNEL_TYPE_COUNTRY;
        ChatServiceController.setCurrentChannelType(type);
        boolean alliance = type == ChannelManager.CHANNEL_TYPE_ALLIANCE;
        countryChannelView.messagesListView.setVisibility(alliance ? View.GONE : View.VISIBLE);
        allianceChannelView.messagesListView.setVisibility(alliance ? View.VISIBLE : View.GONE);
        countryTab.setSelected(!alliance);
        allianceTab.setSelected(alliance);
        countryTab.setAlpha(alliance ? 0.6f : 1f);
        allianceTab.setAlpha(alliance ? 1f : 0.6f);
        // Redraws the list just made visible so it shows the channel's current render data.
        getCurrentChannel().refresh();
    }

    /** The channel view of the shown channel. */
    public ChannelView getCurrentChannel() {
        return ChatServiceController.getCurrentChannelType() == ChannelManager.CHANNEL_TYPE_ALLIANCE
                ? allianceChannelView : countryChannelView;
    }

    /**
     * Redraws the channel view of this type after its channel's render data changed. With
     * needCalculateShowTimeIndex the time headers are worked out again first.
     */
    public void notifyDataSetChanged(int channelType, String channelId, boolean needCalculateShowTimeIndex) {
        ChannelView channelView = channelType == ChannelManager.CHANNEL_TYPE_COUNTRY ? countryChannelView
                : channelType == ChannelManager.CHANNEL_TYPE_ALLIANCE ? allianceChannelView : null;
        // The id check drops updates meant for another channel of the same type, such as a
        // different alliance; a channel without an id never redraws here.
        if (channelView == null || channelView.chatChannel.channelID == null
                || !channelView.chatChannel.channelID.equals(channelId)) return;
        // Works out again which rows carry a time header before the redraw, so the adapter reads
        // up-to-date header positions.
        if (needCalculateShowTimeIndex) channelView.chatChannel.getTimeNeedShowMsgIndex();
        channelView.refresh();
    }
}

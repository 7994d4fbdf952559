/*
 * Holds the chat display settings read from a config payload: message type code lists per channel
 * kind, system message counts for country and alliance, a set of tip values, voice recording
 * limits, translate-button types and group-launch channel types. parse builds a fresh instance
 * from a JSONObject. copy lets a holder overwrite its own instance in place, so references handed
 * out earlier see the new values. Arrays start empty, the two counts at 100, the voice limits at
 * 10 and 60, and tips at 0, and these defaults remain for any section parse does not reach.
 */
package com.dalrolio.chatservice.config;

import com.dalrolio.chatservice.chatui.log.SDKLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatSetting {
    private static final String TAG = "ChatSetting";


    /**
     * Type lists default to empty arrays rather than null, so callers can loop over them before
     * any config arrives.
     */
    private int[] countryNormalMessageTypes = new int[]{};
    private int[] countrySystemMessageTypes = new int[]{};
    /**
     * Replaced only by the messageShow section of parse; 100 remains when that section is absent
     * or fails early.
     */
    private int countrySystemMessageCount = 100;

    private int[] allianceNormalMessageTypes = new int[]{};
    private int[] allianceSystemMessageTypes = new int[]{};
    private int allianceSystemMessageCount = 100;

    /**
     * Tip values default to 0 and are set only when their key is present in messageShow.
     */
    private int countryTabTip;
    private int allianceTabTip;
    private int countrySystemTip;
    private int allianceSystemTip;
    private int strangerMessageBoxTip;

    private int[] singleNormalMessageTypes = new int[]{};
    private int[] groupNormalMessageTypes = new int[]{};

    private int normalGroupChatTip;
    private int singleChatTip;
    private int modMessageTip;

    /**
     * These two match the fallbacks that parse passes to optInt, so a missing audio key and a
     * missing audioMessage section give the same values.
     */
    private int voiceCountDown = 10;
    private int voiceMaxDuration = 60;

    /**
     * Filled from the show_translate_button_post_arry key, not from a key with this field's name.
     */
    private int[] translateMessageTypes = new int[]{};

    /**
     * Filled from launch_group_chat.channelTypeArray, outside messageShow.
     */
    private int[] launchGroupChannelTypes = new int[]{};

    /**
     * Takes every field of the argument, but the arrays are assigned by reference, so both objects
     * share the same arrays afterward and an element changed through one shows in the other. A
     * null argument throws at the first read.
     */
    public void copy(ChatSetting chatSetting) {
        this.countryNormalMessageTypes = chatSetting.countryNormalMessageTypes;
        this.countrySystemMessageTypes = chatSetting.countrySystemMessageTypes;
        this.countrySystemMessageCount = chatSetting.countrySystemMessageCount;

        this.allianceNormalMessageTypes = chatSetting.allianceNormalMessageTypes;
        this.allianceSystemMessageTypes = chatSetting.allianceSystemMessageTypes;
        this.allianceSystemMessageCount = chatSetting.allianceSystemMessageCount;

        this.singleNormalMessageTypes = chatSetting.singleNormalMessageTypes;
        this.groupNormalMessageTypes = chatSetting.groupNormalMessageTypes;

        this.voiceCountDown = chatSetting.voiceCountDown;
        this.voiceMaxDuration = chatSetting.voiceMaxDuration;

        this.countryTabTip = chatSetting.countryTabTip;
        this.allianceTabTip = chatSetting.allianceTabTip;
        this.countrySystemTip = chatSetting.countrySystemTip;
        this.allianceSystemTip = chatSetting.allianceSystemTip;
        this.strangerMessageBoxTip = chatSetting.strangerMessageBoxTip;
        this.modMessageTip = chatSetting.modMessageTip;
        this.normalGroupChatTip = chatSetting.normalGroupChatTip;
        this.singleChatTip = chatSetting.singleChatTip;

        this.translateMessageTypes = chatSetting.translateMessageTypes;
        this.launchGroupChannelTypes = chatSetting.launchGroupChannelTypes;
    }

    public int getCountrySystemMessageCount() {
        return countrySystemMessageCount;
    }

    /**
     * Plain store with no range check; parse passes whatever integer the payload holds.
     */
    public void setCountrySystemMessageCount(int countrySystemMessageCount) {
        this.countrySystemMessageCount = countrySystemMessageCount;
    }

    public int[] getCountryNormalMessageTypes() {
        return countryNormalMessageTypes;
    }

    /**
     * Stores the given array itself, with no copy; the same holds for every array setter here.
     */
    public void setCountryNormalMessageTypes(int[] countryNormalMessageTypes) {
        this.countryNormalMessageTypes = countryNormalMessageTypes;
    }

    public int[] getCountrySystemMessageTypes() {
        return countrySystemMessageTypes;
    }

    public void setCountrySystemMessageTypes(int[] countrySystemMessageTypes) {
        this.countrySystemMessageTypes = countrySystemMessageTypes;
    }

    public int getCountryTabTip() {
        return countryTabTip;
    }

    public void setCountryTabTip(int countryTabTip) {
        this.countryTabTip = countryTabTip;
    }

    public int getAllianceSystemMessageCount() {
        return allianceSystemMessageCount;
    }

    public void setAllianceSystemMessageCount(int allianceSystemMessageCount) {
        this.allianceSystemMessageCount = allianceSystemMessageCount;
    }

    public int[] getAllianceNormalMessageTypes() {
        return allianceNormalMessageTypes;
    }

    public void setAllianceNormalMessageTypes(int[] allianceNormalMessageTypes) {
        this.allianceNormalMessageTypes = allianceNormalMessageTypes;
    }

    public int[] getAllianceSystemMessageTypes() {
        return allianceSystemMessageTypes;
    }

    public void setAllianceSystemMessageTypes(int[] allianceSystemMessageTypes) {
        this.allianceSystemMessageTypes = allianceSystemMessageTypes;
    }

    public int getAllianceTabTip() {
        return allianceTabTip;
    }

    public void setAllianceTabTip(int allianceTabTip) {
        this.allianceTabTip = allianceTabTip;
    }

    public int[] getSingleNormalMessageTypes() {
        return singleNormalMessageTypes;
    }

    public void setSingleNormalMessageTypes(int[] singleNormalMessageTypes) {
        this.singleNormalMessageTypes = singleNormalMessageTypes;
    }

    public int[] getGroupNormalMessageTypes() {
        return groupNormalMessageTypes;
    }

    public void setGroupNormalMessageTypes(int[] groupNormalMessageTypes) {
        this.groupNormalMessageTypes = groupNormalMessageTypes;
    }

    public int getVoiceCountDown() {
        return voiceCountDown;
    }

    public void setVoiceCountDown(int voiceCountDown) {
        this.voiceCountDown = voiceCountDown;
    }

    public int getVoiceMaxDuration() {
        return voiceMaxDuration;
    }

    public void setVoiceMaxDuration(int voiceMaxDuration) {
        this.voiceMaxDuration = voiceMaxDuration;
    }

    public int getCountrySystemTip() {
        return countrySystemTip;
    }

    public void setCountrySystemTip(int countrySystemTip) {
        this.countrySystemTip = countrySystemTip;
    }

    public int getAllianceSystemTip() {
        return allianceSystemTip;
    }

    public void setAllianceSystemTip(int allianceSystemTip) {
        this.allianceSystemTip = allianceSystemTip;
    }

    public int getStrangerMessageBoxTip() {
        return strangerMessageBoxTip;
    }

    public void setStrangerMessageBoxTip(int strangerMessageBoxTip) {
        this.strangerMessageBoxTip = strangerMessageBoxTip;
    }

    public int getModMessageTip() {
        return modMessageTip;
    }

    public void setModMessageTip(int modMessageTip) {
        this.modMessageTip = modMessageTip;
    }

    public int getNormalGroupChatTip() {
        return normalGroupChatTip;
    }

    public void setNormalGroupChatTip(int normalGroupChatTip) {
        this.normalGroupChatTip = normalGroupChatTip;
    }

    public int getSingleChatTip() {
        return singleChatTip;
    }

    public void setSingleChatTip(int singleChatTip) {
        this.singleChatTip = singleChatTip;
    }

    public int[] getTranslateMessageTypes() {
        return translateMessageTypes;
    }

    public void setTranslateMessageTypes(int[] translateMessageTypes) {
        this.translateMessageTypes = translateMessageTypes;
    }

    public int[] getLaunchGroupChannelTypes() {
        return launchGroupChannelTypes;
    }

    public void setLaunchGroupChannelTypes(int[] launchGroupChannelTypes) {
        this.launchGroupChannelTypes = launchGroupChannelTypes;
    }

    /**
     * Reads three optional sections of data, messageShow, audioMessage and launch_group_chat, into
     * a new ChatSetting and never returns null. All three share one try, so the first failure
     * stops the rest and the setting comes back with whatever was set before it plus defaults. For
     * example, a messageShow object lacking allianceSystemMessageCount makes the first getInt
     * throw, the error is logged, and the result holds only defaults, since audioMessage and
     * launch_group_chat are never read. A null data throws at the first has call and also yields
     * all defaults.
     */
    public static ChatSetting parse(JSONObject data) {
        ChatSetting setting = new ChatSetting();
        try {
            // Inside messageShow the two counts and the six type arrays are read with getInt and
            // getJSONArray, which throw when the key is missing or of the wrong type, while the
            // tip keys are checked with has first and may be left out.
            if (data.has("messageShow")) {
                JSONObject translateConfig = data.getJSONObject("messageShow");
                setting.setAllianceSystemMessageCount(translateConfig.getInt("allianceSystemMessageCount"));
                setting.setCountrySystemMessageCount(translateConfig.getInt("countrySystemMessageCount"));
                JSONArray countryNormalMessageTypes = translateConfig.getJSONArray("countryNormalMessageTypes");
                if (countryNormalMessageTypes != null) {
                    // Each JSON array is copied element by element with getInt, so [0, 3] becomes
                    // int[]{0, 3}; an element getInt cannot read as an int throws and ends the
                    // parse.
                    int[] countryNormalMessageType = new int[countryNormalMessageTypes.length()];
                    for (int i = 0; i < countryNormalMessageTypes.length(); i++) {
                        countryNormalMessageType[i] = countryNormalMessageTypes.getInt(i);
                    }
                    setting.setCountryNormalMessageTypes(countryNormalMessageType);
                }

                // Read after the country counts and normal types, so a failure here keeps those
                // earlier values but none that follow.
                JSONArray countrySystemMessageTypes = translateConfig.getJSONArray("countrySystemMessageTypes");
                if (countrySystemMessageTypes != null) {
                    int[] countrySystemMessageType = new int[countrySystemMessageTypes.length()];
                    for (int i = 0; i < countrySystemMessageTypes.length(); i++) {
                        countrySystemMessageType[i] = countrySystemMessageTypes.getInt(i);
                    }
                    setting.setCountrySystemMessageTypes(countrySystemMessageType);
                }

                // Optional: the field keeps 0 when the key is absent.
                if (translateConfig.has("country_tab_tip")) {
                    setting.setCountryTabTip(translateConfig.getInt("country_tab_tip"));
                }

                if (translateConfig.has("country_system_tip")) {
                    setting.setCountrySystemTip(translateConfig.getInt("country_system_tip"));
                }

                // Alliance lists are read the same way as the country lists above, in the same
                // all-or-stop manner.
                JSONArray allianceNoemalMessageTypes = translateConfig.getJSONArray("allianceNormalMessageTypes");
                if (allianceNoemalMessageTypes != null) {
                    int[] allianceNormalMessageType = new int[allianceNoemalMessageTypes.length()];
                    for (int i = 0; i < allianceNoemalMessageTypes.length(); i++) {
                        allianceNormalMessageType[i] = allianceNoemalMessageTypes.getInt(i);
                    }
                    setting.setAllianceNormalMessageTypes(allianceNormalMessageType);
                }
                JSONArray allianceSystemMessageTypes = translateConfig.getJSONArray("allianceSystemMessageTypes");
                if (allianceSystemMessageTypes != null) {
                    int[] allianceSystemMessageType = new int[allianceSystemMessageTypes.length()];
                    for (int i = 0; i < allianceSystemMessageTypes.length(); i++) {
                        allianceSystemMessageType[i] = allianceSystemMessageTypes.getInt(i);
                    }
                    setting.setAllianceSystemMessageTypes(allianceSystemMessageType);
                }

                if (translateConfig.has("alliance_tab_tip")) {
                    setting.setAllianceTabTip(translateConfig.getInt("alliance_tab_tip"));
                }

                if (translateConfig.has("alliance_system_tip")) {
                    setting.setAllianceSystemTip(translateConfig.getInt("alliance_system_tip"));
                }

                // Single-chat types are required too; their absence stops the parse before the
                // single, mod and stranger tips are read.
                JSONArray singleNormalMessageTypes = translateConfig.getJSONArray("singleNormalMessageTypes");
                if (singleNormalMessageTypes != null) {
                    int[] singleNormalMessageType = new int[singleNormalMessageTypes.length()];
                    for (int i = 0; i < singleNormalMessageTypes.length(); i++) {
                        singleNormalMessageType[i] = singleNormalMessageTypes.getInt(i);
                    }
                    setting.setSingleNormalMessageTypes(singleNormalMessageType);
                }

                if (translateConfig.has("single_chat_tip")) {
                    setting.setSingleChatTip(translateConfig.getInt("single_chat_tip"));
                }
                if (translateConfig.has("mod_new_message_tip")) {
                    setting.setModMessageTip(translateConfig.getInt("mod_new_message_tip"));
                }
                if (translateConfig.has("stranger_message_box_tip")) {
                    setting.setStrangerMessageBoxTip(translateConfig.getInt("stranger_message_box_tip"));
                }

                // Read late in the section, so it stays empty whenever any earlier required key is
                // missing.
                JSONArray groupNormalMessageTypes = translateConfig.getJSONArray("groupNormalMessageTypes");
                if (groupNormalMessageTypes != null) {
                    int[] groupNormalMessageType = new int[groupNormalMessageTypes.length()];
                    for (int i = 0; i < groupNormalMessageTypes.length(); i++) {
                        groupNormalMessageType[i] = groupNormalMessageTypes.getInt(i);
                    }
                    setting.setGroupNormalMessageTypes(groupNormalMessageType);
                }

                if (translateConfig.has("normal_group_chat_tip")) {
                    setting.setNormalGroupChatTip(translateConfig.getInt("normal_group_chat_tip"));
                }

                // The key name differs from the setter's name; this array fills
                // translateMessageTypes and is the last required key in messageShow.
                JSONArray translateMessageTypes = translateConfig.getJSONArray("show_translate_button_post_arry");
                if (translateMessageTypes != null) {
                    int[] translateMessageType = new int[translateMessageTypes.length()];
                    for (int i = 0; i < translateMessageTypes.length(); i++) {
                        translateMessageType[i] = translateMessageTypes.getInt(i);
                    }
                    setting.setTranslateMessageTypes(translateMessageType);
                }
            }

            if (data.has("audioMessage")) {
                JSONObject audioMessage = data.getJSONObject("audioMessage");
                // Missing keys here fall back to 10 and 60 seconds rather than throwing, unlike
                // the messageShow reads.
                setting.setVoiceCountDown(audioMessage.optInt("countdownSeconds", 10));
                setting.setVoiceMaxDuration(audioMessage.optInt("maxSeconds", 60));
            }

            if (data.has("launch_group_chat")) {
                JSONObject launchGroupChat = data.getJSONObject("launch_group_chat");
                if (launchGroupChat.has("channelTypeArray")) {
                    // optJSONArray gives null when the value is not an array, which leaves
                    // launchGroupChannelTypes at its empty default.
                    JSONArray channelTypeArray = launchGroupChat.optJSONArray("channelTypeArray");
                    if (channelTypeArray != null) {
                        int[] channelTypes = new int[channelTypeArray.length()];
                        for (int i = 0; i < channelTypeArray.length(); i++) {
                            channelTypes[i] = channelTypeArray.getInt(i);
                        }
                        setting.setLaunchGroupChannelTypes(channelTypes);
                    }
                }
            }
        } catch (Exception e) {
            // Errors are logged, not rethrown; the partly filled setting is still returned below.
            SDKLog.e(TAG, "parse error", e);
        }
        return setting;
    }
}

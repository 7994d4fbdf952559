package com.dalrolio.chatservice.controller;

/** Switches the game sets on the chat directly (off until it does). */
public class SwitchUtils {
    public static boolean chatWhiteEnable;
    public static boolean customWebsocketEnable;
    public static boolean lordFrameShow;
    public static boolean messageLimitDisable;
    public static boolean vkShareDisEnable;
}

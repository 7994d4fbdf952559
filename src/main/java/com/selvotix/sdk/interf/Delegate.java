package com.selvotix.sdk.interf;

/** Where the SDK's screens find the game's login listener. */
public class Delegate {
    public static OnSdkLoginListener loginCallback;
}

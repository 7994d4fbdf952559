package com.dalrolio.chatservice.controller;

import android.util.Log;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Calls into the game's chat bridge by method name: a public static method of GAME_BRIDGE with
 * that name and as many parameters as args. A missing bridge class or method, or a failing call,
 * is logged and the call returns; it never throws to the chat.
 */
public class JniController {
    private static final String TAG = "JniController";
    /** The engine bridge class holding the game's static methods. */
    private static final String GAME_BRIDGE = "org.cocos2dx.ext.Native";

    private static final JniController instance = new JniController();

    public static JniController getInstance() {
        return instance;
    }

    public void excuteJNIVoidMethod(String methodName, Object[] args) {
        excuteJNIMethod(methodName, args);
    }

    /** The game's answer, or null when the call did not reach it. */
    public Object excuteJNIMethod(String methodName, Object[] args) {
        Object[] values = args != null ? args : new Object[0];
        try {
            Class<?> bridge = Class.forName(GAME_BRIDGE);
            for (Method method : bridge.getMethods()) {
                if (method.getName().equals(methodName) && Modifier.isStatic(method.getModifiers())
                        && method.getParameterTypes().length == values.length) {
                    return method.invoke(null, values);
                }
            }
            Log.w(TAG, "The game bridge has no method " + methodName);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "No game bridge for " + methodName);
        } catch (Exception | LinkageError e) {
            Log.w(TAG, "Game bridge call " + methodName + " failed", e);
        }
        return null;
    }
}

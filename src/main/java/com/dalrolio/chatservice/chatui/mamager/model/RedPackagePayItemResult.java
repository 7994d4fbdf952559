package com.dalrolio.chatservice.chatui.mamager.model;

/** The game's answer to a red-packet payment: status 0 is paid, otherwise errorMsg says why not. */
public class RedPackagePayItemResult {
    private int status;
    private String errorMsg;

    public int getStatus() {
        return status;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}

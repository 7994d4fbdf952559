package com.dalrolio.ecg.chatui.data.api;

/** A data API of the chat UI: listens to the chat service between init and destroy. */
public interface BaseApi {
    void init();

    void destroy();
}

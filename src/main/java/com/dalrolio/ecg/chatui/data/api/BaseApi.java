package com.dalrolio.ecg.chatui.data.api;

import io.reactivex.Observable;
import io.reactivex.Single;

/** A data API of the chat UI: listens to the chat service between init and destroy. */
public interface BaseApi {
    void init();

    void destroy();

    /** An absent item (null) gives an empty answer, not an exception. */
    static <T> Single<T> single(T value) {
        return value == null ? Observable.<T>empty().singleOrError() : Single.just(value);
    }

    static <T> Observable<T> observable(T value) {
        return value == null ? Observable.<T>empty() : Observable.just(value);
    }
}

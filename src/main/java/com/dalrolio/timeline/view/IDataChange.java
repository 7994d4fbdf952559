package com.dalrolio.timeline.view;

/** The answer of a timeline data request, on the main thread. */
public interface IDataChange<T> {
    void OnSuccess(T data);

    void OnFailed();
}

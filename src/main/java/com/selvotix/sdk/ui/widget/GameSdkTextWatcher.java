package com.selvotix.sdk.ui.widget;

import android.text.Editable;
import android.text.TextWatcher;

/** A TextWatcher whose callbacks do nothing, for the forms to override. */
public class GameSdkTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}

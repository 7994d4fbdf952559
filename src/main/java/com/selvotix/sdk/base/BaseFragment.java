/*
 * Base of the SDK's fragments: onCreateView inflates the subclass's layout into mContentView, then
 * calls findView, initPresenter and lazyFetchData in that order before returning the view. The
 * context kept in onAttach serves the shared loading dialog and the toasts.
 */
package com.selvotix.sdk.base;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/** The SDK's fragments: layout, views, presenter, then the first data. */
public abstract class BaseFragment extends Fragment {

    protected View mContentView;
    protected Context mContext;
    private ProgressDialog mLoading;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment framework adds the returned view
        // to the container itself.
        mContentView = inflater.inflate(getFragmentLayoutID(), container, false);
        findView();
        initPresenter();
        lazyFetchData();
        return mContentView;
    }

    protected abstract void findView();

    protected abstract int getFragmentLayoutID();

    protected abstract void lazyFetchData();

    protected void initPresenter() {
    }

    protected void showLoading() {
        if (mLoading == null) {
            mLoading = new ProgressDialog(mContext);
            // Not cancelable, so Back cannot close it; only hideLoading does.
            mLoading.setCancelable(false);
        }
        mLoading.show();
    }

    protected void hideLoading() {
        if (mLoading != null) {
            mLoading.dismiss();
        }
    }

    protected void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}

/*
 * Turns Android fragment lifecycle events into deduplicated show and hide callbacks that reflect
 * whether the fragment is really in front of the user. It combines view creation, the user-visible
 * hint, isVisible and the parent's own visibility. A show triggers the subclass's onQueryData and
 * then re-checks child BaseFragments, and a hide passes down to children the same way. Subclasses
 * supply onFragmentCreate, onInitData and onQueryData; the keyboard, expand-view and state hooks
 * are empty defaults that containers may forward.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrolio.chatservice.chatui.log.SDKLog;

import java.util.List;

public abstract class BaseFragment extends Fragment implements View.OnAttachStateChangeListener {
    private static final String TAG = "BaseFragment";
    private static boolean DEBUG = true;
    /**
     * Set once onCreateView runs and never reset, so the fragment cannot count as shown before its
     * view exists.
     */
    private boolean mCreateView = false;
    /**
     * Remembers the last reported state so repeated lifecycle events do not fire show or hide
     * twice.
     */
    private boolean mFragmentShow = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onFragmentCreate(savedInstanceState);
    }

    protected abstract void onFragmentCreate(Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCreateView = true;
        // Subclasses that inflate their own view must still call this so the flag above is set.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SDKLog.d(TAG,"onViewCreated");
        // Listening on the view lets attaching it to a window re-evaluate visibility.
        view.addOnAttachStateChangeListener(this);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        SDKLog.d(TAG,"onViewAttachedToWindow");
        // The same check runs on attach, resume and hint change: show if every condition holds,
        // hide only if the view is visible but another condition fails, and otherwise do nothing.
        if (isFragmentShow()) {
            onFragmentShow();
        } else if (isVisible()) {
            onFragmentHide();
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        SDKLog.d(TAG,"onViewDetachedFromWindow");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onInitData();
    }

    protected abstract void onInitData();

    @Override
    public void onResume() {
        SDKLog.d(TAG,"onResume");
        super.onResume();
        if (isFragmentShow()) {
            onFragmentShow();
        } else if (isVisible()) {
            onFragmentHide();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Always reports hidden on pause; onFragmentHide ignores the call if the fragment was not
        // shown.
        onFragmentHide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isFragmentShow()) {
            onFragmentShow();
        } else if (isVisible()) {
            onFragmentHide();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reacts to hide and show transactions directly, without checking the hint or the parent.
        if (hidden) {
            onFragmentHide();
        } else {
            onFragmentShow();
        }
    }

    protected boolean isFragmentShow() {
        // All four must hold, e.g. a page with a false user-visible hint returns false even though
        // its view is visible.
        return mCreateView && getUserVisibleHint() && isVisible() && isParentFragmentShow();
    }

    protected void onFragmentShow() {
        if (DEBUG) {
            SDKLog.d(TAG, "onFragmentShow " + this);
        }
        // Returning early makes onQueryData run once per hidden-to-shown transition.
        if (mFragmentShow) {
            return;
        }
        mFragmentShow = true;
        onQueryData();
        dispatchParentFragmentShow();
    }

    protected abstract void onQueryData();

    protected boolean isFragmentHide() {
        return !isFragmentShow();
    }

    protected void onFragmentHide() {
        if (DEBUG) {
            SDKLog.d(TAG, "onFragmentHide " + this);
        }
        if (!mFragmentShow) {
            return;
        }
        mFragmentShow = false;
        dispatchParentFragmentHide();
    }

    private void dispatchParentFragmentShow() {
        List<Fragment> childList = getChildFragmentManager().getFragments();
        // The child list is guarded against null and empty before iterating.
        if(childList != null && !childList.isEmpty()) {
            for(Fragment fragment : childList) {
                if(fragment instanceof BaseFragment) {
                    BaseFragment baseFragment = (BaseFragment) fragment;
                    // A child is shown only if its own conditions hold, so a child hidden by a
                    // transaction stays hidden.
                    if(baseFragment.isFragmentShow()) {
                        baseFragment.onFragmentShow();
                    }
                }
            }
        }
    }

    private void dispatchParentFragmentHide() {
        List<Fragment> childList = getChildFragmentManager().getFragments();
        if(childList != null && !childList.isEmpty()) {
            for(Fragment fragment : childList) {
                if(fragment instanceof BaseFragment) {
                    BaseFragment baseFragment = (BaseFragment) fragment;
                    // A child that still meets every show condition keeps its current state.
                    if(baseFragment.isFragmentHide()) {
                        baseFragment.onFragmentHide();
                    }
                }
            }
        }
    }

    protected boolean isParentFragmentShow() {
        Fragment parentFragment = getParentFragment();
        if(parentFragment == null) {
            // No parent counts as shown; a parent that is not a BaseFragment counts as hidden, so
            // children of plain fragments never report shown.
            return true;
        }
        if(parentFragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) parentFragment;
            return baseFragment.isFragmentShow();
        }
        return false;
    }

    protected boolean isParentFragmentHide() {
        Fragment parentFragment = getParentFragment();
        // Mirrors isParentFragmentShow: no parent means not hidden, and a non-BaseFragment parent
        // means hidden.
        if(parentFragment == null) {
            return false;
        }
        if(parentFragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) parentFragment;
            return baseFragment.isFragmentHide();
        }
        return true;
    }

    /**
     * Default for fragments without an input area; containers override it to ask their current
     * child.
     */
    public boolean isSoftKeyBoardShow(){
        return  false;
    }

    public void hideExpandView(){
    }

    public void recordState() {
    }

    public void clearState() {
    }

    public void onChoice(boolean isShow) {
    }
}

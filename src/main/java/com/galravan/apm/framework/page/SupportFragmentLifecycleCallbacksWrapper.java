/*
 * Adapts events from the support library's android.support.v4.app FragmentManager to the library's
 * FragmentLifecycleCallbacks, so support-library fragments report through the same callback object
 * as platform and AndroidX fragments. Each of its fourteen overrides makes one matching call on
 * the wrapped object, passing the manager, the fragment and any Context, Bundle or View through
 * unchanged. The Object-typed target parameters accept the support types as they are.
 */
package com.galravan.apm.framework.page;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * Hands every event of the support library's FragmentManager on to a FragmentLifecycleCallbacks.
 */
public class SupportFragmentLifecycleCallbacksWrapper extends FragmentManager.FragmentLifecycleCallbacks {

    /**
     * Target of every forwarded event; only the constructor assigns it.
     */
    private FragmentLifecycleCallbacks mCallbacks;

    /**
     * The reference is stored without a check, so a null one surfaces as NullPointerException on
     * the first event rather than here.
     */
    public SupportFragmentLifecycleCallbacksWrapper(FragmentLifecycleCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    public void onFragmentPreAttached(FragmentManager fm, Fragment f, Context context) {
        mCallbacks.onFragmentPreAttached(fm, f, context);
    }

    @Override
    public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
        mCallbacks.onFragmentAttached(fm, f, context);
    }

    @Override
    public void onFragmentPreCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        mCallbacks.onFragmentPreCreated(fm, f, savedInstanceState);
    }

    @Override
    public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        mCallbacks.onFragmentCreated(fm, f, savedInstanceState);
    }

    @Override
    public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        mCallbacks.onFragmentActivityCreated(fm, f, savedInstanceState);
    }

    @Override
    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
        // Gets the view that onCreateView returned. Without a view, neither this event nor
        // viewDestroyed comes, so the test fragment returns a plain View.
        mCallbacks.onFragmentViewCreated(fm, f, v, savedInstanceState);
    }

    @Override
    public void onFragmentStarted(FragmentManager fm, Fragment f) {
        mCallbacks.onFragmentStarted(fm, f);
    }

    @Override
    public void onFragmentResumed(FragmentManager fm, Fragment f) {
        mCallbacks.onFragmentResumed(fm, f);
    }

    @Override
    public void onFragmentPaused(FragmentManager fm, Fragment f) {
        mCallbacks.onFragmentPaused(fm, f);
    }

    @Override
    public void onFragmentStopped(FragmentManager fm, Fragment f) {
        mCallbacks.onFragmentStopped(fm, f);
    }

    @Override
    public void onFragmentSaveInstanceState(FragmentManager fm, Fragment f, Bundle outState) {
        mCallbacks.onFragmentSaveInstanceState(fm, f, outState);
    }

    @Override
    public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
        mCallbacks.onFragmentViewDestroyed(fm, f);
    }

    @Override
    public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
        mCallbacks.onFragmentDestroyed(fm, f);
    }

    @Override
    public void onFragmentDetached(FragmentManager fm, Fragment f) {
        mCallbacks.onFragmentDetached(fm, f);
    }
}

/*
 * Implements every ILifeCycleListener hook as a no-op, so a subclass overrides only the hooks it
 * needs, as FragmentLifeCycleHelper does with beforeActivityCreate alone.
 */
package com.galravan.apm.framework.page;

import android.app.Activity;
import android.os.Bundle;

/**
 *  本类解决Activity的生命周期监听，所有支持Activity基本生命周期的框架，都要继承它
 */
public class ActivityLifeCycleCallbackAdapter implements ActivityLifeCycleHelper.ILifeCycleListener {
    /**
     * Each of the twelve hooks here has an empty body, so ActivityLifeCycleHelper can call all of
     * them on every lifecycle step without any effect unless a subclass overrides them.
     */
    @Override
    public void beforeActivityCreate(Activity activity, Bundle savedInstanceState) {
        // empty
    }

    @Override
    public void afterActivityCreate(Activity activity, Bundle savedInstanceState) {
        // empty
    }

    @Override
    public void beforeActivityResume(Activity activity) {
        // empty
    }

    @Override
    public void afterActivityResume(Activity activity) {
        // empty
    }

    @Override
    public void beforeActivityDestroy(Activity activity) {
        // empty
    }

    @Override
    public void afterActivityDestroy(Activity activity) {
        // empty
    }

    @Override
    public void beforeActivityStart(Activity activity) {
        // empty
    }

    @Override
    public void afterActivityStart(Activity activity) {
        // empty
    }

    @Override
    public void beforeActivityStop(Activity activity) {
        // empty
    }

    @Override
    public void afterActivityStop(Activity activity) {
        // empty
    }

    @Override
    public void beforeActivityPause(Activity activity) {
        // empty
    }

    @Override
    public void afterActivityPause(Activity activity) {
        // empty
    }
}

/*
 * Defines the fragment lifecycle hooks with empty default bodies, so a subclass overrides only the
 * ones it needs. Managers and fragments are typed as Object, so one callback can receive
 * framework, support and AndroidX fragments alike. A subclass must check and cast each argument to
 * the type it expects.
 */
package com.galravan.apm.framework.page;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Fragment 生命周期的回调接口, 定义为一个抽象类而不定义为接口,于是在外部实现的时候必须继承该类
 */
public abstract class FragmentLifecycleCallbacks {

    /**
     * FragmentLifeCycleHelper's dispatcher calls these bodies through super before forwarding to
     * the registered callbacks. Any code added here therefore runs on every event from every
     * activity.
     */
    public void onFragmentPreAttached(Object fragmentManager, Object fragment, Context context){}

    public void onFragmentAttached(Object fragmentManager, Object fragment, Context context){}

    public void onFragmentPreCreated(Object fragmentManager, Object fragment, Bundle savedInstanceState){}

    public void onFragmentCreated(Object fragmentManager, Object fragment, Bundle savedInstanceState){}

    public void onFragmentActivityCreated(Object fragmentManager, Object fragment, Bundle savedInstanceState){
    }

    public void onFragmentViewCreated(Object fragmentManager, Object fragment, View v, Bundle savedInstanceState){
    }

    /**
     * Hooks with a parameter named f receive the fragment itself, the same object that other hooks
     * receive as fragment.
     */
    public void onFragmentStarted(Object fragmentManager, Object f){}

    public void onFragmentResumed(Object fragmentManager, Object f){}

    public void onFragmentPaused(Object fragmentManager, Object f){}

    public void onFragmentStopped(Object fragmentManager, Object f){}

    public void onFragmentSaveInstanceState(Object fragmentManager, Object fragment, Bundle outState){}

    public void onFragmentViewDestroyed(Object fragmentManager, Object f){}

    public void onFragmentDestroyed(Object fragmentManager, Object f){}

    public void onFragmentDetached(Object fragmentManager, Object f){}

}

/*
 * Swaps the process's Instrumentation for a subclass that runs registered listeners around six
 * Activity lifecycle calls: create, start, resume, pause, stop and destroy. The swap happens once,
 * when this class is initialised, through reflection on the hidden ActivityThread. Any failure
 * there is swallowed, and then no listener is ever called. Listeners live in one static set that
 * the wrapper reads on every dispatch, so they can be registered or removed at any time after
 * that.
 */
package com.galravan.apm.framework.page;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 *  本类控制Activity的生命周期
 *
 */
public class ActivityLifeCycleHelper {

    /**
     * The before* hook runs before the Instrumentation call reaches the activity's own callback,
     * and the after* hook runs once it returns. Listeners run in registration order.
     */
    public interface ILifeCycleListener{
        void beforeActivityCreate(Activity activity, Bundle savedInstanceState);
        void afterActivityCreate(Activity activity, Bundle savedInstanceState);
        void beforeActivityResume(Activity activity);
        void afterActivityResume(Activity activity);
        void beforeActivityDestroy(Activity activity);
        void afterActivityDestroy(Activity activity);
        void beforeActivityStart(Activity activity);
        void afterActivityStart(Activity activity);
        void beforeActivityStop(Activity activity);
        void afterActivityStop(Activity activity);
        void beforeActivityPause(Activity activity);
        void afterActivityPause(Activity activity);
    }

    /**
     * Each override runs the before hooks, then super, whose default Instrumentation body invokes
     * the activity's own lifecycle method, then the after hooks.
     */
    private static class ApplicationInstrumentation extends Instrumentation {

        /**
         * The Instrumentation that ActivityThread held when the swap happened.
         */
        Instrumentation mBase;

        public ApplicationInstrumentation(Instrumentation base) {
            super();
            mBase = base;
        }

        @Override
        public void callActivityOnCreate(Activity activity, Bundle icicle) {
            // If a before hook throws, the exception propagates, and neither the activity's own
            // onCreate nor any after hook runs for this call.
            for(ILifeCycleListener lifeCycleListener:lifeCycleListeners){
                lifeCycleListener.beforeActivityCreate(activity, icicle);
            }
            super.callActivityOnCreate(activity, icicle);
            for(ILifeCycleListener lifeCycleListener:lifeCycleListeners){
                lifeCycleListener.afterActivityCreate(activity, icicle);
            }
        }

        @Override
        public void callActivityOnResume(Activity activity){
            for(ILifeCycleListener lifeCycleListener:lifeCycleListeners){
                lifeCycleListener.beforeActivityResume(activity);
            }
            super.callActivityOnResume(activity);
            for(ILifeCycleListener lifeCycleListener:lifeCycleListeners){
                lifeCycleListener.afterActivityResume(activity);
            }
        }

        @Override
        public void callActivityOnDestroy(Activity activity) {
            for(ILifeCycleListener lifeCycleListener:lifeCycleListeners){
                lifeCycleListener.beforeActivityDestroy(activity);
            }
            super.callActivityOnDestroy(activity);
            for(ILifeCycleListener lifeCycleListener:lifeCycleListeners){
                lifeCycleListener.afterActivityDestroy(activity);
            }
        }

        @Override
        public void callActivityOnStop(Activity activity) {
            for(ILifeCycleListener lifeCycleListener:lifeCycleListeners){
                lifeCycleListener.beforeActivityStop(activity);
            }
            super.callActivityOnStop(activity);
            for(ILifeCycleListener lifeCycleListener:lifeCycleListeners){
                lifeCycleListener.afterActivityStop(activity);
            }
        }

        @Override
        public void callActivityOnStart(Activity activity){
            for(ILifeCycleListener lifeCycleListener:lifeCycleListeners){
                lifeCycleListener.beforeActivityStart(activity);
            }
            super.callActivityOnStart(activity);
            for(ILifeCycleListener lifeCycleListener:lifeCycleListeners){
                lifeCycleListener.afterActivityStart(activity);
            }
        }

        @Override
        public void callActivityOnPause(Activity activity) {
            for(ILifeCycleListener lifeCycleListener:lifeCycleListeners){
                lifeCycleListener.beforeActivityPause(activity);
            }
            super.callActivityOnPause(activity);
            for(ILifeCycleListener lifeCycleListener:lifeCycleListeners){
                lifeCycleListener.afterActivityPause(activity);
            }
        }
    }

    /**
     * Listeners are read on every lifecycle dispatch. Adding or removing one, even from within a
     * callback, changes which listeners the next event reaches.
     */
    private static Set<ILifeCycleListener> lifeCycleListeners = new CopyOnWriteArraySet<>();
    static{
        // This runs once, on first use of the class, for example on the first
        // registerLifeCycleListener call. Lifecycle calls that happened before that are not
        // reported.
        replaceInstrumentation();
    }

    /**
     * Reads the current ActivityThread through its static currentActivityThread method. It then
     * reads that object's mInstrumentation field and writes a wrapper around the old value back
     * into the same field.
     */
    private static void replaceInstrumentation() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThreadClass.getDeclaredMethod("currentActivityThread");
            currentActivityThreadMethod.setAccessible(true);
            //获取主线程对象
            Object activityThread = currentActivityThreadMethod.invoke(null);
            //拿到原始的 mInstrumentation字段
            Field mInstrumentationField = activityThreadClass.getDeclaredField("mInstrumentation");
            mInstrumentationField.setAccessible(true);
            // The existing instance is read before it is overwritten, so the wrapper can be built
            // around it.
            Instrumentation mInstrumentation = (Instrumentation) mInstrumentationField.get(activityThread);
            //将原始的mInstrumentation对象保存，并替换原始的mInstrumentation对象
            Instrumentation applicationInstrumentation = new ApplicationInstrumentation(mInstrumentation);
            // From here on, ActivityThread sends each activity lifecycle call through
            // ApplicationInstrumentation.
            mInstrumentationField.set(activityThread, applicationInstrumentation);
        } catch (Throwable ignore) {

        }
    }

    /**
     * A null listener is ignored. Adding a listener that is already in the set has no effect.
     */
    public static void registerLifeCycleListener(ILifeCycleListener listener){
       if(listener == null){
           return;
       }
       lifeCycleListeners.add(listener);
    }

    /**
     * A null listener, or one that was never registered, leaves the set unchanged.
     */
    public static void unRegisterLifeCycleListener(ILifeCycleListener listener){
        if(listener == null){
            return;
        }
        lifeCycleListeners.remove(listener);
    }

}

/*
 * Installs a lifecycle-reporting Instrumentation into the running process by reflection and passes
 * activity create, resume and destroy events to registered listeners. The static block swaps the
 * process's current Instrumentation for a subclass when the class is first initialized, so the
 * first register or unregister call is enough to install it. Each overridden callback calls every
 * listener's before method, runs the default Instrumentation handling through super, then calls
 * every after method.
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
 * Instrumentation代理类
 *
 *
 */

public class InstrumentationHooker {

    static {
        // Runs once per class loader, on whichever thread first touches this class.
        replaceInstrumentation();
    }

    /**
     * Finds the process's ActivityThread, reads its Instrumentation field and writes back a
     * wrapper around it. Any reflection failure is printed and swallowed, which leaves the
     * original Instrumentation in place, so listeners are never called.
     */
    private static void replaceInstrumentation() {
        try {
            Class<?> activityThreadClass = Class
                    .forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThreadClass.getDeclaredMethod("currentActivityThread");
            currentActivityThreadMethod.setAccessible(true);
            // currentActivityThread is static, so invoke takes null as its target.
            Object currentActivityThread = currentActivityThreadMethod.invoke(null);

            Field mInstrumentationField = activityThreadClass.getDeclaredField("mInstrumentation");
            mInstrumentationField.setAccessible(true);
            Instrumentation mInstrumentation = (Instrumentation) mInstrumentationField.get(currentActivityThread);
            Instrumentation applicationInstrumentation = new ApplicationInstrumentation(mInstrumentation);
            // From here on, the framework routes activity create, resume and destroy through the
            // overrides below.
            mInstrumentationField.set(currentActivityThread, applicationInstrumentation);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Each pair brackets one framework call: before runs ahead of the default handling, after runs
     * once it returns.
     */
    public interface ILifeCycleListener {
        void beforeActivityCreate(Activity activity);
        void afterActivityCreate(Activity activity);
        void beforeActivityResume(Activity activity);
        void afterActivityResume(Activity activity);
        void beforeActivityDestroy(Activity activity);
        void afterActivityDestroy(Activity activity);
    }

    private static class ApplicationInstrumentation extends Instrumentation {

        Instrumentation mBase;

        public ApplicationInstrumentation(Instrumentation base) {
            mBase = base;
        }


        @Override
        public void callActivityOnCreate(Activity activity, Bundle icicle) {
            // A listener that throws ends this loop and skips both the super call and the after
            // notifications.
            for(ILifeCycleListener lifeCycleListener : lifeCycleListeners) {
                lifeCycleListener.beforeActivityCreate(activity);
            }
            super.callActivityOnCreate(activity, icicle);
            for(ILifeCycleListener lifeCycleListener : lifeCycleListeners) {
                lifeCycleListener.afterActivityCreate(activity);
            }
        }

        @Override
        public void callActivityOnResume(Activity activity) {
            for(ILifeCycleListener lifeCycleListener : lifeCycleListeners) {
                lifeCycleListener.beforeActivityResume(activity);
            }
            super.callActivityOnResume(activity);
            for(ILifeCycleListener lifeCycleListener : lifeCycleListeners) {
                lifeCycleListener.afterActivityResume(activity);
            }
        }

        @Override
        public void callActivityOnDestroy(Activity activity) {
            for(ILifeCycleListener lifeCycleListener : lifeCycleListeners) {
                lifeCycleListener.beforeActivityDestroy(activity);
            }
            super.callActivityOnDestroy(activity);
            for(ILifeCycleListener lifeCycleListener : lifeCycleListeners) {
                lifeCycleListener.afterActivityDestroy(activity);
            }
        }
    }

    /**
     * Assigned after the static block runs, which is fine because it is only read when a lifecycle
     * callback arrives. Being a set, duplicates are kept once; copied on write, so a listener may
     * register or unregister one from within a callback. Listeners run in registration order.
     */
    private static Set<ILifeCycleListener> lifeCycleListeners = new CopyOnWriteArraySet<>();

    /**
     * Calling this also triggers the hook install if the class was not yet initialized.
     */
    public static void registerLifeCycleListener(ILifeCycleListener listener) {
        if(listener == null) {
            return;
        }
        lifeCycleListeners.add(listener);
    }

    public static void unRegisterLifeCycleListener(ILifeCycleListener listener) {
        if(listener == null) {
            return;
        }
        // Removing a listener that is not registered leaves the set unchanged.
        lifeCycleListeners.remove(listener);
    }
}

package com.galravan.apm.framework.page;

import android.app.Instrumentation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The host's part that Robolectric needs: it makes a new ActivityThread for every test, while the
 * helpers hook the one they find when their class is first loaded, once per JVM.
 */
public final class HookHost {

    /** Puts the helper's own hook on this test's ActivityThread, exactly once. */
    public static void install(Class<?> helper) throws Exception {
        Class.forName(helper.getName(), true, helper.getClassLoader());
        restore();
        Method replace = helper.getDeclaredMethod("replaceInstrumentation");
        replace.setAccessible(true);
        replace.invoke(null);
    }

    /** Puts back the Instrumentation that the hooks replaced, which Robolectric finishes after a test. */
    public static void restore() throws Exception {
        Class<?> threadClass = Class.forName("android.app.ActivityThread");
        Object thread = threadClass.getDeclaredMethod("currentActivityThread").invoke(null);
        Field field = threadClass.getDeclaredField("mInstrumentation");
        field.setAccessible(true);
        Instrumentation current = (Instrumentation) field.get(thread);
        while (current.getClass().getName().endsWith("$ApplicationInstrumentation")) {
            Field base = current.getClass().getDeclaredField("mBase");
            base.setAccessible(true);
            current = (Instrumentation) base.get(current);
        }
        field.set(thread, current);
    }
}

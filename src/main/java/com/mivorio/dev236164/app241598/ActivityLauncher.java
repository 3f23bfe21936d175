package com.mivorio.dev236164.app241598;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Helps launch other activities.
 */
public final class ActivityLauncher {
    /**
     * Launches intent.
     * @param activity Base activity.
     * @param intent Intent to start activity.
     */
    public static void launchIntent(final Activity activity,
                                    final Intent intent) {
        // No intent flags are added here, unlike launchActivityByName, which adds CLEAR_TOP.
        LifecycleHelper.prepare();
        LifecycleHelper.runTask(activity,
                new StartActivityTask(activity, intent));
    }

    /**
     * Launches an activity by name.
     * @param activity Activity to base this off of.
     * @param classname Class name for activity.
     * @param itemName Name of item, used in the error message.
     */
    public static void launchActivityByName(final Activity activity,
                                           final String classname,
                                           final String itemName) {
        // The class name is taken relative to the app's package name. For example, "Foo" in
        // package "a.b" resolves to "a.b.Foo".
        final String fullClassName = activity.getPackageName() + "." + classname;

        try {
            final Class<?> clazz = Class.forName(fullClassName);
            if (Activity.class.isAssignableFrom(clazz)) {
                final Intent intent = new Intent(activity, clazz);
                // CLEAR_TOP brings an existing instance forward and removes the activities above
                // it, instead of stacking a duplicate.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                LifecycleHelper.prepare();
                LifecycleHelper.runTask(activity,
                        new StartActivityTask(activity, intent));
            } else {
                // Not an activity: call its runIntent methods instead
                final Object activityRunner = clazz.newInstance();
                final Method[] methods = clazz.getDeclaredMethods();
                for (Method method : methods) {
                    // Every declared method named runIntent is invoked with the activity.
                    // Exceptions thrown inside it are swallowed, one call after another.
                    if (method.getName().equals("runIntent")) {
                        try {
                            method.invoke(activityRunner, activity);
                        } catch (InvocationTargetException e) {
                        }
                    }
                }
            }
        } catch (final ClassNotFoundException e) {
            String message = "Unknown class '" + fullClassName + "' for '";
            message += itemName + "' activity.";
            Log.e("ActivityLauncher", message, e);
        } catch (final java.lang.InstantiationException e) {
            Log.e("ActivityLauncher", "Cannot instantiate '" + fullClassName + "' for '" + itemName + "'.", e);
        } catch (final IllegalAccessException e) {
            Log.e("ActivityLauncher", "Cannot access '" + fullClassName + "' for '" + itemName + "'.", e);
        }
    }
}

/*
 * Turns resource names into ids at run time through Resources.getIdentifier, so code can reach
 * layouts, views, strings, drawables, colors, animations and raw files without compiled R
 * constants. Each typed getter passes its resource type name to one private lookup.
 */
package com.torrevan.baselib.utils;

import android.content.Context;

/** Looks up the app's resources by name; 0 when there is none of that name. */
public class GetResUtils {

    private static int getResId(Context context, String name, String type) {
        // The package name comes from the context, so names resolve against the running app that
        // owns the context, not against this class's package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getResId(context, name, "string");
    }

    /** The text of the string resource {@code name}. */
    public static String getString(Context context, String name) {
        // With no such string the id is 0, and Context.getString then throws
        // Resources.NotFoundException instead of returning null.
        return context.getString(getStringId(context, name));
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getResId(context, name, "color");
    }

    public static int getAnimId(Context context, String name) {
        return getResId(context, name, "anim");
    }

    public static int getRawId(Context context, String name) {
        return getResId(context, name, "raw");
    }
}

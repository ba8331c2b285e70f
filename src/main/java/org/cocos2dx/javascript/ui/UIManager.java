/*
 * Turns resource names into ids at run time through Resources.getIdentifier, scoped to the calling
 * context's package. Each public method fixes the resource type.
 */
package org.cocos2dx.javascript.ui;

import android.content.Context;

/**
 * Looks resources up by name in the app's package.
 */
public class UIManager {

    public static int getLayout(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getID(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getDrawable(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    private static int getResId(Context context, String name, String type) {
        // Returns 0 when no resource of that type has the name.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

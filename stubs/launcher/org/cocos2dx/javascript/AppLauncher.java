/*
 * The start: stands in for the Cocos engine host. Robolectric builds AppActivity, then each line
 * of the calls file (-Dcalls=...) is one call of the game's JS into AppActivity,
 * "method<TAB>arg<TAB>...", or "click<TAB>view-id-name[<TAB>position]" to tap a view (or a grid
 * cell) of the dialog on top. After each line the main looper runs and what came of it is printed.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.ui.UIManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).create().start().resume().visible().get();
        int toasts = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "stubs/example-calls.txt")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] parts = line.split("\t", -1);
            if (parts[0].equals("click")) {
                click(activity, parts);
            } else {
                System.out.println("returns: " + call(parts));
            }
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                System.out.println("opens: " + started.getAction() + " " + started.getData());
            }
            List<String> names = new ArrayList<>();
            for (DialogFragment dialog : showing(activity)) {
                names.add(dialog.getClass().getSimpleName());
            }
            System.out.println("dialogs: " + names);
        }
    }

    /** A public static method of AppActivity by name, as the engine's reflection bridge calls it. */
    private static Object call(String[] parts) throws Exception {
        for (Method method : AppActivity.class.getMethods()) {
            // Takes the first public static method with this name and argument count, unlike the
            // engine's reflection bridge, which picks the method by class name and JNI signature.
            if (method.getName().equals(parts[0]) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == parts.length - 1) {
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    String arg = parts[i + 1];
                    // Only double and int parameters are parsed; any other parameter gets the text
                    // as it is, where the engine's bridge also converts float and boolean
                    // arguments.
                    args[i] = types[i] == double.class ? Double.parseDouble(arg)
                            : types[i] == int.class ? Integer.parseInt(arg) : arg;
                }
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(parts[0] + " with " + (parts.length - 1) + " arguments");
    }

    private static void click(AppActivity activity, String[] parts) {
        List<DialogFragment> dialogs = showing(activity);
        View root = dialogs.get(dialogs.size() - 1).getDialog().getWindow().getDecorView();
        View view = root.findViewById(UIManager.getID(activity, parts[1]));
        if (parts.length > 2) {
            int position = Integer.parseInt(parts[2]);
            AdapterView<?> grid = (AdapterView<?>) view;
            grid.performItemClick(grid.getChildAt(position), position, position);
        } else {
            view.performClick();
        }
    }

    /** The dialogs showing, oldest first. */
    static List<DialogFragment> showing(AppActivity activity) {
        List<DialogFragment> dialogs = new ArrayList<>();
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                dialogs.add((DialogFragment) fragment);
            }
        }
        return dialogs;
    }
}

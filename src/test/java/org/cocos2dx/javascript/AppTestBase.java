/*
 * Shared Robolectric base. Before each test it empties ChargeHelper, MMKV and the JS script log,
 * puts AppActivity's static maps back and clears its public Boolean flags. It then builds an
 * activity controller that has not been started yet. Tests call start to run the lifecycle, idle
 * to move the main looper's clock, lastJs to read what reached JS, and dialog, view and click to
 * drive the dialogs on screen.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;

import com.adflow.ChargeHelper;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.ui.UIManager;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts AppActivity as the engine host does, from a clean store, MMKV and JS side. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    // AppActivity's statics live as long as the test sandbox: keep the defaults to put back
    private static final Map<String, String> PRICES = new HashMap<>(AppActivity.productsMap);
    /**
     * Both copies are taken once when the class loads, before any test can change the maps.
     */
    private static final Map<String, String> SETTINGS = new HashMap<>(AppActivity.abtestMap);

    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void resetApp() throws Exception {
        ChargeHelper.reset();
        MMKV.defaultMMKV().clearAll();
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        // putAll restores the default prices but keeps any extra key a test added; abtestMap is
        // cleared first, so it comes back exact.
        AppActivity.productsMap.putAll(PRICES);
        AppActivity.abtestMap.clear();
        AppActivity.abtestMap.putAll(SETTINGS);
        // getFields sees only public fields, and only those declared as boxed Boolean are reset.
        // Public statics of any other type keep what the last test left.
        for (Field field : AppActivity.class.getFields()) {
            if (field.getType() == Boolean.class) {
                field.set(null, false);
            }
        }
        // Built but not started, so a test can change settings or ChargeHelper before start runs
        // the lifecycle.
        controller = Robolectric.buildActivity(AppActivity.class);
    }

    protected AppActivity start() {
        activity = controller.setup().get();
        return activity;
    }

    protected static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected static String lastJs() {
        // Runs tasks that are already due, so scripts posted to the main thread are recorded
        // first. Gives null when nothing was sent.
        idle(0);
        return Cocos2dxJavascriptJavaBridge.scripts.isEmpty() ? null
                : Cocos2dxJavascriptJavaBridge.scripts.get(Cocos2dxJavascriptJavaBridge.scripts.size() - 1);
    }

    /** The newest showing dialog of that class, or null. */
    protected DialogFragment dialog(Class<?> type) {
        idle(0);
        DialogFragment top = null;
        // Keeps the last match in the order that showing returns.
        for (DialogFragment dialog : AppLauncher.showing(activity)) {
            if (type.isInstance(dialog)) {
                top = dialog;
            }
        }
        return top;
    }

    protected <T extends View> T view(Class<?> dialogType, String idName) {
        // Searches the dialog's own window, not the activity; if no such dialog is showing, dialog
        // returns null and this throws NullPointerException.
        return dialog(dialogType).getDialog().findViewById(UIManager.getID(activity, idName));
    }

    protected void click(Class<?> dialogType, String idName) {
        view(dialogType, idName).performClick();
        // Lets work that the click posted run before the test checks anything.
        idle(0);
    }
}

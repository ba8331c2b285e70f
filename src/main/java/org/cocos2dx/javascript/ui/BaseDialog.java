/*
 * Base for the app's dialogs. A subclass names a layout, onCreateView inflates it, and onStart
 * applies the full-screen and background settings to the dialog window. The setters only store
 * values that onStart reads, so they must run before the dialog starts to affect that showing.
 */
package org.cocos2dx.javascript.ui;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog that shows the layout of getLayoutResId(). Set it up before it is shown.
 */
public abstract class BaseDialog extends DialogFragment {

    private boolean fullScreen;
    private int backgroundResId;

    protected abstract int getLayoutResId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // dialog itself.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (fullScreen) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Zero means no background was set, so the window keeps its theme background.
        if (backgroundResId != 0) {
            window.setBackgroundDrawableResource(backgroundResId);
        }
    }

    /** When true, back does not close the dialog. */
    public void disableBackPress(boolean disable) {
        // setCancelable(false) also stops a tap outside the dialog from cancelling it.
        setCancelable(!disable);
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * Takes a drawable resource id, not a colour value; onStart passes it to
     * setBackgroundDrawableResource.
     */
    public void setDialogBackgroundColor(int drawableResId) {
        this.backgroundResId = drawableResId;
    }

    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        // Commits even after the activity has saved its state, where show would throw; the added
        // dialog can then be lost if that state is restored.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }
}

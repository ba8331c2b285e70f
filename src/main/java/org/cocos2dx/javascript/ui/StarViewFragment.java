/*
 * Rating dialog. Rate opens the store details page for the running package through a market: URI
 * and then dismisses; exit only dismisses.
 */
package org.cocos2dx.javascript.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Asks the player to rate the game on its store page.
 */
public class StarViewFragment extends BaseDialog {

    @Override
    protected int getLayoutResId() {
        return UIManager.getLayout(getActivity(), "fragment_star_view_layout");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(UIManager.getID(getActivity(), "btn_rate")).setOnClickListener(v -> {
            // The id comes from getPackageName, so it follows the installed package. If no app
            // handles market: URIs, startActivity throws ActivityNotFoundException.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
            dismiss();
        });
        view.findViewById(UIManager.getID(getActivity(), "btn_exit")).setOnClickListener(v -> dismiss());
    }
}

/*
 * Dialog whose buy button shows the deluxe pack's price and starts a charge for deluxe_pack_train.
 * The exit button only dismisses.
 */
package org.cocos2dx.javascript.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.adflow.ChargeHelper;

import org.cocos2dx.javascript.AppActivity;

/**
 * Offers the deluxe pack. AppActivity.chargeFinish closes it once the pack or no_ads is bought.
 */
public class GiftFragment extends BaseDialog {

    @Override
    protected int getLayoutResId() {
        // Looked up by name at run time, so a layout that has been renamed gives 0 instead of a
        // compile error.
        return UIManager.getLayout(getActivity(), "fragment_gift_view_layout");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button btnBuy = view.findViewById(UIManager.getID(getActivity(), "btn_deluxe_pack_text"));
        // Reads productsMap once, when the view is created, so a price that changes later doesn't
        // reach a dialog already open.
        btnBuy.setText(AppActivity.productsMap.get("deluxe_pack_train"));
        btnBuy.setOnClickListener(v -> ChargeHelper.charge("deluxe_pack_train"));
        view.findViewById(UIManager.getID(getActivity(), "btn_exit")).setOnClickListener(v -> dismiss());
    }
}

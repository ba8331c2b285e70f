/*
 * Drives the gift and rating dialogs through their buttons. It checks that delivering the deluxe
 * pack closes the gift and that the eighth counted interstitial call opens the rating dialog.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.adflow.ChargeHelper;

import org.cocos2dx.javascript.ui.GiftFragment;
import org.cocos2dx.javascript.ui.StarViewFragment;
import org.junit.Test;

public class DialogTest extends AppTestBase {

    @Test
    public void giftShowsDeluxePriceBuysItAndClosesOnDelivery() {
        start();
        AppActivity.chargeInit("");
        ChargeHelper.setPaid(true);
        // The catalogue is empty, so the gift button shows the default deluxe price from
        // productsMap.
        AppActivity.chargeOpen("gift", "");
        assertEquals("$14.99", this.<TextView>view(GiftFragment.class, "btn_deluxe_pack_text").getText().toString());

        click(GiftFragment.class, "btn_deluxe_pack_text");
        String paid = lastJs();
        assertTrue(paid.startsWith("window.newCallNative.callbackCharge(\"deluxe_pack_train\""));
        // Delivery closes the gift, resends the config to JS and makes shouldRemoveAd answer 1.
        AppActivity.chargeFinish("deluxe_pack_train", paid.replaceAll(".*\"(order-\\d+)\".*", "$1"), "{}");
        assertNull(dialog(GiftFragment.class));
        assertTrue(lastJs().startsWith("window.newCallNative.callbackAbConf("));
        assertEquals("1", AppActivity.shouldRemoveAd());
    }

    @Test
    public void giftExitCloses() {
        start();
        AppActivity.chargeOpen("gift", "");
        click(GiftFragment.class, "btn_exit");
        assertNull(dialog(GiftFragment.class));
    }

    @Test
    public void eighthCountedInterstitialCallAsksForARating() {
        start();
        // Seven counted zhuxian calls leave no rating dialog; the eighth opens one.
        for (int i = 0; i < 7; i++) {
            AppActivity.fullPlay("zhuxian");
        }
        assertNull(dialog(StarViewFragment.class));
        AppActivity.fullPlay("zhuxian");
        assertNotNull(dialog(StarViewFragment.class));

        click(StarViewFragment.class, "btn_rate");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The package id in the store URI is the test build's package name.
        assertEquals("market://details?id=org.cocos2dx.javascript", store.getDataString());
        assertNull(dialog(StarViewFragment.class));
    }
}

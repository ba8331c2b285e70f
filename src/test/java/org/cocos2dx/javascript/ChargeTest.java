/*
 * Checks purchases end to end against ChargeHelper: packs restored at chargeInit, paid orders
 * passed to JS, and which deliveries confirm an order so that recovery stops resending it.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adflow.ChargeHelper;
import com.tencent.mmkv.MMKV;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;

public class ChargeTest extends AppTestBase {

    @Test
    public void chargeInitRestoresOwnedPacksThenPassesPaidPurchasesToJs() {
        // Flags written to MMKV before start stand for earlier purchases.
        MMKV.defaultMMKV().encode("no_ads", true);
        MMKV.defaultMMKV().encode("speed_pack_train", true);
        MMKV.defaultMMKV().encode("train_speed_click", true);
        start();
        // Before chargeInit the stored no_ads flag doesn't count yet, so the answer is 0.
        assertEquals("0", AppActivity.shouldRemoveAd());
        // Sends two scripts: callbackChargeReady, where the stored no_ads comes back as
        // deluxe_pack_train, and callbackAutoSpeed(1) because train_speed_click is stored.
        AppActivity.chargeInit("{\"head_star\":2}");
        assertEquals(2, Cocos2dxJavascriptJavaBridge.scripts.size());
        assertEquals("window.newCallNative.callbackChargeReady([\"deluxe_pack_train\",\"speed_pack_train\"])",
                Cocos2dxJavascriptJavaBridge.scripts.get(0));
        assertEquals("window.newCallNative.callbackAutoSpeed(1)", lastJs());
        assertTrue(AppActivity.shouldDeluxePackTrain && AppActivity.shouldSpeedPackTrain);

        // removeAd charges no_ads; while the store is unpaid, the failed charge sends nothing to
        // JS.
        AppActivity.removeAd();
        assertEquals("unpaid: nothing reaches JS", 2, Cocos2dxJavascriptJavaBridge.scripts.size());
        ChargeHelper.setPaid(true);
        AppActivity.removeAd();
        // Once the store is paid, JS gets callbackCharge with the product id and the new order
        // number.
        assertTrue(lastJs().startsWith("window.newCallNative.callbackCharge(\"no_ads\", \"order-"));
    }

    @Test
    public void deliveryKeepsThePackAndConfirmsTheOrder() {
        start();
        AppActivity.chargeInit("");
        ChargeHelper.setPaid(true);
        ChargeHelper.charge("super_pack_train");
        // Pulls the quoted order-N out of the callbackCharge script.
        String orderSn = lastJs().replaceAll(".*\"(order-\\d+)\".*", "$1");

        // Delivery sets the pack's flag, stores it in MMKV and confirms the order, so recovery
        // then has nothing to resend.
        AppActivity.chargeFinish("super_pack_train", orderSn, "{}");
        assertTrue(AppActivity.shouldSuperPackTrain);
        assertTrue(MMKV.defaultMMKV().decodeBool("super_pack_train", false));
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        AppActivity.recovery();
        assertEquals(0, Cocos2dxJavascriptJavaBridge.scripts.size());
    }

    @Test
    public void recoveryResendsUnconfirmedOrdersButGoldIsNeverConfirmed() {
        start();
        AppActivity.chargeInit("");
        ChargeHelper.setPaid(true);
        ChargeHelper.charge("diamond_5_train");
        String paid = lastJs();
        String orderSn = paid.replaceAll(".*\"(order-\\d+)\".*", "$1");
        // Finishing with a diamond_to_gold id doesn't confirm the paid diamond order, so recovery
        // sends the same callbackCharge script again.
        AppActivity.chargeFinish("diamond_to_gold1", orderSn, "{}");

        Cocos2dxJavascriptJavaBridge.scripts.clear();
        AppActivity.recovery();
        assertEquals(paid, lastJs());
    }
}

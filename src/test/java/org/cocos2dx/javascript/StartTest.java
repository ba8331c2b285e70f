/*
 * Checks what AppActivity does on its first start: it registers itself with the app and the SDK,
 * preloads both kinds of ad and fetches store prices with retries. It also checks that a second,
 * non-root instance sets nothing up, and that touches, back and lifecycle calls are passed on as
 * expected.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import com.adflow.ChargeHelper;
import com.adflow.SdkHelper;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void startSetsUpSdkPreloadsAdsAndTakesStorePrices() {
        // Store prices replace the defaults key by key; starter keeps $1.99 because the catalogue
        // has no price for it.
        ChargeHelper.catalogue.put("mega_pack_train", "€13.49");
        start();
        assertSame(activity, AppActivity.app);
        assertSame(activity, SdkHelper.activity);
        assertTrue(ChargeHelper.fullAdLoaded && ChargeHelper.rewardAdLoaded);
        assertEquals("€13.49", AppActivity.productsMap.get("mega_pack_train"));
        assertEquals("$1.99", AppActivity.productsMap.get("starter_pack_train"));
    }

    @Test
    public void failedPriceRequestIsRetriedEveryThreeSeconds() {
        ChargeHelper.storeReachable = false;
        start();
        // Requests run at 0, 3, …, 27 s and fail. The one at 30 s finds the store reachable and
        // takes the new price.
        idle(28);
        ChargeHelper.storeReachable = true;
        ChargeHelper.catalogue.put("no_ads", "€9.99");
        idle(3);
        assertEquals("€9.99", AppActivity.productsMap.get("no_ads"));
    }

    @Test
    public void priceRequestsStopAfterEleven() {
        ChargeHelper.storeReachable = false;
        start();
        // All eleven requests, at 0, 3, …, 30 s, fail within these 31 s. None runs after the store
        // recovers, so no_ads keeps its default.
        idle(31);
        ChargeHelper.storeReachable = true;
        ChargeHelper.catalogue.put("no_ads", "€9.99");
        idle(60);
        assertEquals("$14.99", AppActivity.productsMap.get("no_ads"));
    }

    @Test
    public void secondInstanceOnTopSetsNothingUp() {
        start();
        ChargeHelper.catalogue.put("no_ads", "€9.99");
        var second = Robolectric.buildActivity(AppActivity.class);
        // A second activity that isn't task root sets nothing up: app still points at the first
        // one, and no prices are fetched.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.setup();
        assertSame(activity, AppActivity.app);
        assertEquals("$14.99", AppActivity.productsMap.get("no_ads"));
    }

    @Test
    public void touchesGoToSafeDkBackIsIgnoredLifecycleReachesSdk() {
        start();
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        activity.dispatchTouchEvent(touch);
        // The same MotionEvent object reaches DetectTouchUtils.
        assertSame(touch, DetectTouchUtils.lastTouch);

        // Back is swallowed, so the activity is not finishing.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        assertTrue(SdkHelper.resumed);
        // Pause and resume reach SdkHelper, which clears and sets its resumed flag.
        controller.pause();
        assertFalse(SdkHelper.resumed);
        controller.resume();
        assertTrue(SdkHelper.resumed);
    }
}

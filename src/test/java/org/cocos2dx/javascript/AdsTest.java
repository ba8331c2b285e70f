/*
 * Checks when AppActivity shows interstitials and rewarded videos. It covers the min_level, renwu
 * and cold_time gates, which calls count toward the level, and what JS hears when a reward ad is
 * or isn't loaded. abtestMap is read on each call, so changes made after start take effect.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.adflow.ChargeHelper;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class AdsTest extends AppTestBase {

    // instrumented, so that unixTime() reads Robolectric's clock
    @Test
    @Config(instrumentedPackages = "org.cocos2dx.javascript")
    public void interstitialNeedsCountTaskAndCoolDown() {
        // min_level 2 means the first counted call only raises the count to 1; cold_time is in
        // seconds.
        AppActivity.abtestMap.put("min_level", "2");
        AppActivity.abtestMap.put("renwu", "1");
        AppActivity.abtestMap.put("cold_time", "60");
        start();
        AppActivity.fullPlay("zhuxian");
        // Waits out cold_time so that only the level can block the next call.
        idle(60);
        assertEquals("below min_level", 0, ChargeHelper.adsShown.size());
        // The count reaches 2, so an ad shows and the next one is preloaded at once.
        AppActivity.fullPlay("zhuxian");
        assertEquals(1, ChargeHelper.adsShown.size());
        assertTrue("the next is preloaded", ChargeHelper.fullAdLoaded);

        // 59 s after the last ad is one second short of cold_time 60, so the call is refused; one
        // more second lets it through.
        idle(59);
        AppActivity.fullPlay("zhuxian");
        assertEquals("cooling down since the last ad", 1, ChargeHelper.adsShown.size());
        idle(1);
        AppActivity.fullPlay("zhuxian");
        assertEquals(2, ChargeHelper.adsShown.size());

        // With renwu 0 no ad shows, even though the level and the cool-down are both met.
        AppActivity.abtestMap.put("renwu", "0");
        idle(60);
        AppActivity.fullPlay("zhuxian");
        assertEquals("renwu 0 shows none", 2, ChargeHelper.adsShown.size());
    }

    @Test
    public void interstitialCountsOnlyZhuxianWithAds() {
        start();
        AppActivity.fullPlay("shop");
        // Only zhuxian calls add to the count that MMKV stores under min_level. shop adds nothing,
        // and once no_ads is bought zhuxian adds nothing either.
        assertEquals(0, MMKV.defaultMMKV().decodeLong("min_level", 0));
        AppActivity.fullPlay("zhuxian");
        assertEquals(1, MMKV.defaultMMKV().decodeLong("min_level", 0));
        AppActivity.chargeFinish("no_ads", "order-1", "{}");
        AppActivity.fullPlay("zhuxian");
        assertEquals(1, MMKV.defaultMMKV().decodeLong("min_level", 0));
    }

    @Test
    public void rewardedVideoPaysWhenWatchedAndNotWhenMissing() {
        start();
        // With an ad loaded, rv_succ is sent with tab_b 0, the rewarded count in MMKV rises to 1,
        // the config is resent to JS and another ad is preloaded.
        AppActivity.videoPlay("double_gold");
        assertEquals("rv_succ {tab_a=double_gold, tab_b=0}", ChargeHelper.events.get(0));
        assertEquals(1, MMKV.defaultMMKV().decodeInt("fl_dft#m_rewarded", 0));
        assertTrue(lastJs().startsWith("window.newCallNative.callbackAbConf("));
        assertTrue(ChargeHelper.rewardAdLoaded);

        // With no ad loaded, JS gets callbackVideoPlay('0') and no event is sent.
        ChargeHelper.rewardAdLoaded = false;
        AppActivity.videoPlay("double_gold");
        assertEquals("window.newCallNative.callbackVideoPlay('0')", lastJs());
        assertEquals(1, ChargeHelper.events.size());
    }

    @Test
    public void rewardedVideoPaysAtOnceWithoutAdsOrWhileRecording() throws Exception {
        start();
        assertEquals("", AppActivity.isScreen());
        // isScreen reads RECORDING_SCREEN from the app's meta-data and gives "" when it is absent.
        // Editing the shadow package info changes the answer without a restart.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("RECORDING_SCREEN", "1");
        assertEquals("1", AppActivity.isScreen());
        // While recording, the reward is paid at once with tab_b 1 and no ad is shown.
        AppActivity.videoPlay("box");
        assertEquals("rv_succ {tab_a=box, tab_b=1}", ChargeHelper.events.get(0));
        assertEquals(0, ChargeHelper.adsShown.size());

        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("RECORDING_SCREEN", "0");
        // With recording off but the deluxe pack owned, the reward is still paid without showing
        // an ad.
        AppActivity.chargeFinish("deluxe_pack_train", "order-1", "{}");
        AppActivity.videoPlay("box");
        assertEquals(2, ChargeHelper.events.size());
        assertEquals(0, ChargeHelper.adsShown.size());
    }
}

/*
 * Bridges a Cocos2d-x JavaScript game to native Android services. On create it initialises
 * ChargeHelper, then logs in, then preloads ads and fetches store prices. After that it answers
 * static calls from the script layer for A/B config, interstitial and rewarded ads, purchases,
 * shop dialogs and events. Results go back to the script as JavaScript strings evaluated on the GL
 * thread. Purchase ownership is kept both as volatile static flags and as MMKV booleans keyed by
 * product id: chargeInit reads them back and chargeFinish writes them. Many static entry points
 * dereference app and mmkv, so onCreate must have set both before those entry points run.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.adflow.ChargeHelper;
import com.adflow.Callback;
import com.adflow.ChargeResult;
import com.adflow.InitResult;
import com.adflow.LoginResult;
import com.adflow.ProductInfo;
import com.adflow.PushHelper;
import com.adflow.SdkHelper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.tencent.mmkv.MMKV;

import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.cocos2dx.javascript.ui.GiftFragment;
import org.cocos2dx.javascript.ui.StarViewFragment;
import org.cocos2dx.javascript.ui.TrainShopFragment;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity{
    public final static String TAG = "xxoo_fuguihao";

    // shop open types
    private static final int DEF = 0;
    /**
     * Compared in chargeOpen against the script's "type" field. SPEED (4) is the highest accepted
     * value; a type above 4 leaves openType at whatever the previous shop open set.
     */
    private static final int HEAD_FRAGMENT = 1;
    private static final int MONEY_OR_DIAMOND = 2;
    private static final int DIAMOND = 3;
    private static final int SPEED = 4;

    /**
     * The ownership flags are set true by chargeInit and chargeFinish. The only place that can
     * turn one back to false is getAbtestNotDefValue, which reassigns shouldJustRemoveAd from its
     * stored MMKV value.
     */
    public volatile static Boolean shouldDeluxePackTrain = false;//1:已购买豪华礼包 0:未购买
    public volatile static Boolean shouldJustRemoveAd = false;//1:已移除广告 0:未移除
    public volatile static Boolean shouldEnginePackTrain = false;//1:已购买引擎技能礼包 0:未购买
    public volatile static Boolean shouldSpeedPackTrain = false;//1:已购买加速礼包 0:未购买
    public volatile static Boolean shouldStarterPackTrain = false;//1:是否购买初级包
    public volatile static Boolean shouldMegaPackTrain = false;//1:是否购买至尊包
    public volatile static Boolean shouldSuperPackTrain = false;//1:是否购买超值包
    public volatile static Boolean shouldCarPackTrain = false;//1:是否购买直升机+推车工具礼包
    public volatile static Boolean shouldAttendantPackTrain = false;//1:是否购买列车长礼包
    public volatile static Boolean shouldEnginePack1Train = false;//1:是否购买列车技能拆分礼包1
    public volatile static Boolean shouldTraineePackTrain = false;//1:是否购买车版初级包
    /**
     * Set by showGiftView on the UI thread. chargeFinish dismisses and clears it when a no_ads or
     * deluxe_pack_train purchase finishes.
     */
    private static GiftFragment giftFragment = null;

    /**
     * Holds the MD5 hex of each error text already sent to Crashlytics, so each distinct text is
     * recorded at most once per process.
     */
    private static Map<String, String> errorMap = new ConcurrentHashMap<>();

    /**
     * Maps product id to display price. Its keys are the id list sent to chargeProducts, and its
     * values are replaced by store prices as they arrive.
     */
    public final static Map<String, String> productsMap = new ConcurrentHashMap<>();
    /**
     * Holds config keys with string values. It is seeded in the static block, overwritten by
     * setAbMap, and sent whole to the script by callBackAbMap.
     */
    public static final Map<String, String> abtestMap = new ConcurrentHashMap<>();

    /**
     * Seconds since the epoch at launch or at the last fully watched full or rewarded ad. fullPlay
     * measures its cooldown from this value.
     */
    private volatile static long openTime = 0L;
    /**
     * Counts consecutive failed price fetches in setChargeProductList. It is reset to 0 when a
     * product list arrives.
     */
    private volatile int reTryCount = 0;

    private static final String REWARD_AD_ID = "YOUR_REWARD_AD_UNIT_ID";
    private static final String FULL_AD_ID = "YOUR_FULL_AD_UNIT_ID";

    /**
     * These shop parameters are filled from script JSON by chargeOpen; headStar is also set by
     * chargeInit. headStar is a zero-based index into headStarList. bonus is a multiplier that
     * chargeFinish shows as a percentage.
     */
    public volatile static int headStar = 0;
    public volatile static int headLevel = 1;
    public volatile static int openType;
    public volatile static int headRatio;
    public volatile static double bonus = 1.0;

    /**
     * Points to the activity that passed the isTaskRoot check in onCreate. The static helpers use
     * it to reach the GL and UI threads.
     */
    public volatile static AppActivity app;
    public static MMKV mmkv;
    /**
     * Holds the eight engine product ids in star order: index i is the engine shown for star i+1.
     * headStarItems is the tail of this list starting at headStar.
     */
    public final static ArrayList<String> headStarList = new ArrayList<>();
    public static ArrayList<String> headStarItems = new ArrayList<>();

    static {
        // default ab test values
        abtestMap.put("min_level", "8");
        abtestMap.put("cold_time", "600");
        abtestMap.put("renwu", "0");
        abtestMap.put("iap_enable_starter_pack", "1");
        abtestMap.put("engine_ad_up_limit", "0");
        abtestMap.put("low_money_start_lv", "100");
        abtestMap.put("low_money_x_init", "0.95");
        abtestMap.put("low_money_x_step", "0.015");
        abtestMap.put("ad_user_num", "30");
        // These seven keys each hold three comma-separated values. callBackAbMap passes each
        // through getAbtestNotDefValue, so the script receives only one of the three.
        abtestMap.put("airdrop_diamond_rate1", "10,10,10");
        abtestMap.put("airdrop_engine_rate1", "15,15,15");
        abtestMap.put("shop_engine_rate1", "0.2,0.2,0.2");
        abtestMap.put("redpack_diamond_rate1", "2,2,2");
        abtestMap.put("engine_ad_up_limit1", "0,0,0");
        abtestMap.put("redpack_gold_ad_num1", "10-20,10-20,10-20");
        abtestMap.put("airdrop_gold_num1", "350-450,350-450,350-450");

        headStarList.add("engine_1_train");
        headStarList.add("engine_2_train");
        headStarList.add("engine_3_train");
        headStarList.add("engine_4_train");
        headStarList.add("engine_5_train");
        headStarList.add("engine_6_train");
        headStarList.add("engine_7_train");
        headStarList.add("engine_8_train");

        // default prices, replaced by the store's prices once loaded
        productsMap.put("no_ads", "$14.99");
        productsMap.put("deluxe_pack_train", "$14.99");
        productsMap.put("starter_pack_train", "$1.99");
        productsMap.put("mega_pack_train", "$14.99");
        productsMap.put("speed_pack_train", "$4.99");
        productsMap.put("engine_pack_train", "$12.99");
        productsMap.put("engine_pack_1_train", "$9.99");
        productsMap.put("super_pack_train", "$6.99");
        productsMap.put("trainee_pack_train", "$3.99");
        productsMap.put("no_ads_new_train", "$9.99");
        productsMap.put("car_pack_train", "$4.99");
        productsMap.put("attendant_pack_train", "$4.99");
        productsMap.put("diamond_9_train", "$26.99");
        productsMap.put("diamond_8_train", "$14.99");
        productsMap.put("diamond_7_train", "$9.99");
        productsMap.put("diamond_6_train", "$4.99");
        productsMap.put("diamond_5_train", "$2.99");
        productsMap.put("diamond_4_train", "$0.99");
        productsMap.put("engine_1_train", "$0.99");
        productsMap.put("engine_2_train", "$0.99");
        productsMap.put("engine_3_train", "$0.99");
        productsMap.put("engine_4_train", "$0.99");
        productsMap.put("engine_5_train", "$0.99");
        productsMap.put("engine_6_train", "$0.99");
        productsMap.put("engine_7_train", "$0.99");
        productsMap.put("engine_8_train", "$0.99");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this activity is not the root of its task, onCreate stops right after super. No SDK
        // setup runs and app keeps pointing at the first instance; onDestroy applies the same
        // check.
        if (!isTaskRoot()) {
            return;
        }
        SDKWrapper.getInstance().init(this);


        app = this;


        // Starting openTime at launch means the first interstitial waits at least cold_time
        // seconds after the app opens.
        openTime = unixTime();
        SdkHelper.onCreate(app);

        // The init callback chains into login, and login's callback preloads ads and fetches
        // prices. The order is therefore init, then login, then preload and price list.
        ChargeHelper.init(getApkVersion(app), new Callback<InitResult>() {
            @Override
            public void handle(int ret, String msg, InitResult data) {
                Log.i(TAG, "- init ret:" + ret + ", msg:" + msg + ",devicesId:" + data.getDid());
                login();
            }
        });
        // Assigned last in onCreate. chargeInit, fullPlay, chargeFinish and getAbtestNotDefValue
        // all dereference it.
        mmkv = MMKV.defaultMMKV();
    }

    /**
     * Logs in through ChargeHelper. Whatever ret it gets, the callback preloads the full and
     * rewarded ads and starts the price fetch.
     */
    private void login() {
        ChargeHelper.login(new Callback<LoginResult>() {
            @Override
            public void handle(int ret, String msg, LoginResult data) {
                Log.i(TAG, "login ret:" + ret + ", msg:" + msg);
                ChargeHelper.fullVideoAdPreload(FULL_AD_ID);
                ChargeHelper.rewardAdPreload();
                setChargeProductList();
            }
        });
    }

    /**
     * Requests prices for every key of productsMap. A ret of 0 schedules another attempt 3 seconds
     * later. reTryCount goes 0, 1, … and the call returns early once it reaches 11, so at most 11
     * requests are sent in a failing run.
     */
    private void setChargeProductList() {
        Log.i(TAG, "setChargeProductList - tryCount:" + reTryCount);
        final ArrayList<String> productIdList = new ArrayList<>(productsMap.keySet());
        if (reTryCount > 10) {
            Log.i(TAG, "setChargeProductList - tryCount is more than 10, reTryCount:" + reTryCount);
            return;
        }

        ChargeHelper.chargeProducts(productIdList, new Callback<List<ProductInfo>>() {
            @Override
            public void handle(int ret, String msg, List<ProductInfo> products) {
                Log.i(TAG, "setChargeProductList - ret:" + ret + ", msg:" + msg);
                if (ret == 0) {
                    // new Handler() binds to the calling thread's Looper, so this callback must
                    // arrive on a thread that has one, such as the main thread.
                    new Handler().postDelayed(() -> {
                        reTryCount++;
                        setChargeProductList();
                    }, 3000);
                } else {
                    // Any non-zero ret is handled as success. Returned prices overwrite defaults
                    // by product id, and ids missing from the response keep their seeded price.
                    if (products != null) {
                        reTryCount = 0;
                        for (final ProductInfo product : products) {
                            Log.i(TAG, "setChargeProductList - productId:" + product.getProductId() + ", money:" + product.getMoney());
                            productsMap.put(product.getProductId(), product.getMoney());
                        }
                    }

                }
            }
        });
    }

    /**
     * Entry point from the script. The answer arrives asynchronously through
     * window.newCallNative.callbackAbConf.
     */
    public static void getAbConf() {
        Log.i(TAG, "getAbConf start");
        abTest();
    }

    private static void abTest() {
        // PushHelper.tryPush runs on every response. A ret of 0, null data or empty data falls
        // back to the current abtestMap, so the script gets a callback in every case.
        ChargeHelper.abtestConfig(new Callback<Map<String, String>>() {
            @Override
            public void handle(int ret, String msg, Map<String, String> data) {
                PushHelper.tryPush();

                if (ret == 0 || data == null) {
                    callBackAbMap();
                    return;
                }
                if (data.isEmpty()) {
                    callBackAbMap();
                    return;
                }
                setAbMap(data);
                callBackAbMap();
            }
        });
    }

    /**
     * Keys starting with inter_pos_ lose 10 characters and other inter_ keys lose 6. For example,
     * inter_pos_cold_time becomes cold_time and inter_min_level becomes min_level. Null values are
     * skipped. If a plain key and a prefixed key map to the same name, whichever comes later in
     * the iteration wins.
     */
    private static void setAbMap(Map<String, String> data) {
        Set<String> keySet = data.keySet();
        for (String abKey : keySet) {
            Log.i(TAG, "abKey:" + abKey + ", value:" + data.get(abKey));
            if (abKey.startsWith("inter_")) {
                String newKey = abKey.startsWith("inter_pos_") ? abKey.substring(10) : abKey.substring(6);

                String value = data.get(abKey);
                if (value == null) {
                    Log.i(TAG, "abTestConfig onFinished value is null");
                } else {
                    try {
                        abtestMap.put(newKey, value);
                    } catch (Throwable e) {
                        Log.e(TAG, "-abTest err, msg:" + e.getMessage());
                    }
                }
            } else {
                try {
                    String value = data.get(abKey);
                    if (value != null) {
                        abtestMap.put(abKey, value);
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "-abTest err, msg:" + e.getMessage());
                }
            }
        }
    }

    /**
     * Copies abtestMap, reducing each triple-valued key to one value. It serialises the copy as a
     * JSON object literal and passes it as the argument of callbackAbConf.
     */
    private static void callBackAbMap() {
        Map<String, String> result = new HashMap<>();
        Set<String> abMapKeySet = abtestMap.keySet();
        for (String abMapKey : abMapKeySet) {
            switch (abMapKey) {
                case "airdrop_diamond_rate1":
                case "airdrop_engine_rate1":
                case "shop_engine_rate1":
                case "redpack_diamond_rate1":
                case "engine_ad_up_limit1":
                case "redpack_gold_ad_num1":
                case "airdrop_gold_num1":
                    result.put(abMapKey, getAbtestNotDefValue(abtestMap.get(abMapKey)));
                    break;
                default:
                    result.put(abMapKey, abtestMap.get(abMapKey));
            }
        }
        JSONObject jsonObject = new JSONObject(result);
        callCocosMethod("window.newCallNative.callbackAbConf", jsonObject.toString());
    }

    /**
     * Picks one of three comma-separated values and refreshes the ad-free flags from MMKV as a
     * side effect. Index 1 is used when ad-free. Index 2 is used when the integer stored under
     * fl_dft#m_rewarded is at least ad_user_num (30 by default, 15 if the key is absent).
     * Otherwise index 0 is used. For "0,5,9": an ad-free user gets "5"; 30 stored views with
     * ad_user_num 30 gives "9"; otherwise "0".
     */
    private static String getAbtestNotDefValue(String val) {
        String[] split = val.split(",");
        shouldJustRemoveAd = mmkv.decodeBool("no_ads_new_train", false);
        if (mmkv.decodeBool("no_ads", false) || mmkv.decodeBool("deluxe_pack_train", false)) {
            shouldDeluxePackTrain = true;
        }

        if (shouldJustRemoveAd || shouldDeluxePackTrain) {
            return split[1];
        }
        String rewardedNumStr = abtestMap.get("ad_user_num");
        rewardedNumStr = rewardedNumStr == null ? "15" : rewardedNumStr;
        int rewardedNum = Integer.parseInt(rewardedNumStr);
        int rewarded = mmkv.decodeInt("fl_dft#m_rewarded", 0);
        Log.i(TAG, "rewarded1:" + rewarded);
        if (rewarded >= rewardedNum) {
            return split[2];
        }
        return split[0];
    }

    /**
     * Builds "method(param)" with param inserted verbatim, so the caller must quote string
     * arguments. For example, passing "1" evaluates callbackAutoSpeed(1) with a number. Evaluation
     * is posted to the GL thread, where the script engine runs.
     */
    public static void callCocosMethod(String method, String param) {
        String result = method + "(" + param + ")";
        Log.d(TAG, "callCocosMethod:" + result);
        app.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(result));
    }

    /**
     * Starts the no_ads purchase. Its outcome arrives through the callback registered in
     * chargeInit.
     */
    public static void removeAd() {
        Log.i(TAG, "removeAd");
        ChargeHelper.charge("no_ads");
    }

    /**
     * Returns the strings "1" or "0" rather than a boolean, for the script bridge.
     */
    public static String shouldRemoveAd() {

        Log.d(TAG, "shouldDeluxePackTrain:" + shouldDeluxePackTrain + ", shouldJustRemoveAd:" + shouldJustRemoveAd);

        if (shouldJustRemoveAd || shouldDeluxePackTrain) {
            return "1";
        }
        return "0";
    }

    private void callbackRemoveAd() {
        app.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString("window.newCallNative.callbackRemoveAd()"));
    }

    /**
     * Checks its gates in this order: not ad-free, type "zhuxian", persisted call counter at least
     * min_level, renwu above 0, and cooldown elapsed. With renwu 1, cold_time 600 and openTime
     * 1000, a call at 1500 shows nothing and a call at 1600 shows the ad. With the default renwu
     * of 0, no ad is shown.
     */
    public static void fullPlay(String type) {
        Log.i(TAG, "-full Play type:" + type);
        if (shouldDeluxePackTrain || shouldJustRemoveAd) {
            Log.i(TAG, "-full Play shouldRemoveAd is true");
            return;
        }
        if (!type.equals("zhuxian")) {
            Log.i(TAG, "full Play err type:" + type);
            return;
        }

        String renwuCountStr = abtestMap.get("renwu");
        String minLevelStr = abtestMap.get("min_level");
        String coldTimeStr = abtestMap.get("cold_time");
        // A non-numeric value in any of these three config entries makes parseInt throw here, and
        // this method has no catch.
        Integer renwuCount = Integer.parseInt(renwuCountStr);
        Integer minLevel = Integer.parseInt(minLevelStr);
        Integer coldTime = Integer.parseInt(coldTimeStr);
        String minLevelKey = "min_level";
        // The counter lives in MMKV under "min_level", the same name as the config key but a
        // separate store. It is incremented before the level check, so calls below min_level still
        // count.
        long playCount = mmkv.decodeLong(minLevelKey, 0);
        playCount++;
        mmkv.encode(minLevelKey, playCount);
        if (renwuCount == null) {
            renwuCount = 0;
        }
        if (minLevel == null) {
            minLevel = 8;
        }

        // Because the counter is persisted and only ever grows, the star dialog appears on exactly
        // one call per install: the eighth "zhuxian" call that was not skipped as ad-free.
        if (playCount == 8) {
            showStarView();
        }


        if (playCount < minLevel) {
            Log.i(TAG, "-full Play playCount=" + playCount + ", minLevel=" + minLevel);
            return;
        }
        if (renwuCount <= 0) {
            Log.i(TAG, "-full Play renwuCount = " + renwuCount);
            return;
        }
        if (coldTime == null) {
            coldTime = 600;
        }
        long nowTime = unixTime();
        Log.i(TAG, "full nowTime:" + nowTime + ",openTime:" + openTime + ",coldTime:" + coldTime);
        // openTime moves only when ret is 1, meaning the ad was fully watched. A skipped or failed
        // ad leaves the cooldown satisfied, so the next call tries again. A preload follows every
        // attempt.
        if (nowTime - openTime >= coldTime) {
            ChargeHelper.fullVideoAdShow(FULL_AD_ID, type, new Callback<String>() {
                @Override
                public void handle(int ret, String msg, String data) {
                    if (ret == 1) {//成功播放完毕
                        openTime = unixTime();
                    }
                    //广告加载
                    ChargeHelper.fullVideoAdPreload(FULL_AD_ID);
                }
            });
        }
    }

    /**
     * Has three paths. Ad-free users get an immediate success with tab_b "1". Builds whose
     * RECORDING_SCREEN meta-data equals "1" also get an immediate success with tab_b "1". Everyone
     * else watches a rewarded ad. A watched ad also resets openTime, which delays the next
     * interstitial. Each success resends the A/B config, re-evaluated after the view.
     */
    public static void videoPlay(final String tabStr) {
        Log.i(TAG, "videoPlay=" + tabStr);
        final Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("tab_a", tabStr);
        if (shouldDeluxePackTrain || shouldJustRemoveAd) {
            Log.i(TAG, "videoPlay shouldRemoveAd");
            eventMap.put("tab_b", "1");
            ChargeHelper.pushEvent("rv_succ", eventMap);
            callbackRewardAd("1");
            callBackAbMap();
        } else {
            Log.i(TAG, "videoPlay start");
            // getChannelXml returns "" when the key is absent, so equals here never sees null.
            if (getChannelXml(app, "RECORDING_SCREEN").equals("1")) {
                eventMap.put("tab_b", "1");
                ChargeHelper.pushEvent("rv_succ", eventMap);
                callbackRewardAd("1");
                callBackAbMap();
                return;
            }
            ChargeHelper.rewardAdShow(tabStr, new Callback<String>() {
                @Override
                public void handle(int ret, String msg, String data) {
                    if (ret == 1) {
                        eventMap.put("tab_b", "0");
                        ChargeHelper.pushEvent("rv_succ", eventMap);
                        openTime = unixTime();
                        callbackRewardAd("1");
                        callBackAbMap();
                    } else {
                        callbackRewardAd("0");
                    }

                    //广告加载
                    ChargeHelper.rewardAdPreload();
                }
            });
        }
    }

    /**
     * An "error" event is recorded in Crashlytics with tab as its message. Any other event parses
     * tab as a JSON object; invalid JSON sends an empty parameter map.
     */
    public static void taskEvent(String event, String tab) {
        Log.i(TAG, "taskEvent，event=" + event + ", tab=" + tab);
        if (event.equals("error")) {
            firebasePushError(tab);
        } else {
            ChargeHelper.pushEvent(event, jsonStrToMap(tab));
        }
    }

    private static void firebasePushError(String data) {
        try {

            // If getMd5 returns null, containsKey on the ConcurrentHashMap throws. The catch below
            // only logs it, and nothing is recorded.
            String md5 = getMd5(data);
            if (errorMap.containsKey(md5)) {
                return;
            }
            errorMap.put(md5, data);
            Log.i(TAG, "firebase PushError start data:" + data);
            FirebaseCrashlytics.getInstance().recordException(new Exception(data));

        } catch (Throwable e) {
            Log.i(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Returns 32 lowercase hex characters of the UTF-8 MD5 digest, or null on any failure,
     * including null text.
     */
    public static String getMd5(String text) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            byte[] digest = instance.digest(text.getBytes(StandardCharsets.UTF_8));
            return byte2hex(digest);
        } catch (Throwable e) {
            Log.i(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Masking with 0xFF maps negative bytes to 0–255, and single digits are padded. Byte 10 gives
     * "0a" and byte -1 gives "ff", so the output is always two characters per byte.
     */
    public static String byte2hex(byte[] bytes) {
        StringBuilder sign = new StringBuilder();
        for (byte aByte : bytes) {
            String hex = Integer.toHexString(aByte & 0xFF);
            if (hex.length() == 1) {
                sign.append("0");
                sign.append(hex);
            } else {
                sign.append(hex);
            }
        }
        return sign.toString();
    }

    /**
     * ret is wrapped in single quotes, so the script receives the string '1' or '0', not a number.
     */
    private static void callbackRewardAd(final String ret) {
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.newCallNative.callbackVideoPlay('" + ret + "')");
            }
        });
    }

    /**
     * Returns "1" only when the RECORDING_SCREEN meta-data equals "1", and "" otherwise.
     */
    public static String isScreen() {
        Log.i(TAG, "isScreen");
        if (!getChannelXml(app, "RECORDING_SCREEN").equals("1")) {
            return "";
        }
        return "1";
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests a 5-6-5 RGB surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        SDKWrapper.getInstance().setGLSurfaceView(glSurfaceView, this);

        return glSurfaceView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.getInstance().onResume();
        SdkHelper.onResume(app);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.getInstance().onPause();
        SdkHelper.onPause(app);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isTaskRoot()) {
            return;
        }
        SDKWrapper.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
        SdkHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.getInstance().onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.getInstance().onStop();
        SdkHelper.onStop();
    }

    @Override
    public void onBackPressed() {
        // back presses are ignored
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // SDKWrapper is notified before super here and in the next three overrides, but after
        // super in the other lifecycle methods.
        SDKWrapper.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        SDKWrapper.getInstance().onStart();
        super.onStart();
    }


    /**
     * Returns the installed versionName, or "0.0.0" if the lookup throws.
     */
    private static String getApkVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Throwable ignored) {
            return "0.0.0";
        }
    }

    /**
     * Reads a manifest meta-data entry by key. Non-string values come back through toString, so an
     * integer 1 becomes "1". A missing key, a null metaData bundle or a failed lookup all yield
     * "".
     */
    private static String getChannelXml(Context context, String key) {
        String result = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = appInfo.metaData.get(key);
            if (value != null) {
                result = value.toString();
            }
        } catch (Throwable ignored) {

        }
        return result;
    }

    /**
     * Reports the key names of a named shared-preferences file as one comma-joined string,
     * together with its first_launch string, under the js_conversion event.
     */
    private void pushConversion() {
        SharedPreferences appsFlyerPreferences = app.getSharedPreferences("appsflyer-data", MODE_PRIVATE);
        if (appsFlyerPreferences != null) {
            StringBuilder keysBuilder = new StringBuilder();
            Map<String, ?> all = appsFlyerPreferences.getAll();
            if (all == null) {
                return;
            }
            Set<String> appsFlyerKeys = all.keySet();
            String firstLaunch = "";
            for (String key : appsFlyerKeys) {
                keysBuilder.append(key).append(",");
                if (key.equals("first_launch")) {
                    firstLaunch = appsFlyerPreferences.getString(key, "");
                }
            }
            // Removes the trailing comma left by the loop above.
            keysBuilder.deleteCharAt(keysBuilder.length() - 1);
            String keys = keysBuilder.toString();
            Map<String, Object> map = new HashMap<>();
            map.put("keys", keys);
            map.put("first_launch", firstLaunch);
            Log.i(TAG, "pushConversion:" + map.toString());
            ChargeHelper.pushEvent("js_conversion", map);
        }
    }

    /**
     * Whole seconds since the epoch; openTime and the cold_time check use this unit.
     */
    private static long unixTime() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * json字符转Map
     */
    private static Map<String, Object> jsonStrToMap(String jsonStr) {
        // Every value is stringified. Strings that look like objects are converted recursively;
        // arrays stay as JSON text. For example, {"a":1,"b":{"c":true}} becomes a="1" and
        // b={c="true"}. On a parse error it returns whatever was collected so far.
        Map<String, Object> resultMap = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            Iterator<String> jsonKeys = jsonObject.keys();
            while (jsonKeys.hasNext()) {
                String k = jsonKeys.next();
                String v = jsonObject.get(k).toString();
                if (v.startsWith("{") && v.endsWith("}")) {
                    Map<String, Object> map = jsonStrToMap(v);
                    resultMap.put(k, map);
                } else {
                    resultMap.put(k, v);
                }
            }
        } catch (Throwable e) {
            if (e.getMessage() != null) {
                Log.e(TAG, "jsonStrToMap err:" + e.getMessage());
            }
        }

        return resultMap;
    }

    /**
     * Always returns 0 to the script.
     */
    public static int getLangFlag() {
        return 0;
    }

    /**
     * Called by the script with optional JSON. It sets headStar, rebuilds the ownership flags from
     * MMKV, reports owned ids and the auto-speed state, and registers the purchase callback. Each
     * call registers the callback again.
     */
    public static void chargeInit(String data) {
        Log.i(TAG, "chargeInit - info:" + data);

        try {
            if (TextUtils.isEmpty(data)) {
                headStar = 0;
            } else {
                final JSONObject jsonObject = new JSONObject(data);
                // A missing head_star gives optInt 0, so headStar becomes -1. It is not clamped
                // here, unlike in chargeOpen.
                headStar = jsonObject.optInt("head_star") - 1;
            }
            Log.i(TAG, "chargeInit - headStar:" + headStar);

            ArrayList<String> items = new ArrayList<>();

            // Owning either no_ads or deluxe_pack_train is reported as "deluxe_pack_train". With
            // no_ads and speed_pack_train stored, the script receives
            // ["deluxe_pack_train","speed_pack_train"].
            if (mmkv.decodeBool("no_ads", false) || mmkv.decodeBool("deluxe_pack_train", false)) {
                shouldDeluxePackTrain = true;
                items.add("deluxe_pack_train");
            }

            if (mmkv.decodeBool("no_ads_new_train", false)) {
                shouldJustRemoveAd = true;
                items.add("no_ads_new_train");
            }

            if (mmkv.decodeBool("engine_pack_train", false)) {
                shouldEnginePackTrain = true;
                items.add("engine_pack_train");
            }

            if (mmkv.decodeBool("speed_pack_train", false)) {
                shouldSpeedPackTrain = true;
                items.add("speed_pack_train");
            }

            if (mmkv.decodeBool("starter_pack_train", false)) {
                shouldStarterPackTrain = true;
                items.add("starter_pack_train");
            }

            if (mmkv.decodeBool("mega_pack_train", false)) {
                shouldMegaPackTrain = true;
                items.add("mega_pack_train");
            }

            if (mmkv.decodeBool("super_pack_train", false)) {
                shouldSuperPackTrain = true;
                items.add("super_pack_train");
            }

            if (mmkv.decodeBool("trainee_pack_train", false)) {
                shouldTraineePackTrain = true;
                items.add("trainee_pack_train");
            }

            if (mmkv.decodeBool("car_pack_train", false)) {
                shouldCarPackTrain = true;
                items.add("car_pack_train");
            }

            if (mmkv.decodeBool("attendant_pack_train", false)) {
                shouldAttendantPackTrain = true;
                items.add("attendant_pack_train");
            }

            if (mmkv.decodeBool("engine_pack_1_train", false)) {
                shouldEnginePack1Train = true;
                items.add("engine_pack_1_train");
            }


            Log.i(TAG, "chargeInit - arraySize:" + items.size());


            JSONArray result = new JSONArray();
            if (items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    result.put(items.get(i));
                }
            }
            chargeReadyCallback(result);

            // train_speed_click is written true by a speed_pack_train purchase in chargeFinish.
            // That makes this report 1 on later starts.
            if (mmkv.decodeBool("train_speed_click", false)) {
                callCocosMethod("window.newCallNative.callbackAutoSpeed", "1");
            } else {
                callCocosMethod("window.newCallNative.callbackAutoSpeed", "0");
            }

            ChargeHelper.chargeSetCallback(new Callback<ChargeResult>() {
                @Override
                public void handle(int ret, String msg, ChargeResult data) {
                    Log.i(TAG, "-charge ret:" + ret + ", msg:" + msg);
                    if (ret == 1 && data != null) {
                        // Only ret 1 with data reaches the script, as two quoted arguments:
                        // callbackCharge("productId", "orderSn").
                        callBackCharge("\"" + data.getProductId() + "\", \"" + data.getOrderSn() + "\"");
                    } else {
                        Log.i(TAG, "login- ret =1 or taylor_dataCharge is null");
                    }
                }
            });
        } catch (Throwable e) {
            if (e.getMessage() != null) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    public static void recovery() {
        ChargeHelper.chargeRecovery();
    }

    private static void chargeReadyCallback(final JSONArray data) {
        // The JSONArray's string form is inserted directly as an array literal, for example
        // callbackChargeReady(["speed_pack_train"]).
        app.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString("window.newCallNative.callbackChargeReady(" + data + ")"));
    }

    private static void callBackCharge(final String param) {
        Log.i(TAG, "callBackCharge param:" + param);
        app.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString("window.newCallNative.callbackCharge(" + param + ")"));
    }


    /**
     * Type "gift" opens the gift dialog. Type "shop" sets the shop parameters, trims headStarItems
     * and opens the shop. Any other type is ignored. Type 1 maps to HEAD_FRAGMENT unless the
     * engine pack is owned. Type 2 maps to DIAMOND only when both the starter and mega packs are
     * owned, else DEF. Type 3 maps to DIAMOND when mega is owned, else DEF. Type 4 maps to SPEED
     * and type 0 to DEF.
     */
    public static void chargeOpen(String type, String data) {
        Log.i(TAG, "chargeOpen - type:" + type + ", info:" + data);
        if (type.equals("gift")) {
            showGiftView();
            return;
        }

        if (type.equals("shop")) {
            try {
                if (TextUtils.isEmpty(data)) {
                    openType = DEF;
                    headStar = 0;
                    bonus = 1.0;
                    headRatio = 1;
                    headLevel = 1;
                } else {
                    final JSONObject jsonObject = new JSONObject(data);
                    headStar = jsonObject.optInt("head_star") - 1;
                    headRatio = jsonObject.optInt("head_ratio", 1);
                    bonus = jsonObject.optDouble("bonus", 1.0);
                    headLevel = jsonObject.optInt("head_level", 1);
                    final int openTypeInt = jsonObject.optInt("type", 0);

                    if (openTypeInt == DEF) {
                        openType = DEF;
                    }
                    if (openTypeInt != DEF && openTypeInt <= SPEED) {
                        if (openTypeInt == DIAMOND && shouldMegaPackTrain) {
                            openType = DIAMOND;
                        } else if (openTypeInt == HEAD_FRAGMENT) {
                            if (!shouldEnginePackTrain) {
                                openType = HEAD_FRAGMENT;
                            } else {
                                openType = MONEY_OR_DIAMOND;
                            }
                            // headStar is still the raw head_star minus one here, because the
                            // clamp below runs later. A head_star of 6 or more forces
                            // MONEY_OR_DIAMOND even when the engine pack is not owned.
                            if (headStar >= 5) {
                                openType = MONEY_OR_DIAMOND;
                            }
                        } else if (openTypeInt == MONEY_OR_DIAMOND && shouldStarterPackTrain && shouldMegaPackTrain) {
                            openType = DIAMOND;
                        } else if (openTypeInt == SPEED) {
                            openType = SPEED;
                        } else {
                            openType = DEF;
                        }
                    }

                    // Raises -1 to 0. For example, head_star 3 gives headStar 2, so headStarItems
                    // holds engine_3_train through engine_8_train, six items. Empty data keeps all
                    // eight.
                    if (headStar < 1) {
                        headStar = 0;
                    }
                }

                Log.i(TAG, "chargeOpen - headStar:" + headStar);
                // A fresh list is assigned rather than the old one being cleared, so any reference
                // taken earlier keeps its old contents.
                headStarItems = new ArrayList<>();
                for (int i = 0; i < headStarList.size(); i++) {
                    if (i >= headStar) {
                        headStarItems.add(headStarList.get(i));
                    }
                }
                showShopView();
            } catch (Throwable e) {
                final String message = e.getMessage();
                if (message != null) {
                    Log.e(TAG, "chargeOpen - throwableMsg:" + message);
                }
            }
        }
    }

    /**
     * Updates the shop's bonus and money views first, and only if those static views exist. It
     * then marks and persists the finished product and refreshes its shop row. An invalid info
     * JSON only logs, and bonus stays unchanged, but purchase handling still continues.
     */
    public static void chargeFinish(final String storeId, final String orderSn, final String info) {
        Log.i(TAG, "chargeFinish - storeId:" + storeId + ", orderSn:" + orderSn + ",info:" + info);
        try {
            JSONObject jsonObject = new JSONObject(info);
            bonus = jsonObject.optDouble("bonus", 1.0);
            if (TrainShopFragment.tvBonus != null) {
                app.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The cast truncates: a bonus of 1.5 shows "50%" and 1.257 shows "25%".
                        TrainShopFragment.tvBonus.setText((int) (bonus * 100 - 100) + "%");
                    }
                });
            }
            if (TrainShopFragment.tvM1 != null && TrainShopFragment.tvM2 != null && TrainShopFragment.tvM3 != null) {
                app.runOnUiThread(TrainShopFragment::setMoneyStatus);
            }
        } catch (Throwable e) {
            Log.e(TAG, "chargeFinish info error:" + e.getMessage());
        }

        // Either id is persisted under its own key, but both set the same deluxe flag. The config
        // resend then switches triple values to index 1.
        if (storeId.equals("no_ads") || storeId.equals("deluxe_pack_train")) {
            shouldDeluxePackTrain = true;
            mmkv.encode(storeId, true);
            if (giftFragment != null) {
                giftFragment.dismiss();
                giftFragment = null;
            }
            callBackAbMap();
        }
        if (storeId.equals("engine_pack_train")) {
            shouldEnginePackTrain = true;
            mmkv.encode(storeId, true);
            app.runOnUiThread(TrainShopFragment::setEnginePackStatus);
            app.runOnUiThread(TrainShopFragment::checkEngine1PackTrain);
        }
        if (storeId.equals("speed_pack_train")) {
            shouldSpeedPackTrain = true;
            mmkv.encode(storeId, true);
            // Also persists auto-speed, so chargeInit reports callbackAutoSpeed 1 on later starts.
            mmkv.encode("train_speed_click", true);
            callCocosMethod("window.newCallNative.callbackAutoSpeed", "1");
            app.runOnUiThread(TrainShopFragment::setSpeedPackStatus);
        }
        if (storeId.equals("no_ads_new_train")) {
            shouldJustRemoveAd = true;
            mmkv.encode(storeId, true);
            app.runOnUiThread(TrainShopFragment::setNoAdsNewStatus);
            callBackAbMap();
        }

        if (storeId.equals("starter_pack_train")) {
            shouldStarterPackTrain = true;
            mmkv.encode(storeId, shouldStarterPackTrain);
            app.runOnUiThread(TrainShopFragment::setStarterPackStatus);
        }

        if (storeId.equals("mega_pack_train")) {
            shouldMegaPackTrain = true;
            mmkv.encode(storeId, shouldMegaPackTrain);
            app.runOnUiThread(TrainShopFragment::setMegaPackStatus);
        }

        if (storeId.equals("super_pack_train")) {
            shouldSuperPackTrain = true;
            mmkv.encode(storeId, shouldSuperPackTrain);
            app.runOnUiThread(TrainShopFragment::setSuperPackStatus);
        }

        if (storeId.equals("trainee_pack_train")) {
            shouldTraineePackTrain = true;
            mmkv.encode(storeId, shouldTraineePackTrain);
            app.runOnUiThread(TrainShopFragment::setTraineePackStatus);
        }

        if (storeId.equals("car_pack_train")) {
            shouldCarPackTrain = true;
            mmkv.encode(storeId, shouldCarPackTrain);
            app.runOnUiThread(TrainShopFragment::setCarPackStatus);
        }

        if (storeId.equals("attendant_pack_train")) {
            shouldAttendantPackTrain = true;
            mmkv.encode("attendant_pack_train", shouldAttendantPackTrain);
            app.runOnUiThread(TrainShopFragment::setAttendantPackStatus);
        }

        if (storeId.equals("engine_pack_1_train")) {
            shouldEnginePack1Train = true;
            mmkv.encode("engine_pack_1_train", shouldEnginePack1Train);
            app.runOnUiThread(TrainShopFragment::setEngine1PackStatus);
        }

        // Every id except the three diamond_to_gold ids is confirmed with
        // ChargeHelper.chargeFinish using its order number.
        if (!storeId.equals("diamond_to_gold1") && !storeId.equals("diamond_to_gold2") && !storeId.equals("diamond_to_gold3")) {
            ChargeHelper.chargeFinish(orderSn);
        }
    }


    /**
     * Called from fullPlay on the eighth counted call. The dialog is built and shown on the UI
     * thread.
     */
    private static void showStarView() {
        app.runOnUiThread(() -> {
            StarViewFragment dialogFragment = new StarViewFragment();
            dialogFragment.disableBackPress(false);
            dialogFragment.setFullScreen(true);
            dialogFragment.setDialogBackgroundColor(android.R.drawable.screen_background_dark_transparent);
            dialogFragment.showAllowingStateLoss(app.getFragmentManager(), "");
        });
    }

    /**
     * The dialog is remembered in giftFragment so that chargeFinish can dismiss it after an
     * ad-free purchase.
     */
    private static void showGiftView() {
        app.runOnUiThread(() -> {
            GiftFragment dialogFragment = new GiftFragment();
            dialogFragment.disableBackPress(false);
            dialogFragment.setFullScreen(true);
            dialogFragment.setDialogBackgroundColor(android.R.drawable.screen_background_dark_transparent);
            dialogFragment.showAllowingStateLoss(app.getFragmentManager(), "");
            giftFragment = dialogFragment;
        });
    }

    /**
     * Builds a new shop dialog on each call. The dialog presumably reads openType, headStarItems
     * and the other static shop fields set just before by chargeOpen.
     */
    private static void showShopView() {
        app.runOnUiThread(() -> {
            TrainShopFragment trainShopFragment = new TrainShopFragment();
            trainShopFragment.disableBackPress(false);
            trainShopFragment.setFullScreen(true);
            trainShopFragment.setDialogBackgroundColor(android.R.drawable.screen_background_dark_transparent);
            trainShopFragment.showAllowingStateLoss(app.getFragmentManager(), "");
        });
    }

    /**
     * Posts the toast to the UI thread, so it can be called from the GL thread or any other
     * thread.
     */
    public static void showMsg(String msg) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Scales by 1000, 1000000 or 1000000000 and truncates toward zero with no decimals. For
     * example, 1500 gives "1K", 999999 gives "999K", 1999999 gives "1M" and 999.9 gives "999".
     * Negative amounts get no unit.
     */
    public static String formatMoney(double money) {
        Log.i(TAG, "formatMoney:" + money);
        String unit = "";
        double newMoney;
        if (money >= 1000000000) {
            newMoney = money / 1000000000;
            unit = "B";
        } else if (money >= 1000000) {
            newMoney = money / 1000000;
            unit = "M";
        } else if (money >= 1000) {
            newMoney = money / 1000;
            unit = "K";
        } else {
            newMoney = money;
        }

        // 向下取整
        final DecimalFormat df = new DecimalFormat("#");
        df.setRoundingMode(RoundingMode.DOWN);
        String formatMoney = df.format(newMoney);
        return formatMoney + unit;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is passed to DetectTouchUtils before normal dispatch; the return value comes
        // only from super.
        DetectTouchUtils.activityOnTouch("org.coco2dx", ev);
        return super.dispatchTouchEvent(ev);
    }
}

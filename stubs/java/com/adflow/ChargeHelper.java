/*
 * Stand-in for the publisher SDK's entry point (store, ads, remote config, analytics), whose
 * servers are not here. The store's catalogue and the remote config hold what a test puts in and
 * nothing by default; the store answers unpaid unless a test's own call sets it paid.
 */
package com.adflow;

import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class ChargeHelper {
    /** Product id to price, as the store lists it. */
    public static final Map<String, String> catalogue = new ConcurrentHashMap<>();
    public static final Map<String, String> remoteConfig = Collections.synchronizedMap(new HashMap<>());
    /** Each analytics event as "name map". */
    public static final List<String> events = new CopyOnWriteArrayList<>();
    /** Each ad shown, as "full adId type" or "reward tab". */
    public static final List<String> adsShown = new CopyOnWriteArrayList<>();
    public static volatile boolean storeReachable = true;
    public static volatile boolean fullAdLoaded;
    public static volatile boolean rewardAdLoaded;

    private static final String DEVICE_ID = UUID.randomUUID().toString();
    private static final AtomicLong orderCount = new AtomicLong();
    /** Paid orders not yet confirmed with chargeFinish, order number to product id. */
    private static final Map<String, String> unconfirmed = new LinkedHashMap<>();
    private static volatile boolean paid;
    private static volatile Callback<ChargeResult> chargeCallback;

    /** Only a test's own call sets the store to take payments. */
    public static void setPaid(boolean storePays) {
        paid = storePays;
    }

    public static void reset() {
        catalogue.clear();
        remoteConfig.clear();
        events.clear();
        adsShown.clear();
        synchronized (unconfirmed) {
            unconfirmed.clear();
        }
        storeReachable = true;
        fullAdLoaded = false;
        rewardAdLoaded = false;
        paid = false;
        chargeCallback = null;
    }

    public static void init(String version, Callback<InitResult> callback) {
        callback.handle(1, "ok", new InitResult(DEVICE_ID));
    }

    public static void login(Callback<LoginResult> callback) {
        callback.handle(1, "ok", new LoginResult());
    }

    public static void chargeProducts(List<String> productIds, Callback<List<ProductInfo>> callback) {
        if (!storeReachable) {
            callback.handle(0, "store unreachable", null);
            return;
        }
        List<ProductInfo> products = new ArrayList<>();
        for (String id : productIds) {
            String money = catalogue.get(id);
            if (money != null) {
                products.add(new ProductInfo(id, money));
            }
        }
        callback.handle(1, "ok", products);
    }

    public static void chargeSetCallback(Callback<ChargeResult> callback) {
        chargeCallback = callback;
    }

    public static void charge(String productId) {
        System.out.println("Store <- charge " + productId + (paid ? " (paid)" : " (unpaid)"));
        Callback<ChargeResult> callback = chargeCallback;
        if (!paid) {
            if (callback != null) {
                callback.handle(0, "unpaid", null);
            }
            return;
        }
        String orderSn = "order-" + orderCount.incrementAndGet();
        synchronized (unconfirmed) {
            unconfirmed.put(orderSn, productId);
        }
        if (callback != null) {
            callback.handle(1, "ok", new ChargeResult(productId, orderSn));
        }
    }

    public static void chargeFinish(String orderSn) {
        synchronized (unconfirmed) {
            unconfirmed.remove(orderSn);
        }
    }

    public static void chargeRecovery() {
        Map<String, String> orders;
        synchronized (unconfirmed) {
            orders = new LinkedHashMap<>(unconfirmed);
        }
        Callback<ChargeResult> callback = chargeCallback;
        for (Map.Entry<String, String> order : orders.entrySet()) {
            if (callback != null) {
                callback.handle(1, "recovered", new ChargeResult(order.getValue(), order.getKey()));
            }
        }
    }

    public static void abtestConfig(Callback<Map<String, String>> callback) {
        callback.handle(1, "ok", new HashMap<>(remoteConfig));
    }

    public static void fullVideoAdPreload(String adId) {
        fullAdLoaded = true;
    }

    public static void rewardAdPreload() {
        rewardAdLoaded = true;
    }

    public static void fullVideoAdShow(String adId, String type, Callback<String> callback) {
        if (!fullAdLoaded) {
            callback.handle(0, "no ad loaded", null);
            return;
        }
        fullAdLoaded = false;
        adsShown.add("full " + adId + " " + type);
        System.out.println("Ads <- full video shown: " + type);
        callback.handle(1, "ok", adId);
    }

    /** A rewarded ad is watched to the end, which adds one to the SDK's rewarded count. */
    public static void rewardAdShow(String tab, Callback<String> callback) {
        if (!rewardAdLoaded) {
            callback.handle(0, "no ad loaded", null);
            return;
        }
        rewardAdLoaded = false;
        adsShown.add("reward " + tab);
        System.out.println("Ads <- rewarded video watched: " + tab);
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.encode("fl_dft#m_rewarded", mmkv.decodeInt("fl_dft#m_rewarded", 0) + 1);
        callback.handle(1, "ok", tab);
    }

    public static void pushEvent(String name, Map<String, Object> map) {
        events.add(name + " " + map);
        System.out.println("Event <- " + name + " " + map);
    }
}

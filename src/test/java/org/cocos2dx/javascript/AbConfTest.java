/*
 * Checks the A/B config that AppActivity.getAbConf sends to JS: the defaults, server values laid
 * over them under their JS names, and one variant picked from a comma-separated list. Each check
 * parses the JSON argument of the last script the bridge recorded.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.adflow.ChargeHelper;
import com.tencent.mmkv.MMKV;

import org.json.JSONObject;
import org.junit.Test;

public class AbConfTest extends AppTestBase {

    /**
     * Asserts that the last script is a callbackAbConf call, then parses what lies between the
     * opening parenthesis and the final character. It assumes the script ends with the closing
     * parenthesis.
     */
    private static JSONObject sentConfig() throws Exception {
        String js = lastJs();
        String prefix = "window.newCallNative.callbackAbConf(";
        assertEquals(prefix, js.substring(0, prefix.length()));
        return new JSONObject(js.substring(prefix.length(), js.length() - 1));
    }

    @Test
    public void serverEntriesOverlayDefaults() throws Exception {
        start();
        AppActivity.getAbConf();
        assertEquals("600", sentConfig().getString("cold_time"));

        // Server keys can differ from JS keys. inter_cold_time arrives as cold_time and
        // inter_pos_min_level as min_level, and the server name itself is not sent.
        ChargeHelper.remoteConfig.put("inter_cold_time", "30");
        ChargeHelper.remoteConfig.put("inter_pos_min_level", "3");
        ChargeHelper.remoteConfig.put("renwu", "2");
        // A null min_level does not wipe out the value mapped from inter_pos_min_level; the config
        // still carries 3.
        ChargeHelper.remoteConfig.put("min_level", null);
        AppActivity.getAbConf();
        JSONObject config = sentConfig();
        assertEquals("30", config.getString("cold_time"));
        assertEquals("3", config.getString("min_level"));
        assertEquals("2", config.getString("renwu"));
        // Keys that the server doesn't send keep their defaults.
        assertEquals("0.95", config.getString("low_money_x_init"));
        assertFalse(config.has("inter_cold_time"));
    }

    @Test
    public void threeVariantKeysSendTheUsersVariant() throws Exception {
        start();
        // With ad_user_num 2 and no rewarded ads watched yet, the first entry, plain, is sent.
        ChargeHelper.remoteConfig.put("airdrop_engine_rate1", "plain,no-ads,rewarded");
        ChargeHelper.remoteConfig.put("ad_user_num", "2");
        AppActivity.getAbConf();
        assertEquals("plain", sentConfig().getString("airdrop_engine_rate1"));

        // Two watched rewarded ads select the third entry.
        MMKV.defaultMMKV().encode("fl_dft#m_rewarded", 2);
        AppActivity.getAbConf();
        assertEquals("rewarded", sentConfig().getString("airdrop_engine_rate1"));

        // Buying no_ads_new_train resends the config at once, now with the second entry, no-ads,
        // ahead of the watched count.
        AppActivity.chargeFinish("no_ads_new_train", "order-1", "{}");
        assertEquals("no-ads", sentConfig().getString("airdrop_engine_rate1"));
    }
}

/*
 * Checks the two paths of taskEvent, the toast from showMsg, and the plain helpers formatMoney,
 * getMd5 and getLangFlag.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adflow.ChargeHelper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MiscTest extends AppTestBase {

    @Test
    public void taskEventSendsTabAsMapAndErrorsOnceToCrashlytics() {
        start();
        // The JSON tab reaches analytics as a map: the nested object becomes a nested map and the
        // array a list.
        AppActivity.taskEvent("level_up", "{\"level\":3,\"extra\":{\"map\":\"desert\"},\"ids\":[1]}");
        String event = ChargeHelper.events.get(0);
        assertTrue(event, event.startsWith("level_up {"));
        assertTrue(event, event.contains("extra={map=desert}") && event.contains("level=3") && event.contains("ids=[1]"));

        // recorded is not cleared between tests, so adding its size makes the message new to this
        // run. An error text already reported is not recorded again.
        int recorded = FirebaseCrashlytics.getInstance().recorded.size();
        AppActivity.taskEvent("error", "boiler burst " + recorded);
        AppActivity.taskEvent("error", "boiler burst " + recorded);
        // Two identical errors are recorded once, and neither sends an analytics event.
        assertEquals(recorded + 1, FirebaseCrashlytics.getInstance().recorded.size());
        assertEquals(1, ChargeHelper.events.size());
    }

    @Test
    public void showMsgToasts() {
        start();
        AppActivity.showMsg("All aboard");
        idle(0);
        assertEquals("All aboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpers() {
        // formatMoney cuts instead of rounding: 2.5e9 gives 2B, 999999 gives 999K, 1234567 gives
        // 1M and 999.9 gives 999.
        assertEquals("2B", AppActivity.formatMoney(2.5e9));
        assertEquals("999K", AppActivity.formatMoney(999999));
        assertEquals("1M", AppActivity.formatMoney(1234567));
        assertEquals("999", AppActivity.formatMoney(999.9));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AppActivity.getMd5("abc"));
        assertEquals(0, AppActivity.getLangFlag());
    }
}

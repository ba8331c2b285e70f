/*
 * Checks TrainShopFragment as chargeOpen("shop", data) opens it. It covers prices on the buttons,
 * the engine grid, the gold and bonus figures worked out from the JSON, which pack rows show,
 * which section type picks and scrolls to, and what each tap charges or sends to JS. Opening again
 * with new data refreshes what the shop shows.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.adflow.ChargeHelper;
import com.tencent.mmkv.MMKV;

import org.cocos2dx.javascript.ui.TrainShopFragment;
import org.junit.Test;

public class ShopTest extends AppTestBase {

    private void open(String data) {
        AppActivity.chargeOpen("shop", data);
        // Lets the dialog show before any view lookup.
        idle(0);
    }

    private String text(String idName) {
        return this.<TextView>view(TrainShopFragment.class, idName).getText().toString();
    }

    private int visibility(String idName) {
        return view(TrainShopFragment.class, idName).getVisibility();
    }

    @Test
    public void shopShowsPricesEnginesGoldAndBonus() {
        // A catalogue price replaces only its own key; starter keeps the default $1.99.
        ChargeHelper.catalogue.put("diamond_9_train", "€29.99");
        start();
        // An owned pack's button shows no price, as the mega pack's empty text below shows.
        AppActivity.shouldMegaPackTrain = true;
        open("{\"head_star\":3,\"bonus\":1.5,\"head_ratio\":2,\"head_level\":1}");
        assertEquals("$1.99", text("btn_stater_pack_text"));
        assertEquals("", text("btn_mega_pack_text"));
        assertEquals("€29.99", text("tv_diamond9"));
        GridView grid = view(TrainShopFragment.class, "gv_head_group");
        // head_star 3 gives six grid entries, the first being engine_3_train.
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals("engine_3_train", grid.getAdapter().getItem(0));
        // Gold scales from the default shop's 230: 230 × head_ratio 2 × bonus 1.5 = 690. money2
        // goes through formatMoney, so it shows 3K.
        assertEquals("690", text("tv_shop_money1"));
        assertEquals("3K", text("tv_shop_money2"));
        // bonus 1.5 is shown as the part above 1, 50%.
        assertEquals("50%", text("tv_bouns"));
        // At head_star 3 the starter and engine pack rows show and the engine_1 row is hidden;
        // settingsAndOwnedPacksChooseTheRows shows the opposite at head_star 6.
        assertEquals(View.VISIBLE, visibility("train_starter_pack_layout"));
        assertEquals(View.VISIBLE, visibility("train_engine_pack_layout"));
        assertEquals(View.GONE, visibility("train_engine_1_pack_layout"));
    }

    @Test
    public void emptyDataOpensTheDefaultShop() {
        start();
        // Type, star and bonus from this opening must not carry over: the empty data below gives
        // type 0, eight engines, 0% and 230.
        open("{\"type\":4,\"head_star\":4,\"bonus\":2}");
        click(TrainShopFragment.class, "btn_exit");
        open("");
        assertEquals(0, AppActivity.openType);
        assertEquals(8, this.<GridView>view(TrainShopFragment.class, "gv_head_group").getAdapter().getCount());
        assertEquals("0%", text("tv_bouns"));
        assertEquals("230", text("tv_shop_money1"));
    }

    @Test
    public void goldShrinksPastTheLowMoneyLevel() {
        start();
        // Only head_level is set, so ratio and bonus stay at their defaults: 230 × 0.89 = 204.7,
        // shown as 204.
        open("{\"head_level\":120}");
        // 0.95 - ceil(20 / 4 - 1) * 0.015 = 0.89
        assertEquals("204", text("tv_shop_money1"));
    }

    @Test
    public void settingsAndOwnedPacksChooseTheRows() {
        // A 0 here hides the starter row whatever head_star is.
        AppActivity.abtestMap.put("iap_enable_starter_pack", "0");
        start();
        open("{\"head_star\":6}");
        assertEquals(View.GONE, visibility("train_starter_pack_layout"));
        assertEquals(View.VISIBLE, visibility("train_engine_1_pack_layout"));
        assertEquals(View.GONE, visibility("train_engine_pack_layout"));

        // Delivery while the shop is open refreshes it, and the engine pack, now owned, shows no
        // price.
        AppActivity.chargeFinish("engine_pack_train", "order-1", "{}");
        idle(0);
        assertEquals("", text("btn_engine_pack_text"));
    }

    @Test
    public void typeChoosesTheSection() {
        start();
        // type 1 gives section 1 at head_star 2 but section 2 at head_star 6.
        open("{\"type\":1,\"head_star\":2}");
        assertEquals(1, AppActivity.openType);
        open("{\"type\":1,\"head_star\":6}");
        assertEquals(2, AppActivity.openType);
        // type 3 falls back to 0 while the mega pack isn't owned; with the starter and mega packs
        // owned, type 2 gives 3.
        open("{\"type\":3}");
        assertEquals("mega pack not owned", 0, AppActivity.openType);
        AppActivity.shouldStarterPackTrain = true;
        AppActivity.shouldMegaPackTrain = true;
        open("{\"type\":2}");
        assertEquals(3, AppActivity.openType);
        open("{\"type\":7}");
        assertEquals("a type above 4 keeps the last one", 3, AppActivity.openType);

        // type 4 scrolls the shop until its top sits at the bottom of the mega pack row.
        open("{\"type\":4}");
        ScrollView scroll = view(TrainShopFragment.class, "sv_shop_scroll");
        assertTrue(scroll.getScrollY() > 0);
        assertEquals(view(TrainShopFragment.class, "train_mega_pack_layout").getBottom(), scroll.getScrollY());
    }

    @Test
    public void tapsChargeTheirIdsAndGoldGoesToJs() {
        start();
        AppActivity.chargeInit("");
        ChargeHelper.setPaid(true);
        open("{\"head_star\":2}");
        // The no-ads button charges no_ads_new_train, not no_ads.
        click(TrainShopFragment.class, "btn_no_ads_text");
        assertTrue(lastJs().startsWith("window.newCallNative.callbackCharge(\"no_ads_new_train\""));
        click(TrainShopFragment.class, "tv_diamond7");
        assertTrue(lastJs().startsWith("window.newCallNative.callbackCharge(\"diamond_7_train\""));
        GridView grid = view(TrainShopFragment.class, "gv_head_group");
        // At head_star 2 the grid item at position 1 charges engine_3_train.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertTrue(lastJs().startsWith("window.newCallNative.callbackCharge(\"engine_3_train\""));
        click(TrainShopFragment.class, "tv_shop_money3");
        // Gold taps don't reach the store: JS gets callbackCharge with the id in both places and
        // no order number.
        assertEquals("window.newCallNative.callbackCharge(\"diamond_to_gold3\", \"diamond_to_gold3\")", lastJs());
        click(TrainShopFragment.class, "btn_exit");
        assertNull(dialog(TrainShopFragment.class));
    }

    @Test
    public void deliveredSpeedPackRefreshesShopAndTogglesAutoSpeed() {
        start();
        open("");
        // The delivery's own data refreshes the open shop, giving 50% and 230 × 1.5 = 345. The
        // speed pack also turns auto speed on and stores train_speed_click.
        AppActivity.chargeFinish("speed_pack_train", "order-1", "{\"bonus\":1.5}");
        assertEquals("window.newCallNative.callbackAutoSpeed(1)", lastJs());
        assertTrue(MMKV.defaultMMKV().decodeBool("train_speed_click", false));
        assertEquals("50%", text("tv_bouns"));
        assertEquals("345", text("tv_shop_money1"));
        Button toggle = view(TrainShopFragment.class, "btn_speed_pack_clicked");
        // Once the pack is owned, the price button hides and the toggle takes its place.
        assertEquals(View.GONE, visibility("btn_speed_pack_text"));
        assertEquals(View.VISIBLE, toggle.getVisibility());

        // Each tap flips the stored train_speed_click and sends callbackAutoSpeed with the new
        // state.
        click(TrainShopFragment.class, "btn_speed_pack_clicked");
        assertEquals("window.newCallNative.callbackAutoSpeed(0)", lastJs());
        assertEquals(false, MMKV.defaultMMKV().decodeBool("train_speed_click", true));
        click(TrainShopFragment.class, "btn_speed_pack_clicked");
        assertEquals("window.newCallNative.callbackAutoSpeed(1)", lastJs());
    }
}

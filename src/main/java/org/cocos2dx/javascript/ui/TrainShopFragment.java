/*
 * Builds and runs the in-game shop dialog: a head-item grid, purchasable packs, diamond bundles
 * and diamond-to-gold tiles, all built in code inside a FrameLayout. onCreateView runs initView,
 * which finds every view by resource name through UIManager, then setData, which fills prices from
 * AppActivity.productsMap, sets each pack's look and wires clicks. Buttons, money texts and two
 * engine layouts are held in static fields, so the public static status methods can refresh the
 * open shop from elsewhere; each checks its view for null and does nothing before initView has
 * run. Purchases go to ChargeHelper.charge with a product id, while gold tiles and the auto-speed
 * toggle call back into the Cocos script layer.
 */
package org.cocos2dx.javascript.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.adflow.ChargeHelper;

import java.util.ArrayList;

import org.cocos2dx.javascript.AppActivity;

/**
 * Dialog whose content view is created programmatically; its lifetime and dismiss come from
 * BaseDialog.
 */
public class TrainShopFragment extends BaseDialog {

    private static final String TAG = "xxoo_shop";

    private GridView gvHeadGroup;
    private View btnExit;
    /**
     * Static so setMoneyStatus, a static method, can update these texts; they hold the views from
     * the most recent initView.
     */
    public static StrokeTextView tvM1;
    public static StrokeTextView tvM2;
    public static StrokeTextView tvM3;

    /**
     * Shows the purchase bonus as a percentage; set once in setData.
     */
    public static StrokeTextView tvBonus;

    private FrameLayout rootView;
    private RelativeLayout starterLayout;
    private RelativeLayout megaLayout;
    private RelativeLayout speedLayout;
    /**
     * Static together with engine1Layout because checkEngine1PackTrain is static and toggles both
     * of them.
     */
    private static RelativeLayout engineLayout;
    private RelativeLayout superLayout;
    private RelativeLayout noAdsLayout;
    private RelativeLayout carLayout;
    private RelativeLayout attendantLayout;
    private RelativeLayout moneyLayout;
    private static RelativeLayout engine1Layout;
    /**
     * Static pack buttons are read by the static status methods; while one is null the matching
     * method returns early without touching anything.
     */
    public static Button btnStarterPack;
    public static Button btnMegaPack;
    public static Button btnSpeedPack;
    public static Button btnEnginePack;
    public static Button btnTraineePack;
    public static Button btnSuperPack;
    public static Button btnNoAds;
    public static Button btnCarPack;
    public static Button btnAttendantPack;
    public static Button btnEngine1Pack;
    /**
     * Auto-speed on/off toggle shown in place of btnSpeedPack once the speed pack flag is set.
     */
    public static Button btnSpeedClicked;
    private LinearLayout llLayout;
    private ScrollView svShop;

    private TextView tvD9;
    private TextView tvD8;
    private TextView tvD7;
    private TextView tvD6;
    private TextView tvD5;
    private TextView tvD4;

    /**
     * Returns 0 because onCreateView does not inflate from a layout id and assembles the view
     * itself.
     */
    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Builds the views only on the first call for this instance; later calls return the
            // same root with its listeners already set.
            if (rootView == null) {
                rootView = new FrameLayout(getActivity());
                initView();
                setData();
            }
        } catch (Throwable e) {
            this.dismiss();
        }
        return rootView;
    }

    /**
     * Values compared with AppActivity.openType in setScrollView to choose where the shop opens.
     */
    private static final int SHOP_TOP = 0;
    private static final int ENGINE_PACK = 1;
    private static final int ENGINE_FRAGMENT = 2;
    private static final int DIAMOND = 3;
    private static final int SPEED_PACK = 4;

    /**
     * Needs rootView to exist already, since the inflated layout is added to it as its last step.
     */
    private void initView() {
        View v = LayoutInflater.from(getActivity()).inflate(UIManager.getLayout(getActivity(), "fragment_shop_view_layout3"), null);

        btnExit = v.findViewById(UIManager.getID(getActivity(), "btn_exit"));
        gvHeadGroup = v.findViewById(UIManager.getID(getActivity(), "gv_head_group"));
        btnStarterPack = v.findViewById(UIManager.getID(getActivity(), "btn_stater_pack_text"));
        btnMegaPack = v.findViewById(UIManager.getID(getActivity(), "btn_mega_pack_text"));
        btnSpeedPack = v.findViewById(UIManager.getID(getActivity(), "btn_speed_pack_text"));
        btnEnginePack = v.findViewById(UIManager.getID(getActivity(), "btn_engine_pack_text"));
        btnSuperPack = v.findViewById(UIManager.getID(getActivity(), "btn_super_pack_text"));
        btnTraineePack = v.findViewById(UIManager.getID(getActivity(), "btn_trainee_pack_text"));
        btnNoAds = v.findViewById(UIManager.getID(getActivity(), "btn_no_ads_text"));
        btnCarPack = v.findViewById(UIManager.getID(getActivity(), "btn_car_pack_text"));
        btnAttendantPack = v.findViewById(UIManager.getID(getActivity(), "btn_attendant_pack_text"));
        btnEngine1Pack = v.findViewById(UIManager.getID(getActivity(), "btn_engine_1_pack_text"));

        tvD9 = v.findViewById(UIManager.getID(getActivity(), "tv_diamond9"));
        tvD8 = v.findViewById(UIManager.getID(getActivity(), "tv_diamond8"));
        tvD7 = v.findViewById(UIManager.getID(getActivity(), "tv_diamond7"));
        tvD6 = v.findViewById(UIManager.getID(getActivity(), "tv_diamond6"));
        tvD5 = v.findViewById(UIManager.getID(getActivity(), "tv_diamond5"));
        tvD4 = v.findViewById(UIManager.getID(getActivity(), "tv_diamond4"));

        tvM1 = v.findViewById(UIManager.getID(getActivity(), "tv_shop_money1"));
        tvM2 = v.findViewById(UIManager.getID(getActivity(), "tv_shop_money2"));
        tvM3 = v.findViewById(UIManager.getID(getActivity(), "tv_shop_money3"));

        // StrokeTextView needs init with a stroke colour before use; each money text and tvBonus
        // get black.
        tvM3.init(Color.BLACK);
        tvM2.init(Color.BLACK);
        tvM1.init(Color.BLACK);
        starterLayout = v.findViewById(UIManager.getID(getActivity(), "train_starter_pack_layout"));
        megaLayout = v.findViewById(UIManager.getID(getActivity(), "train_mega_pack_layout"));
        speedLayout = v.findViewById(UIManager.getID(getActivity(), "train_speed_pack_layout"));
        engineLayout = v.findViewById(UIManager.getID(getActivity(), "train_engine_pack_layout"));
        superLayout = v.findViewById(UIManager.getID(getActivity(), "train_super_pack_layout"));
        noAdsLayout = v.findViewById(UIManager.getID(getActivity(), "train_no_ads_layout"));
        carLayout = v.findViewById(UIManager.getID(getActivity(), "train_car_pack_layout"));
        attendantLayout = v.findViewById(UIManager.getID(getActivity(), "train_attendant_pack_layout"));

        moneyLayout = v.findViewById(UIManager.getID(getActivity(), "train_money_group_layout"));
        engine1Layout = v.findViewById(UIManager.getID(getActivity(), "train_engine_1_pack_layout"));
        btnSpeedClicked = v.findViewById(UIManager.getID(getActivity(), "btn_speed_pack_clicked"));

        llLayout = v.findViewById(UIManager.getID(getActivity(), "ll_group"));
        svShop = v.findViewById(UIManager.getID(getActivity(), "sv_shop_scroll"));

        tvBonus = v.findViewById(UIManager.getID(getActivity(), "tv_bouns"));
        tvBonus.init(Color.BLACK);

        rootView.addView(v);
    }

    /**
     * Must run after initView, because every field it reads is filled there.
     */
    private void setData() {

        // The grid shows the current headStarItems, and the same list is indexed on click, so grid
        // positions match product ids.
        TrainHeadAdapter adapter = new TrainHeadAdapter(getActivity(), AppActivity.headStarItems);
        gvHeadGroup.setAdapter(adapter);

        // Each call chooses between the price text and the unlocked look for one pack;
        // setSpeedPackStatus also chooses which of the two speed buttons is shown.
        setStarterPackStatus();
        setMegaPackStatus();
        setSpeedPackStatus();
        setEnginePackStatus();
        setSuperPackStatus();
        setTraineePackStatus();
        setNoAdsNewStatus();
        setCarPackStatus();
        setAttendantPackStatus();
        setEngine1PackStatus();
        setScrollView();

        // Diamond prices come straight from productsMap, keyed by the same ids later passed to
        // ChargeHelper.charge.
        tvD9.setText(AppActivity.productsMap.get("diamond_9_train"));
        tvD8.setText(AppActivity.productsMap.get("diamond_8_train"));
        tvD7.setText(AppActivity.productsMap.get("diamond_7_train"));
        tvD6.setText(AppActivity.productsMap.get("diamond_6_train"));
        tvD5.setText(AppActivity.productsMap.get("diamond_5_train"));
        tvD4.setText(AppActivity.productsMap.get("diamond_4_train"));

        setMoneyStatus();
        // Turns a multiplier into a percentage above 100, truncated by the int cast: a bonus of
        // 1.5 gives 150 - 100 = 50, shown as "50%", and 1.257 gives 25.7, shown as "25%".
        tvBonus.setText((int)(AppActivity.bonus * 100.0 - 100.0) + "%");

        // Each pack and diamond view starts a purchase of its own product id; the result of the
        // charge is not handled here.
        btnStarterPack.setOnClickListener(v -> ChargeHelper.charge("starter_pack_train"));
        btnMegaPack.setOnClickListener(v -> ChargeHelper.charge("mega_pack_train"));
        btnSpeedPack.setOnClickListener(v -> ChargeHelper.charge("speed_pack_train"));
        btnEnginePack.setOnClickListener(v -> ChargeHelper.charge("engine_pack_train"));
        btnSuperPack.setOnClickListener(v -> ChargeHelper.charge("super_pack_train"));
        btnTraineePack.setOnClickListener(v -> ChargeHelper.charge("trainee_pack_train"));
        btnNoAds.setOnClickListener(v -> ChargeHelper.charge("no_ads_new_train"));
        btnCarPack.setOnClickListener(v -> ChargeHelper.charge("car_pack_train"));
        btnAttendantPack.setOnClickListener(v -> ChargeHelper.charge("attendant_pack_train"));
        btnEngine1Pack.setOnClickListener(v -> ChargeHelper.charge("engine_pack_1_train"));

        tvD9.setOnClickListener(v -> ChargeHelper.charge("diamond_9_train"));
        tvD8.setOnClickListener(v -> ChargeHelper.charge("diamond_8_train"));
        tvD7.setOnClickListener(v -> ChargeHelper.charge("diamond_7_train"));
        tvD6.setOnClickListener(v -> ChargeHelper.charge("diamond_6_train"));
        tvD5.setOnClickListener(v -> ChargeHelper.charge("diamond_5_train"));
        tvD4.setOnClickListener(v -> ChargeHelper.charge("diamond_4_train"));


        // Gold tiles do not use ChargeHelper; they pass a JavaScript argument list naming the same
        // conversion id twice to callbackCharge in the Cocos layer.
        tvM1.setOnClickListener(v -> AppActivity.callCocosMethod("window.newCallNative.callbackCharge", "\"diamond_to_gold1\", \"diamond_to_gold1\""));
        tvM2.setOnClickListener(v -> AppActivity.callCocosMethod("window.newCallNative.callbackCharge", "\"diamond_to_gold2\", \"diamond_to_gold2\""));
        tvM3.setOnClickListener(v -> AppActivity.callCocosMethod("window.newCallNative.callbackCharge", "\"diamond_to_gold3\", \"diamond_to_gold3\""));

        btnExit.setOnClickListener(v -> {
            dismiss();
        });

        gvHeadGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the list the adapter displays, so the tapped cell's product id
                // is charged.
                ChargeHelper.charge(AppActivity.headStarItems.get(position));
            }
        });

        btnSpeedClicked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored flag defaults to true when unset, so the first tap turns auto-speed
                // off; each tap flips the flag, swaps the background and sends "0" for off or "1"
                // for on to the script layer.
                if (AppActivity.mmkv.decodeBool("train_speed_click", true)) {
                    AppActivity.mmkv.encode("train_speed_click", false);
                    btnSpeedClicked.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_train_speed_off_bg"));
                    AppActivity.callCocosMethod("window.newCallNative.callbackAutoSpeed", "0");
                } else {
                    AppActivity.mmkv.encode("train_speed_click", true);
                    btnSpeedClicked.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_train_speed_on_bg"));
                    AppActivity.callCocosMethod("window.newCallNative.callbackAutoSpeed", "1");
                }
            }
        });

    }

    /**
     * Prices the three gold tiles as headRatio times bonus times a base of 230, 1200 or 2500,
     * times a level factor once headLevel passes the A/B start level.
     */
    public static void setMoneyStatus() {

        try {
            // A missing or non-numeric A/B value makes parsing throw; the catch below logs it and
            // the tile texts keep their previous values.
            int startLv = Integer.parseInt(AppActivity.abtestMap.get("low_money_start_lv"));

            if (AppActivity.headLevel > startLv) {
                double moneyXInit = Double.parseDouble(AppActivity.abtestMap.get("low_money_x_init"));
                double moneyXStep = Double.parseDouble(AppActivity.abtestMap.get("low_money_x_step"));
                // factor drops by one step for every 4 levels above the start level
                double moneyFactor = moneyXInit
                        - Math.ceil(((double) AppActivity.headLevel - startLv) / 4.0 - 1.0) * moneyXStep;
                // With startLv 10: level 14 gives ceil(4/4 - 1) = 0 steps, so the factor is init;
                // level 15 gives ceil(0.25) = 1 step; level 19 gives ceil(1.25) = 2 steps. Levels
                // 11 to 14 therefore use init, 15 to 18 init - step, 19 to 22 init - 2 * step.
                tvM1.setText(AppActivity.formatMoney(AppActivity.headRatio * 230 * AppActivity.bonus * moneyFactor));
                tvM2.setText(AppActivity.formatMoney(AppActivity.headRatio * 1200 * AppActivity.bonus * moneyFactor));
                tvM3.setText(AppActivity.formatMoney(AppActivity.headRatio * 2500 * AppActivity.bonus * moneyFactor));
            } else {
                tvM1.setText(AppActivity.formatMoney(AppActivity.headRatio * 230 * AppActivity.bonus));
                tvM2.setText(AppActivity.formatMoney(AppActivity.headRatio * 1200 * AppActivity.bonus));
                tvM3.setText(AppActivity.formatMoney(AppActivity.headRatio * 2500 * AppActivity.bonus));
            }
        } catch (Throwable e) {
            Log.i(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * All pack status methods share this shape: when the pack's flag in AppActivity is set, the
     * text is cleared and the unlocked background is shown; otherwise the store price and the
     * orange purchase background are shown.
     */
    public static void setStarterPackStatus() {
        if (btnStarterPack == null) {
            return;
        }

        // Returns right after showing the unlocked look, so the price text is never set for a
        // flagged pack.
        if (AppActivity.shouldStarterPackTrain) {
            btnStarterPack.setText("");
            btnStarterPack.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_gift_unlocked"));
            return;
        }

        btnStarterPack.setText(AppActivity.productsMap.get("starter_pack_train"));
        btnStarterPack.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_purchas_orange"));
    }

    public static void setMegaPackStatus() {

        if (btnMegaPack == null) {
            return;
        }

        if (AppActivity.shouldMegaPackTrain) {
            btnMegaPack.setText("");
            btnMegaPack.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_gift_unlocked"));
            return;
        }

        btnMegaPack.setText(AppActivity.productsMap.get("mega_pack_train"));
        btnMegaPack.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_purchas_orange"));
    }

    /**
     * Reads the same stored key as the toggle listener, so reopening the shop shows the toggle in
     * its last state.
     */
    public static void setSpeedPackStatus() {
        if (btnSpeedPack == null) {
            return;
        }

        if (AppActivity.shouldSpeedPackTrain) {
            btnSpeedPack.setText("");
            btnSpeedPack.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_gift_unlocked"));
            // Hides the purchase button and shows the toggle in its place; btnSpeedClicked is
            // found in the same initView as btnSpeedPack, so it is set whenever this check passes.
            btnSpeedPack.setVisibility(View.GONE);
            btnSpeedClicked.setVisibility(View.VISIBLE);
            if (AppActivity.mmkv.decodeBool("train_speed_click", true)) {
                btnSpeedClicked.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_train_speed_on_bg"));
            } else {
                btnSpeedClicked.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_train_speed_off_bg"));
            }
            return;
        }

        btnSpeedPack.setText(AppActivity.productsMap.get("speed_pack_train"));
        btnSpeedPack.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_purchas_orange"));
    }

    public static void setEnginePackStatus() {
        if (btnEnginePack == null) {
            return;
        }

        if (AppActivity.shouldEnginePackTrain) {
            btnEnginePack.setText("");
            btnEnginePack.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_gift_unlocked"));
            return;
        }

        btnEnginePack.setText(AppActivity.productsMap.get("engine_pack_train"));
        btnEnginePack.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_purchas_orange"));
    }

    public static void setEngine1PackStatus() {
        if (btnEngine1Pack == null) {
            return;
        }

        if (AppActivity.shouldEnginePack1Train) {
            btnEngine1Pack.setText("");
            btnEngine1Pack.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_gift_unlocked"));
            return;
        }

        btnEngine1Pack.setText(AppActivity.productsMap.get("engine_pack_1_train"));
        btnEngine1Pack.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_purchas_orange"));
    }

    public static void setSuperPackStatus() {
        if (btnSuperPack == null) {
            return;
        }

        if (AppActivity.shouldSuperPackTrain) {
            btnSuperPack.setText("");
            btnSuperPack.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_gift_unlocked"));
            return;
        }

        btnSuperPack.setText(AppActivity.productsMap.get("super_pack_train"));
        btnSuperPack.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_purchas_orange"));
    }

    public static void setTraineePackStatus() {
        if (btnTraineePack == null) {
            return;
        }

        if (AppActivity.shouldTraineePackTrain) {
            btnTraineePack.setText("");
            btnTraineePack.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_gift_unlocked"));
            return;
        }

        btnTraineePack.setText(AppActivity.productsMap.get("trainee_pack_train"));
        btnTraineePack.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_purchas_orange"));
    }

    /**
     * The no-ads button's state follows shouldJustRemoveAd rather than a flag named after this
     * pack.
     */
    public static void setNoAdsNewStatus() {
        if (btnNoAds == null) {
            return;
        }

        if (AppActivity.shouldJustRemoveAd) {
            btnNoAds.setText("");
            btnNoAds.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_gift_unlocked"));
            return;
        }

        btnNoAds.setText(AppActivity.productsMap.get("no_ads_new_train"));
        btnNoAds.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_purchas_orange"));
    }

    public static void setCarPackStatus() {
        if (btnCarPack == null) {
            return;
        }

        if (AppActivity.shouldCarPackTrain) {
            btnCarPack.setText("");
            btnCarPack.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_gift_unlocked"));
            return;
        }

        btnCarPack.setText(AppActivity.productsMap.get("car_pack_train"));
        btnCarPack.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_purchas_orange"));
    }

    public static void setAttendantPackStatus() {
        if (btnAttendantPack == null) {
            return;
        }
        if (AppActivity.shouldAttendantPackTrain) {
            btnAttendantPack.setText("");
            btnAttendantPack.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_gift_unlocked"));
            return;
        }

        btnAttendantPack.setText(AppActivity.productsMap.get("attendant_pack_train"));
        btnAttendantPack.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_purchas_orange"));
    }

    /**
     * Keeps exactly one of the two engine pack layouts visible: engine1Layout when headStar is at
     * least 5 or shouldEnginePackTrain is set, the original engine layout otherwise. Both are set
     * in the same initView, so the null check covers both.
     */
    public static void checkEngine1PackTrain() {
        if (engine1Layout == null) {
            return;
        }
        if (AppActivity.headStar >= 5 || AppActivity.shouldEnginePackTrain) {
            engine1Layout.setVisibility(View.VISIBLE);
            engineLayout.setVisibility(View.GONE);
        } else {
            engine1Layout.setVisibility(View.GONE);
            engineLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from setData; a missing or non-numeric starter-pack A/B value throws here and ends in
     * the dismiss in onCreateView.
     */
    private void setScrollView() {
        int showStarter = Integer.parseInt(AppActivity.abtestMap.get("iap_enable_starter_pack"));
        Log.i(TAG, "showStarter:" + showStarter);
        // Only a value of exactly 1 shows the starter pack; any other number hides it.
        if (showStarter == 1) {
            starterLayout.setVisibility(View.VISIBLE);
        } else {
            starterLayout.setVisibility(View.GONE);
        }
        // Run before scrolling so the engine layouts' visibility is settled before the layout pass
        // that the posted scrolls wait on.
        checkEngine1PackTrain();

        Log.i(TAG, "openType:" + AppActivity.openType);
        // Each target scrolls the section below a given layout to the top: SPEED_PACK uses the
        // bottom of the mega pack, ENGINE_PACK the bottom of the speed pack, DIAMOND the bottom of
        // the attendant pack and ENGINE_FRAGMENT the top of the money group.
        switch (AppActivity.openType) {
            case SPEED_PACK:
                // Posted so the scroll runs after layout, when getBottom and getTop hold real
                // positions; called right away they would still be 0.
                svShop.post(() -> svShop.scrollTo(0, megaLayout.getBottom()));
                break;
            case DIAMOND:
                svShop.post(() -> svShop.scrollTo(0, attendantLayout.getBottom()));
                break;
            case ENGINE_FRAGMENT:
                svShop.post(() -> svShop.scrollTo(0, moneyLayout.getTop()));
                break;
            // Leaves the scroll view at its starting position; an openType outside these five
            // cases does the same.
            case SHOP_TOP:
                return;
            case ENGINE_PACK:
                svShop.post(() -> svShop.scrollTo(0, speedLayout.getBottom()));
                break;
        }
    }

    /**
     * Grid adapter over product id strings; each id names both the cell's drawable and its price
     * entry in productsMap.
     */
    private static class TrainHeadAdapter extends BaseAdapter {
        private Context context = null;
        private ArrayList<String> items = null;

        public TrainHeadAdapter(Context context, ArrayList<String> items) {
            this.context = context;
            // This keeps a reference to the caller's list rather than a copy, so changes to
            // headStarItems change what the grid shows.
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, since the items are plain strings.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new cell view on every call, so no earlier cell's text size or image
            // carries over.
            View v = LayoutInflater.from(context).inflate(UIManager.getLayout(context, "item_head_layout"), null);
            ImageView headBg = v.findViewById(UIManager.getID(context, "iv_head_item_bg"));
            TextView headMoney = v.findViewById(UIManager.getID(context, "tv_head_item_money"));
            headBg.setImageResource(UIManager.getDrawable(context, items.get(position)));
            // Price strings of 10 or more characters are drawn at 8sp so long prices fit the cell;
            // shorter ones keep the layout's default size.
            if (AppActivity.productsMap.get(items.get(position)).length() >= 10) {
                headMoney.setTextSize(8f);
            }
            headMoney.setText(AppActivity.productsMap.get(items.get(position)));
            return v;
        }
    }
}

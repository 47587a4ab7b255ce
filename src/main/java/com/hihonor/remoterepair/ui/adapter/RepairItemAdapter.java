/*
 * Drives a list of repair items: each row shows one RemoteRepairData with its check box, hint
 * text, expandable sub-list of associated items or apps and, once repair has run, its result. The
 * constructor or setFailedLists supplies the rows; getView reuses or inflates a row and
 * handleViewContent binds it. That binding then picks one of three modes: results when mIsRepaired
 * is set, a feedback-only layout when mShowFlag is 0, or the editable selection layout otherwise.
 * Click listeners change the shared items directly (checked, expanded, package selections, manual
 * result) and call notifyDataSetChanged, so every change is drawn on the next binding.
 * mMutualLevelRepairedMaps keeps pressed sub-buttons across rebinds.
 */
package com.hihonor.remoterepair.ui.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.remoterepair.R;
import com.hihonor.remoterepair.parsetask.ParseRepairTask;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.manual.AppDetailManualRepair;
import com.hihonor.remoterepair.repair.manual.ManualRepair;
import com.hihonor.remoterepair.repairutil.AppInstalledSingle;
import com.hihonor.remoterepair.repairutil.MutualSettingUtil;
import com.hihonor.remoterepair.repairutil.SimCardUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows themselves are never enabled. All interaction goes through listeners on child views
 * that are set again on each binding, so a recycled row always carries the listeners for its
 * current position.
 */
public class RepairItemAdapter extends BaseAdapter {
    /**
     * Milliseconds the calling thread pauses after startToActivity or startToAppDetail has
     * launched an activity.
     */
    private static final int SLEEP_TIME = 1000;
    /**
     * Extra key under which startToAppDetail passes the target package name to the app-detail
     * action.
     */
    private static final String APP_DETAIL_KEY = "APP_PACKAGENAME";
    /**
     * Joins display names in getResultStr, so three names come out as "A/B/C".
     */
    private static final String SEPARATOR = "/";
    /**
     * Initial capacities only; no list or map here is limited to these sizes.
     */
    private static final int DEFAULT_LIST_SIZE = 40;
    private static final int LIST_SIZE = 10;
    private static final int DEFAULT_MAP_SIZE = 64;
    /**
     * Inner key of the sub-text tables built by packageSubText, matched against an item's state
     * value in setSubText.
     */
    private static final int SWITCH_ON = 1;
    private static final int MARGIN_TOP = -6;
    /**
     * Placed between a result label and its joined names by the splice methods.
     */
    private static final String COLON = ": ";
    private static final String EMPTY_STRING = "";
    /**
     * Implicit action for an app-detail page. It is sent together with APP_DETAIL_KEY and a fixed
     * target package.
     */
    private static final String APP_MARKET_ACTION = "com.huawei.appmarket.intent.action.AppDetail";
    /**
     * State values compared with RemoteRepairData.getState(). They also serve as inner keys of the
     * sub-text tables.
     */
    private static final int PROP_VALUE_OFF = 0;
    private static final int PROP_VALUE_ON = 1;
    private static final int PROP_VALUE_SOMETIMES = 1;
    private static final int PROP_VALUE_NEVER = 2;
    private static final String TAG = RepairItemAdapter.class.getSimpleName();
    /**
     * Application context taken from the activity. Activities started through it need
     * FLAG_ACTIVITY_NEW_TASK because it is not an Activity context.
     */
    private Context mContext;
    /**
     * Backing rows. The constructor stores a shallow clone, so the items are shared with the
     * caller; setFailedLists stores the caller's list itself. Click handlers change these items in
     * place.
     */
    private List<RemoteRepairData> mFailedLists;
    /**
     * Reassigned from the singleton on every binding; used only to map a repair id to the field
     * name that selects a smart hint.
     */
    private ParseRepairTask mParseRepairTask;
    /**
     * Used for inflating row and child layouts, so they take the activity's theme.
     */
    private Activity mActivity;
    /**
     * When true, every row is drawn in results mode and the row view is disabled.
     */
    private boolean mIsRepaired;
    /**
     * Built once, when the adapter is created. Outer key is an item's data-name string resource,
     * inner key a state value, value the hint string resource. The power-saving check inside
     * packageSubText is therefore fixed for the adapter's lifetime.
     */
    private Map<Integer, Map<Integer, Integer>> mPackSubTextMap = packageSubText();
    /**
     * Receives the root group of every newly inflated row. Recycled rows add nothing, so its size
     * counts inflated rows, not items.
     */
    private List<ViewGroup> mMarginsUpdateGroupViewList = new ArrayList<>(LIST_SIZE);
    /**
     * Package name to pressed flag for multi-level manual repairs. It is keyed by package only, so
     * the same package under two items shares one entry. It outlives rebinding, which rebuilds the
     * buttons.
     */
    private Map<String, Boolean> mMutualLevelRepairedMaps = new HashMap<>(LIST_SIZE);
    /**
     * Stays 0 until setFailedLists sets it. While mIsRepaired is false, 0 selects the
     * feedback-only layout.
     */
    private int mShowFlag;

    /**
     * RepairItemAdapter RepairItemAdapter
     *
     * @param isRepaired  isRepaired
     * @param activity activity
     * @param failedLists failedLists
     */
    public RepairItemAdapter(boolean isRepaired, @NonNull Activity activity, @NonNull
            ArrayList<RemoteRepairData> failedLists) {
        // Starts with an empty list, so getCount and the bounds checks work when no list is given.
        mFailedLists = new ArrayList<>(LIST_SIZE);
        if (failedLists != null) {
            // ArrayList.clone is shallow: later adds or removes in the caller's list do not reach
            // the adapter, but item state changes are seen by both.
            Object failedList = failedLists.clone();
            if (failedList instanceof ArrayList<?>) {
                // The instanceof test guards the cast of the clone back to the generic list type;
                // if it failed, the empty list would remain.
                mFailedLists = (ArrayList<RemoteRepairData>) failedList;
            }
        }
        mActivity = activity;
        // Strings, launches and utility calls use the application context; only inflation uses the
        // activity.
        mContext = mActivity.getApplicationContext();
        mIsRepaired = isRepaired;
    }

    /**
     *  setFailedLists setFailedLists
     *
     * @param failedLists failedLists
     * @param showFlag showFlag
     * @param isRepaired isRepaired
     */
    public void setFailedLists(List<RemoteRepairData> failedLists, int showFlag, boolean isRepaired) {
        // Stores the list itself rather than a copy, unlike the constructor. The mode flags change
        // with it, and the refresh below rebinds all visible rows under the new mode.
        mFailedLists = failedLists;
        mIsRepaired = isRepaired;
        mShowFlag = showFlag;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reports 0 rows when NullUtil judges the list null.
        if (NullUtil.isNull(mFailedLists)) {
            return 0;
        }
        return mFailedLists.size();
    }

    @Override
    public RemoteRepairData getItem(int position) {
        // An out-of-range position gives null instead of an IndexOutOfBoundsException.
        if (position < 0 || position >= mFailedLists.size()) {
            return null;
        }
        return mFailedLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow an item when the list is replaced or
        // reordered.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position keeps the list from selecting or clicking whole rows;
        // check areas, expanders and buttons handle clicks instead.
        return false;
    }

    /*
     * Use viewholder to avoid calling findViewById every time it is scrolled
     * mMarginsUpdateGroupViewList to modify the display after the language is switched
     */
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        SwitchViewHolder switchViewHolder = null;
        // First use of this row view: inflate it, look up its children once into a new holder, and
        // keep the holder in the view's tag for recycling.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.re_listview_item_checkbox, parent, false);
            switchViewHolder = new SwitchViewHolder();
            initViewHolder(switchViewHolder, convertView);
            convertView.setTag(switchViewHolder);
            // Only newly inflated rows are recorded. A recycled view was added when it was first
            // created.
            mMarginsUpdateGroupViewList.add((ViewGroup) convertView.findViewById(R.id.repair_listview));
        } else {
            Object viewHolder = convertView.getTag();
            if (viewHolder instanceof SwitchViewHolder) {
                switchViewHolder = (SwitchViewHolder) viewHolder;
                // The holder is reset before handleViewContent rebinds it for the new position.
                switchViewHolder.resetViewState();
            } else {
                // A view whose tag is not a SwitchViewHolder is handed back as it is, without
                // binding.
                return convertView;
            }
        }
        // With no item at this position, the row is returned without binding.
        if (position < 0 || position >= mFailedLists.size()) {
            return convertView;
        } else {
            handleViewContent(position, convertView, parent, switchViewHolder);
        }
        return convertView;
    }

    /**
     * Binding order matters, because later steps overwrite the hint view. setHintText sets it
     * first; non-empty secondary text then hides it; setSmartHintText may show it again. Example:
     * an item with displayAction 1, field name "REPAIR_SETTING_DATA_ALWAYS_ON_SWITCH" and
     * non-empty secondary text ends with the hint visible again, under the secondary text.
     */
    private void handleViewContent(int position, View convertView, ViewGroup parent, SwitchViewHolder switchViewHolder) {
        RemoteRepairData repairSingleData = mFailedLists.get(position);
        int dataName = repairSingleData.getDataName();
        // getDataName returns an int, so setText treats it as a string resource id. The same id is
        // the key into mPackSubTextMap.
        switchViewHolder.getTvDataName().setText(dataName);
        setImage(repairSingleData.getIsChecked(), switchViewHolder.getImageCheck());
        switchViewHolder.getItemState().setText(repairSingleData.getStateText());
        setHintText(repairSingleData, repairSingleData.getState(), switchViewHolder);
        mParseRepairTask = ParseRepairTask.getInstances();
        // Secondary text is shown only when it is non-empty and displayAction is not 0.
        // getSecondaryText must not return null, since isEmpty is called on it.
        if (repairSingleData.getSecondaryText().isEmpty()
                || repairSingleData.getDisplayAction() == 0) {
            switchViewHolder.getTvDataTime().setVisibility(View.GONE);
        } else {
            switchViewHolder.getTvDataTime().setVisibility(View.VISIBLE);
            switchViewHolder.getTvDataTime().setText(repairSingleData.getSecondaryText());
            switchViewHolder.getTvHint().setVisibility(View.GONE);
        }
        setSmartHintText(mParseRepairTask.getFieldName(repairSingleData.getRepairId()), position, switchViewHolder);
        // The expand flag is toggled by setRepairItemExpandListener. It sets the partial-result
        // section's visibility and the arrow icon. Results mode may change that visibility again
        // later in this binding.
        if (repairSingleData.getExpand()) {
            switchViewHolder.getPartSuccess().setVisibility(View.VISIBLE);
            switchViewHolder.getImageArrow().setBackgroundResource(R.drawable.ic_up);
        } else {
            switchViewHolder.getPartSuccess().setVisibility(View.GONE);
            switchViewHolder.getImageArrow().setBackgroundResource(R.drawable.ic_down);
        }

        // The last row has no divider below it.
        if (position == mFailedLists.size() - 1) {
            switchViewHolder.getItemDivider().setVisibility(View.GONE);
        } else {
            switchViewHolder.getItemDivider().setVisibility(View.VISIBLE);
        }

        // Results mode wins over mShowFlag. The feedback-only branch marks the item optimized
        // while binding it, so an item gets that mark once its row has been drawn.
        if (mIsRepaired) {
            complyIsRepaired(position, switchViewHolder, parent);
            convertView.setEnabled(false);
        } else if (mShowFlag == 0) {
            repairSingleData.setOptimized(true);
            complyUnsupportRepair(switchViewHolder);
        } else {
            complyNormalRepair(position, switchViewHolder, parent);
        }
    }

    /**
     * Runs once per inflated row. Each cast assumes the id in re_listview_item_checkbox is of that
     * widget type, or a ClassCastException follows.
     */
    private void initViewHolder(SwitchViewHolder switchViewHolder, View convertView) {
        switchViewHolder.setTvDataName((TextView) convertView.findViewById(R.id.tv_data_name));
        switchViewHolder.setImageCheck((ImageView) convertView.findViewById(R.id.img_check));
        switchViewHolder.setItemState((TextView) convertView.findViewById(R.id.item_state));
        switchViewHolder.setStateSuccess((FrameLayout) convertView.findViewById(R.id.iv_state_success));
        switchViewHolder.setItemDivider(convertView.findViewById(R.id.repair_item_divider));
        switchViewHolder.setSuccessPart((TextView) convertView.findViewById(R.id.success_part));
        switchViewHolder.setTvHint((TextView) convertView.findViewById(R.id.tv_hint));
        switchViewHolder.setFailPart((TextView) convertView.findViewById(R.id.faile_part));
        switchViewHolder.setUnsupportedPart((TextView) convertView.findViewById(R.id.unsoppter_part));
        switchViewHolder.setPartSuccess((LinearLayout) convertView.findViewById(R.id.repair_partial_item));
        switchViewHolder.setTvDataTime((TextView) convertView.findViewById(R.id.tv_data_prompt));
        switchViewHolder.setItemLeft((LinearLayout) convertView.findViewById(R.id.item_data_left));
        switchViewHolder.setImageArrow((ImageView) convertView.findViewById(R.id.im_arrow));
        switchViewHolder.setRepairMoreInfo((LinearLayout) convertView.findViewById(R.id.repair_more_info_ll));
        switchViewHolder.setCheckResponse((RelativeLayout) convertView.findViewById(R.id.check_response));
        switchViewHolder.setRepairPartSuccess((LinearLayout) convertView.findViewById(R.id.tv_repair_partial_item));
        switchViewHolder.setRepairListViewItem((LinearLayout) convertView.findViewById(R.id.repair_listview_item));
        switchViewHolder.setRepairItemExpand((LinearLayout) convertView.findViewById(R.id.item_expand));
        switchViewHolder.setItemRepairResults((TextView) convertView.findViewById(R.id.item_repair_result));
        switchViewHolder.setItemCheck((LinearLayout) convertView.findViewById(R.id.repair_item_check));
        switchViewHolder.setMutualButton((Button) convertView.findViewById(R.id.bt_state_mutual));
    }

    /**
     * Draws a finished item. The check box, state text and arrow are hidden first; then one
     * display is chosen from the item's result string and its markers.
     */
    private void complyIsRepaired(int position, SwitchViewHolder switchViewHolder, ViewGroup parent) {
        if (position < 0 || position >= mFailedLists.size()) {
            return;
        }
        initSwitchViewHolder(switchViewHolder);
        // An item whose associated-item marker is exactly "associatedItem", and whose result is
        // not "manual", gets the per-package breakdown from setRepairPackage.
        boolean itemEnd = "associatedItem".equals(mFailedLists.get(position).getAssociatedItem());
        boolean manual = ("manual").equals(mFailedLists.get(position).getRepairResultStr());

        if (itemEnd && !manual) {
            switchViewHolder.getPartSuccess().setVisibility(View.VISIBLE);
            setRepairPackage(mFailedLists.get(position), switchViewHolder, position);
        } else {
            switchViewHolder.getRepairPartSuccess().setVisibility(View.GONE);
            // Multi-level manual items keep the visibility handleViewContent gave the partial
            // section from their expand flag; other items hide it.
            if (!MutualSettingUtil.isMutualLevelRepair(mFailedLists.get(position))) {
                switchViewHolder.getPartSuccess().setVisibility(View.GONE);
            }
            // String.valueOf(true) is "true", the same value the manual-repair button stores.
            // After that button is pressed, the next binding takes this branch and shows the
            // success icon.
            if (String.valueOf(true).equals(mFailedLists.get(position).getRepairResultStr())) {
                switchViewHolder.getStateSuccess().setVisibility(View.VISIBLE);
                switchViewHolder.getItemRepairResults().setVisibility(View.GONE);
            } else if (String.valueOf(false).equals(mFailedLists.get(position).getRepairResultStr())) {
                switchViewHolder.getItemRepairResults().setText(R.string.rr_remote_repair_fail);
                setView(switchViewHolder);
            } else if (manual && MutualSettingUtil.isMutualLevelRepair(mFailedLists.get(position))) {
                setMultilevelRepairDisplay(position, switchViewHolder, parent);
            } else if (manual) {
                // A single manual action: result widgets hidden, one button shown, labelled by
                // setMutualDisplay and wired by setMutualViewHolder.
                switchViewHolder.getStateSuccess().setVisibility(View.GONE);
                switchViewHolder.getItemRepairResults().setVisibility(View.GONE);
                switchViewHolder.getMutualButton().setVisibility(View.VISIBLE);
                setMutualDisplay(position, switchViewHolder);
                setMutualViewHolder(position, switchViewHolder);
            } else if ("fail".equals(mFailedLists.get(position).getRepairResultStr())) {
                switchViewHolder.getItemRepairResults().setText(R.string.rr_remote_repair_fail);
                setView(switchViewHolder);
            } else if ("unsupport".equals(mFailedLists.get(position).getRepairResultStr())) {
                switchViewHolder.getItemRepairResults().setText(R.string.rr_repair_result_unsupport);
                setView(switchViewHolder);
            } else {
                switchViewHolder.getStateSuccess().setVisibility(View.GONE);
                switchViewHolder.getItemRepairResults().setVisibility(View.GONE);
            }
        }
        // The left part of the row is disabled in results mode, so it takes no clicks.
        switchViewHolder.getItemLeft().setEnabled(false);
    }

    /**
     * Manual repair offered per package: the row-level result widgets and single button are
     * hidden, and each package gets its own button in the expandable area.
     */
    private void setMultilevelRepairDisplay(int position, SwitchViewHolder switchViewHolder, ViewGroup parent) {
        switchViewHolder.getStateSuccess().setVisibility(View.GONE);
        switchViewHolder.getItemRepairResults().setVisibility(View.GONE);
        switchViewHolder.getMutualButton().setVisibility(View.GONE);
        if (position < 0 || position >= mFailedLists.size()) {
            return;
        }
        complyPackageNamesMultilevelRepair(position, switchViewHolder, parent, mFailedLists.get(position).
                getNewAssociatedItems());
        // The item can still expand and collapse to show or hide the per-package buttons.
        setRepairItemExpandListener(position, switchViewHolder);
    }

    /**
     * Rebuilds the expandable area from the item's package map. Each entry inflates a child, but a
     * child is added only when it has a display name and its value is true. Example: with {a:
     * true, b: false} and names for both, only a appears. The arrow becomes visible whenever the
     * map has any entry.
     */
    private void complyPackageNamesMultilevelRepair(int position, SwitchViewHolder switchViewHolder, ViewGroup parent,
                                                    Map<String, Boolean> newAssociatedItems) {
        switchViewHolder.getRepairMoreInfo().setVisibility(View.VISIBLE);
        // Removing old children first matters because the row may be recycled; otherwise children
        // from the last binding would pile up.
        switchViewHolder.getRepairMoreInfo().removeAllViews();
        for (Map.Entry<String, Boolean> packageName : newAssociatedItems.entrySet()) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.re_mutual_item_ll, parent, false);
            switchViewHolder.getImageArrow().setVisibility(View.VISIBLE);
            TextView tvListItem = view.findViewById(R.id.tv_list_item);
            Button button = view.findViewById(R.id.bt_state_mutual);
            FrameLayout ivStateSuccess = view.findViewById(R.id.iv_state_success);
            String itemShowAppName = getItemShowAppName(packageName, position);
            if (!NullUtil.isNull(itemShowAppName) && packageName.getValue()) {
                tvListItem.setText(itemShowAppName);
                switchViewHolder.getRepairMoreInfo().addView(view);
                button.setVisibility(View.VISIBLE);
            }
            // Runs for every entry, added or not, so even a child that is not shown gets a click
            // handler or a done state.
            setCheckedStatusMultilevelRepair(position, button, ivStateSuccess, packageName);
        }
    }

    /**
     * A package already pressed shows the done icon instead of its button. Otherwise the button,
     * when clicked, runs the manual repair for that package and swaps itself for the icon at once,
     * without a refresh. The pressed flag is recorded so later rebinds keep the icon.
     */
    private void setCheckedStatusMultilevelRepair(int position, Button button, FrameLayout ivStateSuccess,
                                                  Map.Entry<String, Boolean> packageName) {
        // containsKey is checked first, so get never returns null here for Boolean unboxing.
        if (mMutualLevelRepairedMaps.containsKey(packageName.getKey()) && mMutualLevelRepairedMaps.get((packageName.getKey()))) {
            button.setVisibility(View.GONE);
            ivStateSuccess.setVisibility(View.VISIBLE);
        } else {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    manualRepair(position, packageName);
                    button.setVisibility(View.GONE);
                    ivStateSuccess.setVisibility(View.VISIBLE);
                    mMutualLevelRepairedMaps.put(packageName.getKey(), true);
                }
            });
        }
    }

    /**
     * Acts only when the item's ManualRepair is an AppDetailManualRepair. It points that repair at
     * the chosen package and runs it; any other type does nothing. Out-of-range positions and null
     * entries or keys return at once.
     */
    private void manualRepair(int position, Map.Entry<String, Boolean> packageName) {
        if (position < 0 || position >= mFailedLists.size() || NullUtil.isNull(packageName) || NullUtil.
                isNull(packageName.getKey())) {
            return;
        }
        RemoteRepairData remoteRepairData = mFailedLists.get(position);
        ManualRepair manualRepair = remoteRepairData.getManualRepair();
        if (manualRepair instanceof AppDetailManualRepair) {
            ((AppDetailManualRepair) manualRepair).setJumpPackName(packageName.getKey());
            mFailedLists.get(position).getManualRepair().repair(mContext);
        }
    }

    /**
     * Gives the label to show for a package, or an empty string, which callers treat as "do not
     * show". An installed app's name is used directly. A name starting with "unsupport" counts as
     * unresolved; the item's stored name for apps not installed is used instead, when
     * MutualSettingUtil allows it for this item.
     */
    private String getItemShowAppName(Map.Entry<String, Boolean> packageName, int position) {
        if (NullUtil.isNull(packageName)) {
            return EMPTY_STRING;
        }
        String applicationName = AppInstalledSingle.getInstance().getApplicationName(mContext, packageName.getKey());
        if (applicationName.startsWith("unsupport")) {
            if (position >= 0 && position < mFailedLists.size()) {
                RemoteRepairData remoteRepairData = mFailedLists.get(position);
                if (MutualSettingUtil.isShowNoInstallAppRepair(remoteRepairData)) {
                    String noInstalledName = remoteRepairData.getNoInstalledAppNames().get(packageName.getKey());
                    if (!NullUtil.isNull(noInstalledName)) {
                        return noInstalledName;
                    }
                }
            }
            return EMPTY_STRING;
        }
        return applicationName;
    }

    /**
     * The click handler is replaced on every binding and checks its captured position again when
     * clicked, because the list may have changed in between.
     */
    private void setMutualViewHolder(int position, final SwitchViewHolder switchViewHolder) {
        switchViewHolder.getMutualButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position >= 0 && position < mFailedLists.size()) {
                    RemoteRepairData remoteRepairData = mFailedLists.get(position);
                    // The data prop is passed to startToActivity as the target activity's class
                    // name.
                    String dataProp = remoteRepairData.getDataProp();
                    int type = remoteRepairData.getType();
                    // Two type checks that are independent: the one-key power saving type also
                    // turns on power saving before the usual repair path, while the WeChat search
                    // type replaces that path with the app-market detail page for a fixed package.
                    if (type == RemoteRepairData.TYPE_REPAIR_SETTING_ONE_KEY_SAVE_POWER) {
                        MutualSettingUtil.setPowerSavingEnabled(mContext);
                    }
                    if (type == RemoteRepairData.TYPE_REPAIR_MANUAL_APP_GALLERY_SEARCH_WECHAT) {
                        startToAppDetail("com.tencent.mm");
                    } else if (remoteRepairData.getManualRepair() != null) {
                        remoteRepairData.getManualRepair().repair(mContext);
                    } else {
                        startToActivity(dataProp);
                    }
                    // The icon and button are switched directly, and the result is stored as
                    // "true", so complyIsRepaired shows success on later bindings.
                    switchViewHolder.getStateSuccess().setVisibility(View.VISIBLE);
                    switchViewHolder.getMutualButton().setVisibility(View.GONE);
                    mFailedLists.get(position).setRepairResultStr(String.valueOf(true));
                }
            }
        });
    }

    // initialize the viewHolder displayed for already repaired items
    private void initSwitchViewHolder(SwitchViewHolder switchViewHolder) {
        switchViewHolder.getImageCheck().setVisibility(View.GONE);
        switchViewHolder.getImageArrow().setVisibility(View.GONE);
        switchViewHolder.getItemState().setVisibility(View.GONE);
        switchViewHolder.getItemCheck().setVisibility(View.GONE);
        switchViewHolder.getRepairMoreInfo().setVisibility(View.GONE);
        // The result text starts visible; complyIsRepaired's branches hide it where no text
        // applies.
        switchViewHolder.getItemRepairResults().setVisibility(View.VISIBLE);
    }

    /**
     * Feedback-only layout: the hint is replaced by a feedback message, and the check box and all
     * three result parts are hidden, so the item cannot be selected.
     */
    private void complyUnsupportRepair(SwitchViewHolder switchViewHolder) {
        switchViewHolder.getImageArrow().setVisibility(View.GONE);
        switchViewHolder.getTvHint().setText(R.string.rr_repair_result_feedback);
        switchViewHolder.getTvHint().setVisibility(View.VISIBLE);
        switchViewHolder.getItemCheck().setVisibility(View.GONE);
        switchViewHolder.getUnsupportedPart().setVisibility(View.GONE);
        switchViewHolder.getFailPart().setVisibility(View.GONE);
        switchViewHolder.getSuccessPart().setVisibility(View.GONE);
    }

    /**
     * Editable selection layout: the associated items and packages are listed, a tap on the check
     * area toggles the item, and a tap on the expander toggles the list.
     */
    private void complyNormalRepair(int position, SwitchViewHolder switchViewHolder, ViewGroup parent) {
        if (position < 0 || position >= mFailedLists.size()) {
            return;
        }
        // This is the item's own map, not a copy, so per-package toggles and the check-area
        // cascade change the item's data.
        Map<String, Boolean> packageNamesMap = mFailedLists.get(position).getNewAssociatedItems();
        complyAssociatedItems(position, switchViewHolder, parent, packageNamesMap);
        switchViewHolder.getItemRepairResults().setVisibility(View.GONE);
        switchViewHolder.getRepairPartSuccess().setVisibility(View.GONE);
        switchViewHolder.getCheckResponse().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCheckViewHolder(position, switchViewHolder, packageNamesMap);
            }
        });
        setRepairItemExpandListener(position, switchViewHolder);
    }

    /**
     * Flips the item's expand flag and refreshes. handleViewContent then draws the section and
     * swaps the arrow between up and down.
     */
    private void setRepairItemExpandListener(int position, SwitchViewHolder switchViewHolder) {
        switchViewHolder.getRepairItemExpand().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position >= 0 && position < mFailedLists.size()) {
                    if (mFailedLists.get(position).getExpand()) {
                        mFailedLists.get(position).setExpand(false);
                    } else {
                        mFailedLists.get(position).setExpand(true);
                    }
                    notifyDataSetChanged();
                }
            }
        });
    }

    /*
     * Multiple checkboxes for this configuration point
     */
    private void setCheckViewHolder(int position, SwitchViewHolder switchViewHolder, Map<String, Boolean> packageNamesMap) {
        // Flips the item's checked state, updates the check icon at once, and gives every package
        // entry the new state. Example: a checked item with {a: true, b: false} unchecked gives
        // {a: false, b: false}; checking it again gives both true. The item's check listener then
        // receives the full list and the new state before the refresh.
        if (position < 0 || position >= mFailedLists.size()) {
            return;
        }
        RemoteRepairData remoteRepairData = mFailedLists.get(position);
        boolean notIsChecked = !remoteRepairData.getIsChecked();
        remoteRepairData.setIsChecked(notIsChecked);
        setImage(mFailedLists.get(position).getIsChecked(), switchViewHolder.getImageCheck());
        // The cascade runs only when NullUtil finds the item's associated-items map non-null. It
        // then writes to the map captured when the row was bound.
        if (!NullUtil.isNull(mFailedLists.get(position).getNewAssociatedItems())) {
            if (!mFailedLists.get(position).getIsChecked()) {
                for (Map.Entry<String, Boolean> packName : packageNamesMap.entrySet()) {
                    packName.setValue(false);
                }
            } else {
                for (Map.Entry<String, Boolean> packName : packageNamesMap.entrySet()) {
                    packName.setValue(true);
                }
            }
        }
        if (remoteRepairData.getCheckListener() != null) {
            remoteRepairData.getCheckListener().onChecked(mContext, mFailedLists, notIsChecked);
        }
        notifyDataSetChanged();
    }

    /*
     * associatedItems and packageNamesMap
     */
    private void complyAssociatedItems(int position, SwitchViewHolder switchViewHolder, ViewGroup parent, Map<String,
            Boolean> packageNamesMap) {
        // Lists the item's associated items, then its packages, in the expandable area. Associated
        // items are turned into display lines only when the list holds "SIM1" or "SIM2"; otherwise
        // no text lines are added for them.
        if (position < 0 || position >= mFailedLists.size()) {
            return;
        }
        List<String> associatedItems = mFailedLists.get(position).getAssociatedItems();
        List<String> strings = new ArrayList<>(DEFAULT_LIST_SIZE);
        if (isListContains(associatedItems)) {
            strings = SimCardUtil.getSimGlobalString(mContext, associatedItems);
        }
        // With neither SIM lines nor packages, the expandable area and the arrow are hidden, so
        // the row cannot show an empty list.
        if (NullUtil.isNull(strings) && NullUtil.isNull(packageNamesMap)) {
            switchViewHolder.getRepairMoreInfo().setVisibility(View.GONE);
            switchViewHolder.getImageArrow().setVisibility(View.GONE);
        } else {
            switchViewHolder.getRepairMoreInfo().setVisibility(View.VISIBLE);
            // Old children are removed because the row may be recycled with another item's
            // children.
            switchViewHolder.getRepairMoreInfo().removeAllViews();
            if (!NullUtil.isNull(strings)) {
                for (String string : strings) {
                    View view = LayoutInflater.from(mActivity).inflate(R.layout.re_item_ll, parent, false);
                    switchViewHolder.getImageArrow().setVisibility(View.VISIBLE);
                    TextView tvListItem = view.findViewById(R.id.tv_list_item);
                    tvListItem.setText(string);
                    switchViewHolder.getRepairMoreInfo().addView(view);
                }
            }
            if (!NullUtil.isNull(packageNamesMap)) {
                complyPackageNames(position, switchViewHolder, parent, packageNamesMap);
            }
        }
    }

    /**
     * Adds one child per package that has a display name and records it in installedApps. That map
     * is shared by all click handlers of this binding and decides whether the item stays checked.
     */
    private void complyPackageNames(int position, SwitchViewHolder switchViewHolder, ViewGroup parent, Map<String,
            Boolean> packageNamesMap) {
        if (position < 0 || position >= mFailedLists.size()) {
            return;
        }
        Map<String, Boolean> installedApps = new HashMap<>(DEFAULT_MAP_SIZE);
        for (Map.Entry<String, Boolean> packageName : packageNamesMap.entrySet()) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.re_item_ll, parent, false);
            switchViewHolder.getImageArrow().setVisibility(View.VISIBLE);
            TextView tvListItem = view.findViewById(R.id.tv_list_item);
            ImageView imgCheckNotice = view.findViewById(R.id.img_check_notice);
            String itemShowAppName = getItemShowAppName(packageName, position);
            if (!NullUtil.isNull(itemShowAppName)) {
                installedApps.put(packageName.getKey(), packageName.getValue());
                tvListItem.setText(itemShowAppName);
                // The small check icon shows the package's current selection.
                setImage(packageName.getValue(), imgCheckNotice);
                switchViewHolder.getRepairMoreInfo().addView(view);
                imgCheckNotice.setVisibility(View.VISIBLE);
            }
            // The handler is set on every inflated child, including ones not added because they
            // have no display name.
            setCheckedStatus(position, view, packageName, installedApps, packageNamesMap);
        }
    }

    /**
     * A tap flips the package's selection in the item's map. The item counts as checked while any
     * shown package stays selected. Example: shown {a: true, b: false}; tapping a makes both
     * false, so the item is unchecked. The refresh then redraws the icons.
     */
    private void setCheckedStatus(final int position, View view, final Map.Entry<String, Boolean> packageName,
                                  final Map<String, Boolean> installedApps, final Map<String, Boolean> packageNamesMap) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position < 0 || position >= mFailedLists.size()) {
                    return;
                }
                // setValue on a HashMap entry writes into the map behind it.
                packageName.setValue(!packageName.getValue());
                packageNamesMap.put(packageName.getKey(), packageName.getValue());
                // Packages with no display name are not in installedApps, so they never decide the
                // item's checked state.
                if (installedApps.keySet().contains(packageName.getKey())) {
                    installedApps.put(packageName.getKey(), packageName.getValue());
                }
                if (installedApps.values().contains(true)) {
                    mFailedLists.get(position).setIsChecked(true);
                } else {
                    mFailedLists.get(position).setIsChecked(false);
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Treats the argument as a fully qualified activity class name. MutualSettingUtil derives the
     * package from it and checks first whether the app can be opened. After launching, the calling
     * thread pauses for SLEEP_TIME ms. Launch errors and interruption are logged, not rethrown.
     */
    private void startToActivity(String packageName) {
        try {
            if (MutualSettingUtil.checkApplication(mContext, packageName)) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName componentName = new ComponentName(MutualSettingUtil.
                        getPackageName(packageName), packageName);
                intent.setComponent(componentName);
                mContext.startActivity(intent);
                Thread.sleep(SLEEP_TIME);
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "ActivityNotFoundException");
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException");
        } catch (IllegalStateException e) {
            Log.e(TAG, "Activity illegal state exception");
        }
    }

    /**
     * Opens the app-detail page through the app-market action for the given package. setPackage
     * limits the implicit intent to that one handler; when it is missing, the
     * ActivityNotFoundException is logged. The thread pauses after launching, as in
     * startToActivity.
     */
    private void startToAppDetail(String packageName) {
        try {
            final Intent intent = new Intent();
            intent.setAction(APP_MARKET_ACTION);
            intent.putExtra(APP_DETAIL_KEY, packageName);
            intent.setPackage("com.huawei.appmarket");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            Thread.sleep(SLEEP_TIME);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "ActivityNotFoundException");
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException");
        } catch (IllegalStateException e) {
            Log.e(TAG, "Activity illegal state exception");
        }
    }

    /**
     * Per-package breakdown for finished associated items. "succ", "fail" and "unsupport" each
     * show one group; any other value goes to the mixed display.
     */
    private void setRepairPackage(RemoteRepairData remoteRepairData, SwitchViewHolder switchViewHolder, int position) {
        if (position < 0 || position >= mFailedLists.size()) {
            return;
        }
        switchViewHolder.getPartSuccess().setVisibility(View.VISIBLE);
        switchViewHolder.getImageArrow().setVisibility(View.GONE);
        switchViewHolder.getRepairPartSuccess().setVisibility(View.VISIBLE);
        if ("succ".equals(remoteRepairData.getRepairResultStr())) {
            complySuccessItem(position, switchViewHolder);
        } else if ("fail".equals(remoteRepairData.getRepairResultStr())) {
            complyFailedItem(position, switchViewHolder);
        } else if ("unsupport".equals(remoteRepairData.getRepairResultStr())) {
            complyUnsupportItem(position, switchViewHolder);
        } else {
            complyAssociatedItemPackageName(position, switchViewHolder);
        }
    }

    /**
     * Full success: the success icon and the success names are shown, and the other two groups are
     * hidden. The bottom margin is set to 0 in the view's own layout params. The params are
     * assigned back, and the text set, only when there is at least one successful package.
     */
    private void complySuccessItem(int position, SwitchViewHolder switchViewHolder) {
        if (position < 0 || position >= mFailedLists.size()) {
            return;
        }

        switchViewHolder.getStateSuccess().setVisibility(View.VISIBLE);
        switchViewHolder.getItemRepairResults().setVisibility(View.GONE);
        switchViewHolder.getSuccessPart().setVisibility(View.VISIBLE);
        switchViewHolder.getFailPart().setVisibility(View.GONE);
        switchViewHolder.getUnsupportedPart().setVisibility(View.GONE);
        String[] succPackage = mFailedLists.get(position).getSuccPackage();
        // The cast requires the success view to sit in a LinearLayout.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) switchViewHolder.
                getSuccessPart().getLayoutParams();
        param.bottomMargin = Utils.dip2px(mContext, 0.0F);
        if (succPackage != null && succPackage.length > 0) {
            String succStr = getResultStr(succPackage);
            switchViewHolder.getSuccessPart().setLayoutParams(param);
            switchViewHolder.getSuccessPart().setText(spliceSuccText(succStr));
        }
    }

    /**
     * Full failure: the fail headline and the failed names are shown, with the same margin
     * handling as the success case.
     */
    private void complyFailedItem(int position, SwitchViewHolder switchViewHolder) {
        if (position < 0 || position >= mFailedLists.size()) {
            return;
        }
        switchViewHolder.getItemRepairResults().setText(R.string.rr_remote_repair_fail);
        setView(switchViewHolder);
        switchViewHolder.getSuccessPart().setVisibility(View.GONE);
        switchViewHolder.getFailPart().setVisibility(View.VISIBLE);
        switchViewHolder.getUnsupportedPart().setVisibility(View.GONE);
        String[] failPackage = mFailedLists.get(position).getFailPackage();
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) switchViewHolder.getFailPart().getLayoutParams();
        param.bottomMargin = Utils.dip2px(mContext, 0.0F);
        if (failPackage != null && failPackage.length > 0) {
            String failStr = getResultStr(failPackage);
            switchViewHolder.getFailPart().setLayoutParams(param);
            switchViewHolder.getFailPart().setText(spliceFailText(failStr));
        }
    }

    /**
     * All unsupported: the unsupported headline and names are shown; no margin is changed here.
     */
    private void complyUnsupportItem(int position, SwitchViewHolder switchViewHolder) {
        if (position < 0 || position >= mFailedLists.size()) {
            return;
        }
        switchViewHolder.getItemRepairResults().setText(R.string.rr_repair_result_unsupport);
        setView(switchViewHolder);
        switchViewHolder.getSuccessPart().setVisibility(View.GONE);
        switchViewHolder.getFailPart().setVisibility(View.GONE);
        switchViewHolder.getUnsupportedPart().setVisibility(View.VISIBLE);
        String[] unsupportPackage = mFailedLists.get(position).getUnsupportPackage();
        if (unsupportPackage != null && unsupportPackage.length > 0) {
            String unsupportStr = getResultStr(unsupportPackage);
            switchViewHolder.getUnsupportedPart().setText(spliceUnsupportText(unsupportStr));
        }
    }

    /*
     * partially repaired associated items
     */
    private void complyAssociatedItemPackageName(int position, SwitchViewHolder switchViewHolder) {
        // Mixed result: starts with the partial headline, and each group is shown only when its
        // package array is non-empty. The joined strings are passed on so complyViewHolder can
        // swap the headline for a clearer one.
        if (position < 0 || position >= mFailedLists.size()) {
            return;
        }
        switchViewHolder.getItemRepairResults().setText(R.string.rr_repair_result_partial);
        setView(switchViewHolder);
        String succContext = EMPTY_STRING;
        String failContext = EMPTY_STRING;
        String unsupportContext = EMPTY_STRING;
        String[] succPackage = mFailedLists.get(position).getSuccPackage();
        String[] failPackage = mFailedLists.get(position).getFailPackage();
        String[] unsupportPackage = mFailedLists.get(position).getUnsupportPackage();
        if (succPackage != null && succPackage.length > 0) {
            succContext = getResultStr(succPackage);
            switchViewHolder.getSuccessPart().setText(spliceSuccText(succContext));
            switchViewHolder.getSuccessPart().setVisibility(View.VISIBLE);
        } else {
            switchViewHolder.getSuccessPart().setVisibility(View.GONE);
        }

        if (failPackage != null && failPackage.length > 0) {
            failContext = getResultStr(failPackage);
            switchViewHolder.getFailPart().setText(spliceFailText(failContext));
            switchViewHolder.getFailPart().setVisibility(View.VISIBLE);
        } else {
            switchViewHolder.getFailPart().setVisibility(View.GONE);
        }

        if (unsupportPackage != null && unsupportPackage.length > 0) {
            unsupportContext = getResultStr(unsupportPackage);
            // The unsupported group also stays hidden when getResultStr drops every name and
            // leaves an empty string.
            if (!TextUtils.isEmpty(unsupportContext)) {
                switchViewHolder.getUnsupportedPart().setText(spliceUnsupportText(unsupportContext));
                switchViewHolder.getUnsupportedPart().setVisibility(View.VISIBLE);
            } else {
                switchViewHolder.getUnsupportedPart().setVisibility(View.GONE);
            }
        } else {
            switchViewHolder.getUnsupportedPart().setVisibility(View.GONE);
        }
        complyViewHolder(switchViewHolder, succContext, failContext, unsupportContext);
    }

    /**
     * Only failures and no successes: shown as failed. Only successes: shown with the success
     * icon. Example: successes "A", failures "", unsupported "B" match neither case, so the
     * partial headline stays.
     */
    private void complyViewHolder(SwitchViewHolder switchViewHolder, String succContext, String failContext, String unsupportContext) {
        if (failContext.length() > 0 && succContext.length() == 0) {
            switchViewHolder.getItemRepairResults().setText(R.string.rr_remote_repair_fail);
            switchViewHolder.getItemRepairResults().setVisibility(View.VISIBLE);
            switchViewHolder.getStateSuccess().setVisibility(View.GONE);
        } else if (failContext.length() == 0 && unsupportContext.length() == 0 && succContext.length() > 0) {
            switchViewHolder.getItemRepairResults().setVisibility(View.GONE);
            switchViewHolder.getStateSuccess().setVisibility(View.VISIBLE);
        } else {
            Log.e(TAG, "no change");
        }
    }

    private String spliceSuccText(String succStr) {
        // Gives "<success label>: A/B", using the label string from resources.
        return mContext.getString(R.string.rr_repair_result_succ) + COLON + succStr;
    }

    private String spliceUnsupportText(String unsupportStr) {
        return mContext.getString(R.string.rr_repair_result_unsupport) + COLON + unsupportStr;
    }

    private String spliceFailText(String failStr) {
        return mContext.getString(R.string.rr_repair_result_fail) + COLON + failStr;
    }

    // joins the display names of the given items with "/", skipping unsupported ones
    private String getResultStr(String[] arrayStr) {
        // SIM lists are turned into strings by SimCardUtil; other entries are looked up as app
        // names. Names starting with "unsupport" are skipped, and the trailing separator is cut
        // off. Example: names "A", "unsupport…", "C" give "A/C/"; the last "/" is at index 3, so
        // the result is "A/C". An empty array gives "".
        String acquireStr = EMPTY_STRING;
        AppInstalledSingle appInstalledSingle = AppInstalledSingle.getInstance();
        List<String> strListArray = Arrays.asList(arrayStr);
        List<String> strList;
        if (isListContains(strListArray)) {
            strList = SimCardUtil.getSimGlobalString(mContext, strListArray);
        } else {
            strList = appInstalledSingle.getApplicationNames(mContext, strListArray);
        }
        for (String str : strList) {
            if (!str.startsWith("unsupport")) {
                acquireStr = acquireStr + str + SEPARATOR;
            }
        }
        int lastIndex = acquireStr.lastIndexOf(SEPARATOR);
        if (lastIndex > 0) {
            acquireStr = acquireStr.substring(0, lastIndex);
        }
        return acquireStr;
    }

    /**
     * True when the list is non-null and holds the exact string "SIM1" or "SIM2". Both callers
     * then use SimCardUtil instead of the app-name lookup.
     */
    private boolean isListContains(List<String> associatedItems) {
        if (!NullUtil.isNull(associatedItems) && (associatedItems.contains("SIM1") || associatedItems.contains("SIM2"))) {
            return true;
        }
        return false;
    }

    /**
     * Shows the result text and hides the success icon. Failure, unsupported and partial displays
     * all use it.
     */
    private void setView(SwitchViewHolder switchViewHolder) {
        switchViewHolder.getItemRepairResults().setVisibility(View.VISIBLE);
        switchViewHolder.getStateSuccess().setVisibility(View.GONE);
    }

    /**
     * setImage
     *
     * @param isChecked  isChecked
     * @param imageCheck imageCheck
     */
    private void setImage(Boolean isChecked, ImageView imageCheck) {
        // isChecked is unboxed here, so it must not be null.
        if (isChecked) {
            imageCheck.setImageResource(R.drawable.checkbox_light_on);
        } else {
            imageCheck.setImageResource(R.drawable.checkbox_light_off);
        }
    }

    /**
     * Builds the table behind setHintText: data-name string resource to a map from state value to
     * hint resource. Example: an item named with the data-roaming switch string in state 1 gets
     * the data-roaming "on" subtitle.
     */
    private Map<Integer, Map<Integer, Integer>> packageSubText() {
        Map<Integer, Map<Integer, Integer>> packageSubTextMap = new HashMap<>(DEFAULT_MAP_SIZE);
        Map<Integer, Integer> textKeyArrayInt = new HashMap<>(DEFAULT_MAP_SIZE);
        textKeyArrayInt.put(SWITCH_ON, R.string.rr_repair_setting_datacon_on_subtitle);
        packageSubTextMap.put(R.string.rr_repair_setting_datacon_switch, textKeyArrayInt);

        Map<Integer, Integer> textKeyArrayIntDataRoaming = new HashMap<>(DEFAULT_MAP_SIZE);
        textKeyArrayIntDataRoaming.put(SWITCH_ON, R.string.rr_repair_setting_dataroaming_on_subtitle);
        packageSubTextMap.put(R.string.rr_repair_setting_dataroaming_switch, textKeyArrayIntDataRoaming);

        Map<Integer, Integer> textKeyArrayIntBattsave = new HashMap<>(DEFAULT_MAP_SIZE);
        textKeyArrayIntBattsave.put(SWITCH_ON, R.string.rr_repair_setting_battsave_on_subtitle);
        // The battery-saver entry goes under one of two data-name keys, chosen by the power-saving
        // check at construction. Items with the other key get no hint from this table.
        if (CommonUtils.isPowerSavingMode()) {
            packageSubTextMap.put(R.string.rr_repair_setting_battsave_switch, textKeyArrayIntBattsave);
        } else {
            packageSubTextMap.put(R.string.rr_repair_setting_battsave_switch_version11, textKeyArrayIntBattsave);
        }

        Map<Integer, Integer> textKeyArrayWlanOnO = new HashMap<>(DEFAULT_MAP_SIZE);
        // State 2 and state 1 map to the same subtitle for this entry.
        textKeyArrayWlanOnO.put(PROP_VALUE_NEVER, R.string.rr_repair_keep_wlan_on_during_sleep_off_subtitle);
        textKeyArrayWlanOnO.put(SWITCH_ON, R.string.rr_repair_keep_wlan_on_during_sleep_off_subtitle);
        packageSubTextMap.put(R.string.rr_repair_setting_keep_wlan_on_during_sleep_o, textKeyArrayWlanOnO);

        Map<Integer, Integer> textKeyArrayWlanOn = new HashMap<>(DEFAULT_MAP_SIZE);
        textKeyArrayWlanOn.put(PROP_VALUE_NEVER, R.string.rr_repair_keep_wlan_on_during_sleep_off_subtitle);
        textKeyArrayWlanOn.put(SWITCH_ON, R.string.rr_repair_keep_wlan_on_during_sleep_off_subtitle);
        packageSubTextMap.put(R.string.rr_repair_setting_keep_wlan_on_during_sleep, textKeyArrayWlanOn);

        Map<Integer, Integer> textKeyArrayWlanOff = new HashMap<>(DEFAULT_MAP_SIZE);
        textKeyArrayWlanOff.put(PROP_VALUE_OFF, R.string.rr_repair_keep_wlan_on_during_sleep_off_subtitle);
        packageSubTextMap.put(R.string.rr_repair_keep_wlan_on_during_sleep, textKeyArrayWlanOff);

        Map<Integer, Integer> textKeyArrayLaunchAuto = new HashMap<>(DEFAULT_MAP_SIZE);
        textKeyArrayLaunchAuto.put(PROP_VALUE_OFF, R.string.rr_repair_launch_auto_off_subtitle);
        packageSubTextMap.put(R.string.rr_repair_launch_auto, textKeyArrayLaunchAuto);
        Map<Integer, Integer> textKeyArrayIntLowResSwitch = new HashMap<>(DEFAULT_MAP_SIZE);

        textKeyArrayIntLowResSwitch.put(SWITCH_ON, R.string.rr_repair_low_resolution_on_subtitle);
        packageSubTextMap.put(R.string.rr_repair_low_resolution_switch, textKeyArrayIntLowResSwitch);

        Map<Integer, Integer> textKeyArrayAutoSyncOn = new HashMap<>(DEFAULT_MAP_SIZE);
        textKeyArrayAutoSyncOn.put(SWITCH_ON, R.string.rr_repair_auto_sync_data_on_subtitle);
        textKeyArrayAutoSyncOn.put(PROP_VALUE_OFF, R.string.rr_repair_auto_sync_data_off_subtitle);
        packageSubTextMap.put(R.string.rr_repair_auto_sync_data, textKeyArrayAutoSyncOn);

        Map<Integer, Integer> textKeyArrayIntBanners = new HashMap<>(DEFAULT_MAP_SIZE);
        textKeyArrayIntBanners.put(SWITCH_ON, R.string.rr_repair_banners_subtitle_smart);
        packageSubTextMap.put(R.string.rr_repair_app_banners, textKeyArrayIntBanners);

        Map<Integer, Integer> textKeyArrayIntDrawOverOtherApp = new HashMap<>(DEFAULT_MAP_SIZE);
        textKeyArrayIntDrawOverOtherApp.put(SWITCH_ON, R.string.rr_repair_draw_over_other_subtitle_smart);
        packageSubTextMap.put(R.string.rr_repair_app_draw_over_other, textKeyArrayIntDrawOverOtherApp);
        return packageSubTextMap;
    }

    /**
     * setHintText setHintText
     *
     * @param remoteRepairData remoteRepairData
     * @param dataProp         dataProp
     * @param switchViewHolder switchViewHolder
     */
    private void setHintText(RemoteRepairData remoteRepairData, int dataProp, SwitchViewHolder switchViewHolder) {
        // Looks up the item's data name in the shared table and applies it. When the name is not
        // in the table, this step leaves the hint unchanged. The item's own sub-text map is
        // applied after it, so that map wins whenever it has entries.
        int dataName = remoteRepairData.getDataName();
        if (NullUtil.isNull(mPackSubTextMap)) {
            // With no shared table, the hint text is cleared before the item's own map is tried.
            switchViewHolder.getTvHint().setText(null);
        } else {
            if (mPackSubTextMap.containsKey(dataName)) {
                setSubText(mPackSubTextMap.get(dataName), dataProp, switchViewHolder);
            }
        }
        setHintTextOther(remoteRepairData, dataProp, switchViewHolder);
    }

    private void setHintTextOther(RemoteRepairData remoteRepairData, int dataProp, SwitchViewHolder switchViewHolder) {
        // getSubTextMaps must not return null; an empty map leaves the hint unchanged.
        Map<Integer, Integer> subTextMaps = remoteRepairData.getSubTextMaps();
        if (subTextMaps.size() > 0) {
            setSubText(subTextMaps, dataProp, switchViewHolder);
        }
    }

    /**
     * A matching state shows its hint. Without a match, the text is cleared but the visibility is
     * left unchanged.
     */
    private void setSubText(Map<Integer, Integer> subTextMap, int dataProp, SwitchViewHolder switchViewHolder) {
        if (subTextMap.containsKey(dataProp)) {
            switchViewHolder.getTvHint().setText(subTextMap.get(dataProp));
            switchViewHolder.getTvHint().setVisibility(View.VISIBLE);
        } else {
            switchViewHolder.getTvHint().setText(null);
        }
    }

    /**
     * Only for items with displayAction 1, applied after the sub-text hints, so it overrides them.
     * The field name comes from ParseRepairTask by repair id, and it must not be null, since a
     * switch on a null String throws a NullPointerException. Unknown field names leave the hint
     * unchanged.
     */
    private void setSmartHintText(String fieldName, int position, SwitchViewHolder switchViewHolder) {
        if (position < 0 || position >= mFailedLists.size()) {
            return;
        }
        if (mFailedLists.get(position).getDisplayAction() == 1) {
            switch (fieldName) {
                case "REPAIR_SETTING_DATACON_SWITCH":
                    // State 1 (PROP_VALUE_ON) gives the "on" subtitle; any other state falls back
                    // to the data-always-on subtitle.
                    if (mFailedLists.get(position).getState() == PROP_VALUE_ON) {
                        switchViewHolder.getTvHint().setText(R.string.rr_repair_setting_datacon_on_subtitle_smart);
                    } else {
                        switchViewHolder.getTvHint().setText(R.string.rr_repair_setting_data_always_on_subtitle_smart);
                    }
                    switchViewHolder.getTvHint().setVisibility(View.VISIBLE);
                    break;
                case "REPAIR_SETTING_DATA_ROAMING_SWITCH":
                    if (mFailedLists.get(position).getState() == PROP_VALUE_ON) {
                        switchViewHolder.getTvHint().setText(R.string.rr_repair_setting_dataroaming_on_subtitle_smart);
                    } else {
                        switchViewHolder.getTvHint().setText(R.string.rr_repair_setting_data_always_on_subtitle_smart);
                    }
                    switchViewHolder.getTvHint().setVisibility(View.VISIBLE);
                    break;
                case "REPAIR_SETTING_SLEEPTIME_SWITCH":
                    // The sleep-time hint has two variants, chosen by whether CommonUtils reports
                    // power-saving mode.
                    if (CommonUtils.isPowerSavingMode()) {
                        switchViewHolder.getTvHint().setText(R.string.rr_repair_setting_sleeptime_subtitle_smart);
                    } else {
                        switchViewHolder.getTvHint().setText(R.string.rr_repair_setting_sleeptime_subtitle_smart_version11);
                    }
                    switchViewHolder.getTvHint().setVisibility(View.VISIBLE);
                    break;
                case "REPAIR_SETTING_AUTO_SYNC_DATA_SWITCH":
                    setAutoSyncDataSmartHintText(position, switchViewHolder);
                    break;
                case "REPAIR_SETTING_DATA_ALWAYS_ON_SWITCH":
                    switchViewHolder.getTvHint().setText(R.string.rr_repair_setting_data_always_on_subtitle_smart);
                    switchViewHolder.getTvHint().setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * State 1 gives the sync-on subtitle, any other state the sleep-time subtitle, each in the
     * variant the power-saving check selects. There is no bounds check here; the caller has
     * already checked the position.
     */
    private void setAutoSyncDataSmartHintText(int position, SwitchViewHolder switchViewHolder) {
        if (mFailedLists.get(position).getState() == PROP_VALUE_ON) {
            if (CommonUtils.isPowerSavingMode()) {
                switchViewHolder.getTvHint().setText(R.string.rr_repair_auto_sync_data_on_subtitle_smart);
            } else {
                switchViewHolder.getTvHint().setText(R.string.rr_repair_auto_sync_data_on_subtitle_smart_version11);
            }
        } else {
            if (CommonUtils.isPowerSavingMode()) {
                switchViewHolder.getTvHint().setText(R.string.rr_repair_setting_sleeptime_subtitle_smart);
            } else {
                switchViewHolder.getTvHint().setText(R.string.rr_repair_setting_sleeptime_subtitle_smart_version11);
            }
        }
        switchViewHolder.getTvHint().setVisibility(View.VISIBLE);
    }

    /**
     * getMarginsUpdateGroupViewList getMarginsUpdateGroupViewList
     *
     * @return the groupViews that need to update margin
     */
    public List<ViewGroup> getMarginsUpdateGroupViewList() {
        // Returns the live list, so the caller sees rows inflated later and can change the list.
        return mMarginsUpdateGroupViewList;
    }

    /**
     * Labels the single manual-repair button by item type: three setting types get the "set"
     * label, four update or search types get the "update" label, and all others the generic label.
     */
    private void setMutualDisplay(int position, SwitchViewHolder switchViewHolder) {
        if (position < 0 || position >= mFailedLists.size()) {
            return;
        }
        int type = mFailedLists.get(position).getType();
        switch (type) {
            case RemoteRepairData.TYPE_REPAIR_SETTING_DUAL_SIM_SETTINGS:
            case RemoteRepairData.TYPE_REPAIR_SETTING_MANAGE_MANUALLY:
            case RemoteRepairData.TYPE_REPAIR_SETTING_PORTABLE_WLAN_HOTSPOT_SWITCH:
                switchViewHolder.getMutualButton().setText(R.string.rr_repair_result_mutual_set);
                break;
            case RemoteRepairData.TYPE_REPAIR_SETTING_SOFTWARE_UPDATE:
            case RemoteRepairData.TYPE_REPAIR_APP_GALLERY_SEARCH:
            case RemoteRepairData.TYPE_REPAIR_MANUAL_APP_GALLERY_SEARCH_WECHAT:
            case RemoteRepairData.TYPE_REPAIR_INPUT_METHOD_UPDATE:
                switchViewHolder.getMutualButton().setText(R.string.rr_repair_result_mutual_update);
                break;
            default:
                switchViewHolder.getMutualButton().setText(R.string.rr_repair_result_mutual);
                break;
        }
    }
}

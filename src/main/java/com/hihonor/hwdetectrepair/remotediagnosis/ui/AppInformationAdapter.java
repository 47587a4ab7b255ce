/*
 * A RecyclerView adapter that shows rows of apps with icon, label and checkbox, and lets the user
 * pick at most three package names. The checked list is shared with the caller: the constructor
 * and refreshData keep the caller's list object. Clicks change that list in place and hand the
 * same object to the listener. Every click rebinds all rows with notifyDataSetChanged, so the
 * dimming of unchecked boxes tracks whether the limit is reached. setOnItemClickListener must be
 * called before any row is clicked, because the click handler calls the listener without a null
 * check.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.remotediagnosis.R;
import com.huawei.uikit.widget.HwColumnLinearLayout;

import java.util.ArrayList;

/**
 * AppInformationAdapter
 *
 */
public class AppInformationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AppInformationAdapter";
    /**
     * Upper bound on checked packages, enforced in the click handler and shown through alpha in
     * onBindViewHolder.
     */
    private static final int MAX_SELECT_APP = 3;
    private static final float CHECKED_ALPHA = 1.0f;
    /**
     * Alpha applied to unchecked boxes once the limit is reached, as a sign that they can't be
     * selected.
     */
    private static final float UNCHECKED_ALPHA = 0.38f;
    private ArrayList<ApplicationInfo> mAppInformationList;
    /**
     * The constructor always replaces this initial list with its argument.
     */
    private ArrayList<String> mCheckedAppPackageList = new ArrayList<>();
    private PackageManager mPackageManager;
    private OnItemClickListener onItemClickListener;
    private Context mContext;
    private Toast mToast;

    /**
     * AppInformationAdapter
     *
     * @param context context
     * @param appInformationList appInformationList
     * @param checkedAppPackageList checkedAppPackageList
     * @param packageManager packageManager
     */
    public AppInformationAdapter(Context context, ArrayList<ApplicationInfo> appInformationList,
                                 ArrayList<String> checkedAppPackageList, PackageManager packageManager) {
        mContext = context;
        mAppInformationList = appInformationList;
        // Assignment keeps the caller's list object, so changes made here are visible to the
        // caller.
        mCheckedAppPackageList = checkedAppPackageList;
        mPackageManager = packageManager;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.rd_select_app_item, parent, false);
        return new ViewHolderItem(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // position indexes the same list whose size getItemCount reports.
        final ApplicationInfo appInformation = mAppInformationList.get(position);
        ViewHolderItem viewHolderItem = (ViewHolderItem) viewHolder;
        viewHolderItem.mAppIcon.setImageDrawable(appInformation.loadIcon(mPackageManager));
        viewHolderItem.mAppName.setText(appInformation.loadLabel(mPackageManager));
        // Example: with three packages checked, those rows show full alpha and a fourth, unchecked
        // row shows 0.38; with two checked, every box shows 1.0.
        if (mCheckedAppPackageList.contains(appInformation.packageName)) {
            viewHolderItem.mCheckBox.setChecked(true);
            viewHolderItem.mCheckBox.setAlpha(CHECKED_ALPHA);
        } else {
            viewHolderItem.mCheckBox.setChecked(false);
            if (mCheckedAppPackageList.size() >= MAX_SELECT_APP) {
                viewHolderItem.mCheckBox.setAlpha(UNCHECKED_ALPHA);
            } else {
                viewHolderItem.mCheckBox.setAlpha(CHECKED_ALPHA);
            }
        }
        // A new listener is set on each bind and captures this position's app, so a recycled
        // holder never keeps an old row's app.
        viewHolderItem.mCheckArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCheckedAppPackageList.contains(appInformation.packageName)) {
                    mCheckedAppPackageList.remove(appInformation.packageName);
                    Log.i(TAG, "remove package " + appInformation.packageName);
                } else {
                    // At the limit, the add is refused and a toast is shown, but the rebind and
                    // the listener call below still run with the unchanged list.
                    if (mCheckedAppPackageList.size() >= MAX_SELECT_APP) {
                        showToast();
                    } else {
                        mCheckedAppPackageList.add(appInformation.packageName);
                        Log.i(TAG, "add package " + appInformation.packageName);
                    }
                }
                // A full rebind is needed because crossing the limit changes every unchecked row;
                // going from two to three checked dims all the others at once.
                notifyDataSetChanged();
                // The listener receives the adapter's own list object, not a snapshot.
                onItemClickListener.onItemClick(mCheckedAppPackageList);
            }
        });
    }

    /**
     * refreshData
     *
     * @param appInformationList appInformationList
     * @param checkedAppPackageList checkedAppPackageList
     */
    public void refreshData(ArrayList<ApplicationInfo> appInformationList, ArrayList<String> checkedAppPackageList) {
        mAppInformationList = appInformationList;
        // Both lists are replaced by reference, and the rebind below redraws every row.
        mCheckedAppPackageList = checkedAppPackageList;
        notifyDataSetChanged();
    }

    private void showToast() {
        // Cancelling the earlier toast means rapid over-limit clicks show one toast instead of
        // queuing several.
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        mToast = Toast.makeText(mContext, R.string.rd_select_app_over_limit, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * OnItemClickListener
     */
    public interface OnItemClickListener {
        /**
         * onItemClick
         *
         * @param checkedAppPackageList checkedAppPackageList
         */
        void onItemClick(ArrayList<String> checkedAppPackageList);
    }

    /**
     * Setting listeners
     *
     * @param listener listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mAppInformationList.size();
    }

    /**
     * Caches the child views, looked up once per inflated row layout.
     */
    private class ViewHolderItem extends RecyclerView.ViewHolder {
        ImageView mAppIcon;
        TextView mAppName;
        CheckBox mCheckBox;
        HwColumnLinearLayout mCheckArea;
        View mDivider;

        private ViewHolderItem(@NonNull View itemView) {
            super(itemView);
            mAppIcon = itemView.findViewById(R.id.app_icon);
            mAppName = itemView.findViewById(R.id.app_name);
            mCheckBox = itemView.findViewById(R.id.app_check);
            mCheckArea = itemView.findViewById(R.id.app_check_area);
            mDivider = itemView.findViewById(R.id.select_app_divider);
        }
    }
}

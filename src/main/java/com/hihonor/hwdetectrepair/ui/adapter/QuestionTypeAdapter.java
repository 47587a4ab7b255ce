/*
 * Shows a fixed set of ten problem categories as toggleable text chips and reports which ones the
 * user picked. The constructor fills the list once from string resources, and each entry starts
 * unchecked. onBindViewHolder draws an entry's label and a selected or gray background from its
 * checked flag, and a tap flips that flag and redraws only that row. getSelectType reads the same
 * list to build its answer, so selection state lives in the item models and not in the views.
 */
package com.hihonor.hwdetectrepair.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.records.TypeItemModel;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

public class QuestionTypeAdapter extends RecyclerView.Adapter<QuestionTypeAdapter.ViewHolder> {
    private final Context context;
    /**
     * The order of these additions sets both the display order and the order of names in
     * getSelectType's result.
     */
    private final ArrayList<TypeItemModel> mItemList = new ArrayList<>();

    public QuestionTypeAdapter(Context context) {
        this.context = context;
        mItemList.add(new TypeItemModel(false, context.getString(R.string.self_initial_performance)));
        mItemList.add(new TypeItemModel(false, context.getString(R.string.self_initial_temperature)));
        mItemList.add(new TypeItemModel(false, context.getString(R.string.self_initial_LogDiagnostic)));
        mItemList.add(new TypeItemModel(false, context.getString(R.string.feebback_fast_power_consumption)));
        mItemList.add(new TypeItemModel(false, context.getString(R.string.self_initial_signal)));
        mItemList.add(new TypeItemModel(false, context.getString(R.string.self_initial_call)));
        mItemList.add(new TypeItemModel(false, context.getString(R.string.manual_title_touch)));
        mItemList.add(new TypeItemModel(false, context.getString(R.string.csmp_screen)));
        mItemList.add(new TypeItemModel(false, context.getString(R.string.feebback_camera)));
        mItemList.add(new TypeItemModel(false, context.getString(R.string.bt_error_other)));
    }

    /**
     * Joins the labels of checked items with commas, in list order. For example, checking the
     * second and fourth chips gives their two labels separated by one comma. With nothing checked
     * the result is the empty string.
     */
    public String getSelectType() {
        List<String> selectTypeList = new ArrayList<>();
        for (TypeItemModel model : mItemList) {
            if (model.isChecked()) {
                selectTypeList.add(model.getTypeName());
            }
        }
        return String.join(",", selectTypeList);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_type, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvType.setText(mItemList.get(position).getTypeName());
        if (mItemList.get(position).isChecked()) {
            holder.tvType.setBackground(context.getDrawable(R.drawable.recycler_type_select));
        } else {
            holder.tvType.setBackground(context.getDrawable(R.drawable.recycler_type_gray));
        }
        // The listener captures the bound position, so a tap toggles that row's model, and
        // notifyItemChanged reruns onBindViewHolder to redraw the background.
        holder.tvType.setOnClickListener(view -> {
            mItemList.get(position).setChecked(!mItemList.get(position).isChecked());
            notifyItemChanged(position);
        });
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        HwTextView tvType;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvType = itemView.findViewById(R.id.tv_type);
        }
    }
}

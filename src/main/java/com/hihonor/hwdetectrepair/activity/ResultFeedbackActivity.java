/*
 * Collects user feedback: the user picks a question type from a flexbox-laid-out list, types a
 * message, and may change the reported time through a date-and-time picker dialog. Creation sets
 * the action bar with up navigation, then wires the views before the adapter, because initAdapter
 * uses mRecycler, which initView sets. On confirm, the type, message and times go into a map that
 * is reported through HdcFactory, and the screen closes. A static helper shows the dialog that
 * asks whether to open this screen.
 */
package com.hihonor.hwdetectrepair.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.commonbase.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PhoneAssistantSPUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.hdc.HdcFactory;
import com.hihonor.hwdetectrepair.ui.adapter.QuestionTypeAdapter;
import com.hihonor.uikit.hwdateandtimepicker.widget.HwDateAndTimePicker;
import com.hihonor.uikit.phone.hwdateandtimepicker.widget.HwDateAndTimePickerDialog;
import com.huawei.uikit.widget.HwColumnLinearLayout;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class ResultFeedbackActivity extends BaseFragmentActivity {
    private static final String TAG = "ResultFeedbackActivity";
    private RecyclerView mRecycler;
    private EditText mMessageEt;
    private TextView mTvCountTip;
    private TextView mTvDate;
    private QuestionTypeAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initActionBar();
        initView();
        initAdapter();
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            Log.e(TAG, "mActionBar is null");
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getTitle());
    }

    private void initView() {
        mRecycler = findViewById(R.id.recycler_view);
        mMessageEt = findViewById(R.id.et_message);
        mMessageEt.setHint(getString(R.string.hint_feedbcak_tip, 10));
        mTvCountTip = findViewById(R.id.tvCountTip);
        mTvDate = findViewById(R.id.tvDate);
        // The date field starts at the current time, so a report carries a time even if the picker
        // is never opened.
        mTvDate.setText(formatDate(System.currentTimeMillis()));
        HwColumnLinearLayout llTimeChange = findViewById(R.id.ll_time_change);
        Button btnConfirm = findViewById(R.id.btn_confirm);
        llTimeChange.setOnClickListener(onTimeChangeLLClick);
        btnConfirm.setOnClickListener(onConfirmClick);
        showEditCount();
        setArrowRotation();
    }

    // 输入字符总数固定为500
    private void showEditCount() {
        mTvCountTip.setText("0/" + "500");
        mMessageEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed after every edit from the whole text length, so pasting or deleting
                // several characters still shows the right count; for example, 12 characters show
                // 12/500.
                mTvCountTip.setText(s.length() + "/500");
            }

        });
    }

    private void initAdapter() {
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        mRecycler.setLayoutManager(flexboxLayoutManager);
        mAdapter = new QuestionTypeAdapter(this);
        mRecycler.setAdapter(mAdapter);
    }

    /**
     * Picks a pattern from the language and the system 12/24-hour setting, then formats through
     * DateUtil. Urdu puts the AM/PM marker after the time, and other languages put it before. A
     * setting of 24, or any value other than 12, overrides both with the 24-hour pattern. When the
     * setting is absent, the default of 12 keeps the 12-hour form.
     */
    private String formatDate(Long timeInMillis) {
        Calendar mCalendar = Calendar.getInstance(new Locale(Locale.getDefault().getLanguage()));
        mCalendar.setTimeInMillis(timeInMillis);
        int systemTimeMode = Settings.System.getInt(getContentResolver(), "time_12_24", 12);
        String pattern;
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("ur")) {
            pattern = "yyyy-MM-dd hh:mm a";
        } else {
            pattern = "yyyy-MM-dd a hh:mm";
        }
        if (systemTimeMode != 12) {
            // 24时制
            pattern = "yyyy-MM-dd HH:mm";
        }
        return DateUtil.getDateString(timeInMillis, pattern);
    }

    private final View.OnClickListener onTimeChangeLLClick = v -> initDatePicker();
    private final View.OnClickListener onConfirmClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The checks run in order: a missing question type is reported first, then an empty
            // message, and either case returns without reporting or closing.
            if (NullUtil.isNull(mAdapter.getSelectType())) {
                Toast.makeText(ResultFeedbackActivity.this, R.string.toa_choose_type, Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            if (NullUtil.isNull(mMessageEt.getText().toString())) {
                Toast.makeText(ResultFeedbackActivity.this, R.string.toa_input_advice, Toast.LENGTH_SHORT).show();
                return;
            }
            HashMap feedbackMap = new HashMap<>();
            feedbackMap.put("type", mAdapter.getSelectType());
            feedbackMap.put("advice", mMessageEt.getText().toString());
            // feedbackTime is the text shown in the date field and is added only when that text is
            // not empty, while createTime is always the moment of submission.
            if (!NullUtil.isNull(mTvDate.getText())) {
                feedbackMap.put("feedbackTime", mTvDate.getText());
            }
            feedbackMap.put("createTime", DateUtil.getCurrentDateString());
            // Reports with the submit-button string id alongside the map, then closes the screen.
            HdcFactory.getInstance().reportUserFeedback(R.string.bt_feedback_submit, feedbackMap);
            finish();
        }
    };

    private void initDatePicker() {
        HwDateAndTimePickerDialog dialog = new HwDateAndTimePickerDialog(this,
                new com.hihonor.uikit.hwdateandtimepicker.widget.HwDateAndTimePickerDialog.OnButtonClickCallback() {

                    @Override
                    public void onPositiveButtonClick(@NonNull HwDateAndTimePicker dateAndTimePicker) {
                        // Starts from the current time, so the seconds and milliseconds, which the
                        // picker does not set, keep their current values.
                        Calendar mCalendar = Calendar.getInstance(Locale.getDefault());
                        mCalendar.set(dateAndTimePicker.getYear(), dateAndTimePicker.getMonth(),
                                dateAndTimePicker.getDayOfMonth(),
                                dateAndTimePicker.getHour(),
                                dateAndTimePicker.getMinute()
                        );
                        mTvDate.setText(formatDate(mCalendar.getTimeInMillis()));

                    }

                    // Cancelling leaves the shown date unchanged.
                    @Override
                    public void onNegativeButtonClick(@NonNull HwDateAndTimePicker dateAndTimePicker) {
                    }

                });
        // Touching outside dismisses the picker and, like the negative button, keeps the previous
        // date.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setButtonColor(getColor(R.color.magic_functional_blue));
        dialog.setSpinnersSelectorPaintColor(getColor(R.color.magic_functional_blue));
        dialog.setIsFromToday(false);
        dialog.setIsLunarEnabled(false);
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is consumed by returning true, and only the home (up) item acts, behaving
        // like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * init feedback dialog
     *
     * @param context activity
     */
    public static void initFeedbackDialog(Context context) {
        // The positive button opens this feedback screen from the caller. The negative button
        // closes the dialog and, only in single-test mode, also finishes the caller when it is a
        // DetectResultActivity.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.dia_feedbcak_mess))
                .setPositiveButton(context.getString(R.string.fb_feedback_now_button), (dialog1, which) -> {
                    Intent intent = new Intent(context, ResultFeedbackActivity.class);
                    context.startActivity(intent);
                })
                .setNegativeButton(context.getString(R.string.rd_common_no), (dialog1, which) -> {
                    dialog1.dismiss();
                    if (PhoneAssistantSPUtil.isSingleTest()) {
                        if (context instanceof DetectResultActivity) {
                            ((DetectResultActivity) context).finish();
                        }
                    }
                })
                .create();
        // Touching outside does not close it, so the user answers through one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void setArrowRotation() {
        ImageView imageView = findViewById(R.id.ivArrow);
        // 设置旋转角度
        float rotationAngle = Utils.isRtl(this) ? 180 : 0;
        imageView.setRotation(rotationAngle);
    }
}

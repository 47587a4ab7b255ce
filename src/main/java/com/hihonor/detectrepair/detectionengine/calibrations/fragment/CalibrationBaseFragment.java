/*
 * Base for calibration screens hosted by CalibrationActivity: onAttach keeps the host when it is
 * that type, onCreateView asks the subclass for its view through getInitView and passes it to a
 * shared CalibrationViewHelper along with the host and this fragment as click listener, and
 * finishTestItem asks the host to start the item with the given tag. Since onAttach runs before
 * onCreateView, mActivity is already set, or left null, when initView runs.
 */
package com.hihonor.detectrepair.detectionengine.calibrations.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationActivity;
import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationViewHelper;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

public abstract class CalibrationBaseFragment extends Fragment implements View.OnClickListener {
    // 当前fragment的Tag
    private final String mCurrTag = getClass().getSimpleName();
    // 校准入口activity
    protected CalibrationActivity mActivity;

    protected CalibrationViewHelper mCalibrationViewHelper = new CalibrationViewHelper();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity viewActivity = getActivity();
        if (viewActivity instanceof CalibrationActivity) {
            // Left null when the host is another activity type, so initView hands the helper a
            // null activity and finishTestItem does nothing.
            mActivity = (CalibrationActivity) viewActivity;
        } else {
            Log.e(mCurrTag, "get calibration activity error");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A subclass may return null here; initView then skips the helper.
        View view = getInitView(inflater);
        initView(view);
        return view;
    }

    /**
     * 获取fragment的view对象
     *
     * @param inflater LayoutInflater
     * @return fragment view
     */
    protected abstract View getInitView(LayoutInflater inflater);

    /**
     * 初始化布局的控件
     *
     * @param view view
     */
    protected void initView(View view) {
        if (view == null) {
            return;
        }
        mCalibrationViewHelper.initView(mActivity, view, this);
    }

    /**
     * 完成当前子项校准
     *
     * @param targetTag 下一个子项目标tag
     */
    protected void finishTestItem(String targetTag) {
        // Guards against a host that was not a CalibrationActivity.
        if (!NullUtil.isNull(mActivity)) {
            mActivity.startCalibrateItem(targetTag);
        }
    }
}

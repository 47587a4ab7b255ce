package com.hihonor.hwdetectrepair.fielddiagnosis.ui.presenter;

import android.app.Activity;

import com.hihonor.hwdetectrepair.commonbase.common.LoadDetectActivityListener;
import com.hihonor.hwdetectrepair.fielddiagnosis.listener.LoadDetectItemListener;
import com.hihonor.hwdetectrepair.fielddiagnosis.ui.FieldDetectViewInterface;
import com.hihonor.hwdetectrepair.fielddiagnosis.ui.item.FieldDetectionItem;

import java.util.List;

public interface FieldDetectPresenterInterface extends LoadDetectItemListener {
    /**
     * 将具体测试ui进行绑定
     *
     * @param view 真实的实现UI逻辑
     */
    void attachDetectUi(FieldDetectViewInterface view);

    /**
     * 启动具体一个测试项，要求提前将worker线程启动
     *
     * @param taskId 具体测试项对应id
     */
    void startDetection(String taskId);

    /**
     * 启动自动待检测的测试项
     *
     * @param taskList 具体测项详情
     */
    void startDetections(List<FieldDetectionItem> taskList);

    /**
     * 启动具体交互单个测试项
     *
     * @param detectName 具体测项对应id
     * @param context 具体启动该测项activity
     * @param listener Activity模式检测加载结果回调
     */
    void startInteractionDetection(String detectName, Activity context, LoadDetectActivityListener listener);

    /**
     * 加载检测列表测试项 {@link com.hihonor.hwdetectrepair.fielddiagnosis.listener.LoadDetectItemListener}
     */
    void loadDetectItems();
}

package com.hihonor.hwdetectrepair.remotediagnosis.presenter;

import android.app.Activity;

import com.hihonor.hwdetectrepair.remotediagnosis.utils.RemoteViewInterface;

import java.util.List;

/**
 * 具体业务接口
 *
 */
public interface RemotePresenterInterface {
    /**
     * 不停止转圈的停止方式
     */
    int FINISH_NO_STOP_ANIMATION = 1;

    /**
     * 停止转圈的停止方式
     */
    int FINISH_STOP_ANIMATION = 0;

    /**
     * 获取下一步检测项目名称
     *
     * @return String 检测项目名称
     */
    String getNextDetectItemName();

    /**
     * 开始检测具体的某一项
     *
     * @param detectionItem 检测项
     */
    void startDetection(String detectionItem);

    /**
     * 启动所有的检测项
     *
     * @param detectionList 所有检测项的集合
     */
    void startDetections(List<String> detectionList);

    /**
     * 启动一个交互式子项检测
     *
     * @param detectionList  检测项集合
     * @param context        context
     * @param message        交互信息
     * @param totalLength    小项总个数
     * @param diagnoseType   检测类型
     * @return List<String> 返回值
     */
    List<String> startInteractionDetection(List<String> detectionList, Activity context, String message,
            int totalLength, int diagnoseType);

    /**
     * 将UI交互对象传递给业务
     *
     * @param remoteViewInterface activity
     */
    void attachDetectUi(RemoteViewInterface remoteViewInterface);
}

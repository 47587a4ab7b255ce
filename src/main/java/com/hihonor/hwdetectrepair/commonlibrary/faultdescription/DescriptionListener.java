package com.hihonor.hwdetectrepair.commonlibrary.faultdescription;

import java.util.List;

/**
 * 获取故障码回调
 *
 */
public interface DescriptionListener {
    /**
     * 数据查询完成
     *
     * @param list list of FaultDetail.
     */
    void complete(List<FaultDetail> list);

    /**
     * 异步数据更新
     *
     * @param result true is update successfully, false is not
     */
    void onUpdate(boolean result);
}

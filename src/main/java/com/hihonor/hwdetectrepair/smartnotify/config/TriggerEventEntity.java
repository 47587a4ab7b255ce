/*
 * Plain holder for one trigger event read from configuration, with an id, a fault level string and
 * an update cycle, each filled through its setter by the SAX trigger-event handler.
 */
package com.hihonor.hwdetectrepair.smartnotify.config;

/**
* 触发事件实体
*
*/
public class TriggerEventEntity {
    private String mId;

    private String mFaultLevel;

    /**
     * Stays 0 when the handler finds no update_cycle attribute at the expected position.
     */
    private int mUpdateCycle = 0;

    public String getId()
    {
        return mId;
    }

    public void setId(String id)
    {
        this.mId = id;
    }

    public String getFaultLevel()
    {
        return mFaultLevel;
    }

    public void setFaultLevel(String faultLevel)
    {
        this.mFaultLevel = faultLevel;
    }

    public int getUpdateCycle()
    {
        return mUpdateCycle;
    }

    public void setUpdateCycle(int updateCycle)
    {
        this.mUpdateCycle = updateCycle;
    }
}

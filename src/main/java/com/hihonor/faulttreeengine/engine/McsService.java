/*
 * Works out a fault tree's minimal cut set with McsParser once, at construction, and on the first
 * getMcs swaps a null result for an empty Mcs.
 */
package com.hihonor.faulttreeengine.engine;

import com.hihonor.faulttreeengine.model.FaultTree;
import com.hihonor.faulttreeengine.model.Mcs;
import com.hihonor.faulttreeengine.parser.McsParser;

/**
 * 最小割集(minimal cut set)服务
 *
 */
class McsService {
    private Mcs mMcs;

    protected McsService(FaultTree faultTree) {
        mMcs = McsParser.getMcs(faultTree);
    }

    public Mcs getMcs() {
        if (mMcs == null) {
            mMcs = new Mcs();
        }
        return mMcs;
    }
}

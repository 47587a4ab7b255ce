/*
 * Builds the minimal cut sets of a fault tree once, at construction, via McsParser. getMcs returns
 * them and replaces a null with an empty Mcs.
 */
package com.hihonor.hwdetectrepair.commonlibrary.fat;

import com.hihonor.hwdetectrepair.commonlibrary.fat.model.FaultTree;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.Mcs;

class McsService {
    private Mcs mMcs;

    // make mcs by fault tree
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

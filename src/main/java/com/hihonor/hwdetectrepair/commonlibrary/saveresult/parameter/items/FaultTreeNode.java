package com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items;

public class FaultTreeNode {
}

package com.hihonor.hwdetectrepair.commonlibrary.fat.model;

public class TimeSet {
}

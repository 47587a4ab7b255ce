package com.hihonor.hwdetectrepair.commonlibrary.utils;

public class ThreadPoolManager {
}

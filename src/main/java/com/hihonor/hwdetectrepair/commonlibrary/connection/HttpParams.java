package com.hihonor.hwdetectrepair.commonlibrary.connection;

public class HttpParams {
}

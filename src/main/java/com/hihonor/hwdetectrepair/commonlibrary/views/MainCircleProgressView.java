package com.hihonor.hwdetectrepair.commonlibrary.views;

public class MainCircleProgressView extends android.view.View {
 public MainCircleProgressView(android.content.Context c){super(c);}
}

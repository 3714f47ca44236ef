package com.umeng.analytics;

/** Stand-in for the analytics SDK's configuration: the app key goes nowhere. */
public class a_2 {

    public static void a(String appKey) {
    }
}

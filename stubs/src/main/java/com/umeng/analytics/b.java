package com.umeng.analytics;

import android.content.Context;

/** Stand-in for the analytics SDK's event and session calls: it records and sends nothing. */
public class b {

    /** An event. */
    public static void a(Context context, String event) {
    }

    /** Session start. */
    public static void b(Context context) {
    }

    /** Resume or pause. */
    public static void a(Context context) {
    }
}

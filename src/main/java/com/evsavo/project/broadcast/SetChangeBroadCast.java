/*
 * Sends a broadcast whose Intent carries only the given action string, with no extras.
 */
package com.evsavo.project.broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * 设置变更广播, HomeFragment 接收后刷新
 */
public class SetChangeBroadCast {

    public static void sendSetBroadcast(Context context, String action) {
        context.sendBroadcast(new Intent(action));
    }
}

/*
 * Turns a push payload string into an open type and a data string, then routes it through
 * AppRouter. Routing depends on whether the main activity is alive. An alive main activity gets
 * handleOpenType, and otherwise openFallback is used. A payload that fails to parse is routed as
 * type 0 with no data.
 */
package com.melnodex.business.push;

import android.content.Context;

import org.json.JSONObject;

import unnamed.AppRouter;
import unnamed.PageNavigator;

public class PushDispatcher {
    public static void dispatchPush(Context context, String parm) {
        // These defaults stay in place when parsing throws, and isNormalPush then stays false.
        int pushType = 0;
        String url = null;
        boolean isNormalPush = false;

        try {
            JSONObject jsonObject = new JSONObject(parm);
            // optInt returns 0 when push_type is missing. For example, {"push_type":1} becomes
            // pushType 5 with url set to the whole JSON text, while {"push_type":3} or {} becomes
            // pushType 0 with url null.
            int type = jsonObject.optInt("push_type");

            // push_type为1时按类型5分发，并携带原始数据
            switch (type) {
                case 1:
                    pushType = 5;
                    url = parm;
                    break;
                default:
                    pushType = 0;
                    break;
            }
            // This is reached only when the JSON parsed, so it marks the parsed case.
            isNormalPush = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // 统一的Activity存活判断（只判断一次）
        boolean isActivityAlive = AppRouter.isMainActivityAlive();

        if (isActivityAlive) {
            dispatchAliveSituation(context, isNormalPush, pushType, url);
        } else {
            dispatchNotAliveSituation(context, isNormalPush, pushType, url);
        }
    }

    /**
     * 处理MainActivity存活时的推送分发
     */
    private static void dispatchAliveSituation(Context context, boolean isNormalPush,
                                               int pushType, String url) {
        // A parsed payload passes its own type and data on. An unparsed one is routed as type 0
        // with null.
        if (isNormalPush) {
            if (pushType == 1) {
                // URL类型：直接打开网页
                PageNavigator.openUrl(context, url);
            } else {
                // 通用类型
                AppRouter.handleOpenType(context, pushType, url);
            }
        } else {
            // 降级处理
            AppRouter.handleOpenType(context, 0, null);
        }
    }

    /**
     * 处理MainActivity未存活时的推送分发
     */
    private static void dispatchNotAliveSituation(Context context, boolean isNormalPush,
                                                  int pushType, String url) {
        if (isNormalPush) {
            AppRouter.openFallback(context, pushType, url);
        } else {
            // 降级处理
            AppRouter.openFallback(context, 0, null);
        }
    }
}

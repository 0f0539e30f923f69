/*
 * Stand-in for com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram of the WeChat open SDK
 * (com.tencent.mm.opensdk:wechat-sdk-android): the request that opens a WeChat mini program
 * and the response that comes back from it.
 */
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXLaunchMiniProgram {

    public static final class Req extends BaseReq {
        /** The released build of the mini program (callers also write it as 0). */
        public static final int MINIPTOGRAM_TYPE_RELEASE = 0;

        /** The mini program's original id. */
        public String userName;
        /** The page to open, with its query; empty opens the home page. */
        public String path;
        public int miniprogramType;
    }

    public static final class Resp extends BaseResp {
        /** What the mini program passed back (the app reads JSON with errCode, or "true"). */
        public String extMsg;

        @Override
        public int getType() {
            return 19;
        }
    }
}

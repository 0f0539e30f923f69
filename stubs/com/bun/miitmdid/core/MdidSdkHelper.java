/*
 * Stand-in for com.bun.miitmdid.core.MdidSdkHelper of the MSA (MIIT) OAID SDK, which no registry
 * serves. The stand-in reaches no vendor id service, so it answers as on a device that does not
 * support the ids: the listener gets OnSupport(false, null) at once and InitSdk returns a non-zero
 * code.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdkHelper {
    /** Returned by InitSdk: this device offers no id service. */
    private static final int DEVICE_NOT_SUPPORTED = 1;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (listener != null) {
            listener.OnSupport(false, null);
        }
        return DEVICE_NOT_SUPPORTED;
    }
}

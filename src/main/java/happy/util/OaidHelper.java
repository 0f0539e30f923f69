/*
 * Fetches device identifiers from the MdidSdkHelper SDK and publishes them. fetchOaid initialises
 * the SDK with this object as listener, and the SDK reports through OnSupport, which stores the
 * support flag and OAID in AppStatus, where DeviceInfo.getDeviceId reads it, and hands a text
 * summary to the callback.
 */
package happy.util;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

import happy.application.AppStatus;

public class OaidHelper implements IIdentifierListener {
    private OaidCallback callback;

    public interface OaidCallback {
        void onOaidResult(@NonNull String oaid);
    }


    public OaidHelper(OaidCallback callback) {
        this.callback = callback;
    }

    private int initSdk(Context mContext) {
        return MdidSdkHelper.InitSdk(mContext, true, this);
    }


    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // With a null supplier nothing is stored and the callback is not called.
        if (_supplier == null) {
            return;
        }

        AppStatus.setIsSupportOaid(isSupport);
        String oaid = _supplier.getOAID();
        String vaid = _supplier.getVAID();
        String aaid = _supplier.getAAID();

        String idGroup = "support: " + (isSupport ? "true" : "false") + "\n"
                + "OAID: " + oaid + "\n"
                + "VAID: " + vaid + "\n"
                + "AAID: " + aaid + "\n";

        // The supplier is shut down only after all three ids have been read from it.
        _supplier.shutDown();

        AppStatus.setOaid(oaid);

        if (callback != null) {
            // The callback receives the four-line summary (support flag, OAID, VAID, AAID), not
            // the bare OAID.
            callback.onOaidResult(idGroup);
        }
    }

    public void fetchOaid(Context mContext) {
        long begin = System.currentTimeMillis();
        // The return code is only logged; the ids arrive through OnSupport.
        int code = this.initSdk(mContext);
        long duration = System.currentTimeMillis() - begin;
        Log.d(OaidHelper.class.getSimpleName(),"return value: " + String.valueOf(code));
    }

}

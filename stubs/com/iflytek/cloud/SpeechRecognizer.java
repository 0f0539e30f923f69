/*
 * Stand-in for com.iflytek.cloud.SpeechRecognizer of the iFlytek MSC speech SDK (com.iflytek:msc), which no registry serves.
 * There is no speech engine behind it. createRecognizer makes a recogniser object that takes
 * parameters (init reports ErrorCode.SUCCESS on the main thread), but startListening hears no
 * speech: the listener gets onError (no speech recognition engine) on the main thread and the
 * recogniser is not listening. setParameter(PARAMS, null) clears the parameters, as the caller
 * expects.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    /** Code of the error startListening reports: no engine to recognise with. */
    private static final int NO_ENGINE = -1;

    private final Map<String, String> params = new HashMap<>();

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new SpeechError(NO_ENGINE, "speech recognition is not available"));
            }
        });
        return NO_ENGINE;
    }

    public boolean isListening() {
        return false;
    }

    public void stopListening() {
    }

    public void cancel() {
    }

    public boolean destroy() {
        return true;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}

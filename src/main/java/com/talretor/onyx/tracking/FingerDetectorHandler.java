package com.talretor.onyx.tracking;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * A utility class that provides functionality to observe results from the
 * {@link FingerDetectorWorker}.
 */
public class FingerDetectorHandler extends Handler {

    /**
     * The list of {@link FingerDetectedCallback} instances that will be called
     * when a new {@link Fingertip} tracking attempt has completed.
     */
    private ArrayList<FingerDetectedCallback> mObservers = new ArrayList<FingerDetectedCallback>();

    /**
     * Adds a {@link FingerDetectedCallback} to the observers.
     */
    public void addFingerDetectedCallback(FingerDetectedCallback observer) {
        // Null observers are ignored. Adding the same observer twice makes it fire twice per
        // message.
        if (observer != null) {
            mObservers.add(observer);
        }
    }

    /**
     * Removes a specific {@link FingerDetectedCallback} from the observers.
     */
    public boolean removeFingerDetectedCallback(FingerDetectedCallback observer) {
        if (observer != null) {
            // Removes a single occurrence and reports whether it was registered.
            return mObservers.remove(observer);

        }

        return false;
    }

    @Override
    public void handleMessage(Message msg) {
        if (mObservers.isEmpty() == false) {
            for (FingerDetectedCallback observer : mObservers) {
                // Every observer receives the same Fingertip instance, in the order they were
                // added. msg.obj must hold a Fingertip.
                observer.onFingerDetected((Fingertip) msg.obj);
            }
        }
    }
}

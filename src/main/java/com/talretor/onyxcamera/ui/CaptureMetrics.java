/*
 * Holds one capture's NFIQ metrics, focus quality, liveness confidence and transaction id. Lombok
 * generates the accessors and the all-args constructor.
 */
package com.talretor.onyxcamera.ui;

import com.talretor.onyx.NfiqMetrics;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class CaptureMetrics {
    private List<NfiqMetrics> nfiqMetrics = new ArrayList<>();
    private double focusQuality = 0.0;
    private double livenessConfidence = 0.0;
    private String transactionId;

    /**
     * Keeps the field initializers, so the list starts empty and the scores start at 0.
     */
    public CaptureMetrics() {

    }
}

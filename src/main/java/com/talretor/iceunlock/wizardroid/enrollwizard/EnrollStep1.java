/*
 * The wizard's first step inflates the introduction layout and finishes when its begin button is
 * pressed, which moves the wizard on to the first capture.
 */
package com.talretor.iceunlock.wizardroid.enrollwizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talretor.iceunlock.R;
import com.talretor.onyx.wizardroid.WizardStep;

/**
 * Introduction: how to hold the finger for the two captures that follow.
 */
public class EnrollStep1 extends WizardStep {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.enroll_intro, container, false);
        v.findViewById(R.id.enroll_begin_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands control back to the wizard flow; nothing is stored in context here.
                done();
            }
        });
        return v;
    }
}

/*
 * Turns a set of capture options into an Intent that launches FingerWizard. The options are copied
 * onto an EnrollWizardBuilder, which produces the base Intent, and the reticle scale is then added
 * as an extra before the target class is replaced.
 */
package com.talretor.onyx.fingerwizard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.talretor.onyx.wizardroid.enrollwizard.EnrollWizardBuilder;
import com.talretor.onyxcamera.config.OnyxConfiguration;

import java.io.File;

import lombok.Builder;

@Builder
public class FingerWizardBuilder {
    private Context context;
    private String licenseKey;
    private boolean showOnyxGuide;
    private boolean useFingerSegmentation;
    private boolean convertToISOTemplate;
    private boolean invertImage;
    private boolean rotateUpright;
    private float reticleScale;
    private OnyxConfiguration.Flip flipType;
    private File preprocessedBitmapFile;
    private Bitmap.CompressFormat compressFormat;

    public Intent buildIntent() {
        EnrollWizardBuilder enrollWizardBuilder = new EnrollWizardBuilder()
                .setUseOnyxGuide(showOnyxGuide, true, false)
                .setUseSelfEnroll(true)
                .setShouldRotateUpright(rotateUpright)
                .setShouldSegment(useFingerSegmentation)
                .setShouldConvertToISOTemplate(convertToISOTemplate)
                .setLicenseKey(licenseKey);

        // The preprocessed output is configured only when a file was given; without one, the
        // compression format is never passed on.
        if (preprocessedBitmapFile != null) {
            enrollWizardBuilder.setPreprocessedFile(preprocessedBitmapFile, compressFormat);
        }

        Intent intent = enrollWizardBuilder.build(context);
        intent.putExtra("extra_reticle_scale", reticleScale);
        // Overrides whatever component build() set, so the Intent opens FingerWizard.
        intent.setClass(context, FingerWizard.class);
        return intent;
    }

}

/*
 * Hosts a camera preview with a reticle overlay in a retained fragment locked to portrait. A
 * subclass supplies the controller through createOnyxFragment and the reticle view through
 * setReticleView. onCreateView resolves the reticle scale, pushes the reticle and callback
 * settings onto the preview taken from the controller, and builds the view tree. onResume hands
 * the auto-capture flag to the controller, onDestroyView and onSaveInstanceState keep the reticle
 * scale in a Bundle for the next onCreateView, and onDestroy shuts down through the controller.
 * The configuration and the controller must be set before onResume, which uses both without null
 * checks.
 */
package com.talretor.onyxcamera.ui;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talretor.onyxcamera.config.OnyxConfiguration;
import com.talretor.onyxcamera.config.remoteconfig.RemoteConfigHelper;

/**
 * NOTE Please call {@link OnyxFragment#onResume()} in your {@link OnyxFragment#onResume()} for camera to work properly
 */
public abstract class OnyxFragment extends Fragment {
    /**
     * Also serves as the key under which saveState's Bundle is nested inside the framework's
     * instance-state Bundle.
     */
    private static final String TAG = OnyxFragment.class.getSimpleName();
    /**
     * null
     */
    private OnyxConfiguration onyxConfig = null;

    /**
     * null
     */
    private com.talretor.onyxcamera.c.d detectedCallback = null;

    /**
     * VISIBLE
     */
    private int reticleVisibility = View.VISIBLE;

    /**
     * The finger must be stable for the specified time in ms to trigger the stable finger state.
     */
    private long stabilityThreshold = 1000L;//1 second

    /**
     * false
     */
    private boolean startAutoCapture = false;

    /**
     * false
     */
    private boolean autoCaptureTimeoutNotify = false;

    /**
     * UPPER_THIRD
     */
    private OnyxConfiguration.LayoutPreference layoutPreference = OnyxConfiguration.LayoutPreference.UPPER_THIRD;

    /**
     * null
     */
    private Bundle savedState = null;

    /**
     * Null until createOnyxFragment or setCameraLayoutController runs; setupOnyxPreview does
     * nothing while it is null.
     */
    private b cameraLayoutController;

    private OnyxFragment onyxFragment;

    private FrameLayout onyxLayout;

    /**
     * Taken from the controller in setupOnyxPreview. Until then, the threshold and detection
     * setters only store their values, and setupOnyxPreview applies them later.
     */
    private h onyxPreview;

    /**
     * 0 means no scale has been set. A non-zero value set before onCreate counts as external and
     * is later multiplied by reticleScaleMultiplier.
     */
    private float reticleScale;

    /**
     * Recorded once in onCreate from whether reticleScale was already non-zero.
     */
    private boolean reticleScaleWasSetExternally;
    private static final String RETICLE_SCALE_STATE = "reticle_scale_state";
    /**
     * Stays 1.0 until onCreate replaces it with the remote value, which itself defaults to 1.0.
     */
    private float reticleScaleMultiplier = 1.0f;

    private com.talretor.onyxcamera.ui.reticles.a reticleView;

    /**
     * Weight sum of the vertical layout: the preview gets weight LAYOUT_ROWS - 1, which is 2, and
     * the blank view gets weight 1.
     */
    public static final float LAYOUT_ROWS = 3.0f;
    public static final float DEFAULT_RETICLE_SCALE = 1f;

    /**
     * Static, so the flag is shared by every instance of this class once any of them saves state.
     */
    private static boolean mAfterOnSaveInstanceState;
    /**
     * Static as well, so the tag of the last fragment to run setupOnyxPreview overwrites earlier
     * ones.
     */
    private static String thisOnyxFragmentTagName;


    public interface CaptureAnimationCallback {
        void onCapturing (boolean bIsCaptureAnimationRunning);
    }

    /**
     * A view can have only one parent, and this retained fragment reuses the same preview and
     * reticle on each onCreateView. Each one is therefore detached from its old parent before
     * being added, since addView throws IllegalStateException otherwise.
     */
    private RelativeLayout createCameraFragmentLayout() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        relativeLayout.setLayoutParams(layoutParams);

        if (getLayoutPreference() == OnyxConfiguration.LayoutPreference.UPPER_THIRD) {
            View linearLayout = createUpperThirdLayout();
            if (linearLayout.getParent() != null) {
                relativeLayout.removeView(linearLayout);
            }
            relativeLayout.addView(linearLayout);

        } else {
            View onyxPreviewLayout = getCameraLayoutController();
            if (onyxPreviewLayout.getParent() != null) {
                ((ViewGroup)onyxPreviewLayout.getParent()).removeView(onyxPreviewLayout);
            }
            relativeLayout.addView(onyxPreviewLayout , layoutParams);
        }

        // The reticle is added last so that it draws above the preview. getReticleView is not
        // null-checked here, so the reticle view must be set beforehand.
        if (getReticleView().getParent() != null) {
            ((ViewGroup)getReticleView().getParent()).removeView(getReticleView());
        }
        relativeLayout.addView(getReticleView() , layoutParams);

        return relativeLayout;
    }

    private LinearLayout createUpperThirdLayout () {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setWeightSum(LAYOUT_ROWS);

            // The preview takes weight 2 and an empty view takes weight 1 below it, out of a
            // weight sum of 3.
            FrameLayout onyxPreviewLayout = getCameraLayoutController();
            LinearLayout.LayoutParams onyxPreviewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, LAYOUT_ROWS - 1);

            View whiteView = new View(getActivity());
            LinearLayout.LayoutParams whiteSpaceView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);

            if (onyxPreviewLayout.getParent() != null) {
                ((ViewGroup)onyxPreviewLayout.getParent()).removeView(onyxPreviewLayout);
            }
            linearLayout.addView(onyxPreviewLayout , onyxPreviewLayoutParams);
            linearLayout.addView(whiteView , whiteSpaceView);

            return linearLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps fields such as reticleScale and savedState across activity
        // recreation, which is what lets onCreateView read the value stored by onDestroyView.
        setRetainInstance(true);

        // reticleScale can only be non-zero here if setReticleScale was called before the fragment
        // was created.
        if (reticleScaleWasSetOnOnyxFragment()) {
            reticleScaleWasSetExternally = true;
        }

        reticleScaleMultiplier = RemoteConfigHelper.getReticleScaleMultiplier(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    /*
    Note the reticle scale used here may not always be the same as the one set on the OnyxFragment object,
    as a previously saved state takes precedence.
     */
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (getReticleView() != null) {
            getReticleView().invalidate();
        }

        // The Bundle from the framework is used only when onDestroyView has not already left a
        // state in the retained field, so the field takes priority.
        if(savedInstanceState != null && savedState == null) {
            savedState = savedInstanceState.getBundle(TAG);
        }

        // Example: an external scale of 1.2 with a multiplier of 1.5 becomes 1.8. After a
        // rotation, onDestroyView has saved 1.8, so 1.8 is restored instead of being multiplied
        // again to 2.7.
        setReticleScaleToUse();

        // Cleared after use, so a later onCreateView without a new state goes back to the external
        // or default branch.
        savedState = null;
        // Runs before the layout is built, so the reticle view already has its scale and
        // visibility when it is attached.
        setupOnyxPreview();
        return createCameraFragmentLayout();
    }

    @Override
    public void onDestroy() {
        if(cameraLayoutController != null) { // Guard against the controller not having been set up.

            cameraLayoutController.getCaptureNet().a();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Stored in the retained field rather than a framework Bundle, so the next onCreateView on
        // this instance restores the scale.
        savedState = saveState();
    }

    @Override
    public void onResume() {
        Log.d(TAG , "onResume");

        super.onResume();
        resumeCamera();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mAfterOnSaveInstanceState = true;
        // Nested under TAG, matching the lookup in onCreateView.
        outState.putBundle(TAG, saveState());
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs on every onResume, so a startAutoCapture flag that is still true is passed to the
     * controller again each time.
     */
    private void resumeCamera () {
        // Resume capture if flag configured
        getCameraLayoutController().a(isStartAutoCapture() , onyxConfig.getErrorCallback());
    }

    /**
     * Only the reticle scale is saved; callbacks and the other settings live in the retained
     * fields.
     */
    private Bundle saveState() {
        Bundle savedState = new Bundle();
        savedState.putFloat(RETICLE_SCALE_STATE, reticleScale);
        return savedState;
    }

    /*
    Decides which reticle scale to use: a saved state wins, then a scale set on the fragment
    (scaled by the remote multiplier), otherwise the default scale times the multiplier.
     */
    private void setReticleScaleToUse () {
        if (savedState != null) {
            reticleScale = savedState.getFloat(RETICLE_SCALE_STATE);
        } else {
            if (reticleScaleWasSetExternally) {
                // This branch runs whenever no saved state exists, so each such pass multiplies
                // the current value again.
                reticleScale = reticleScale * reticleScaleMultiplier;
            } else {
                // A scale that is already non-zero but was not set externally, left from an
                // earlier pass, is kept unchanged.
                if (reticleScaleWasNotSetOnOnyxFragment()) {
                    reticleScale = DEFAULT_RETICLE_SCALE * reticleScaleMultiplier;
                }
            }
        }
    }

    private boolean reticleScaleWasSetOnOnyxFragment() {
        // Because 0 is the "unset" sentinel, setReticleScale(0f) is treated as if no scale had
        // been given.
        return this.reticleScale != 0f;
    }

    private boolean reticleScaleWasNotSetOnOnyxFragment() {
        return this.reticleScale == 0;
    }

    /*
    Grabs the preview created by the camera layout controller and applies the reticle settings and callbacks to it.
    Remember that getTag may return null.
     */
    private void setupOnyxPreview () {
        if(cameraLayoutController != null) {

            // Both a null and an empty tag fall back to a fixed name.
            if (getTag() == null || getTag().isEmpty()) {
                thisOnyxFragmentTagName = "OnyxFragmentTagInOnyxFragmentClass";
            } else {
                thisOnyxFragmentTagName = getTag();
            }
            getReticleView().setReticleScale(reticleScale);
            getReticleView().setVisibility(getReticleVisibility());

            // Fetched anew from the controller on each onCreateView, so every setting below is
            // reapplied to whatever preview the controller currently holds.
            onyxPreview = cameraLayoutController.getOnyxPreviewState();
            setCameraLayoutController(cameraLayoutController);
            // Requires onyxConfig to be set already, since it is dereferenced without a check.
            onyxPreview.a(onyxConfig.getErrorCallback());
            onyxPreview.a(getStabilityThreshold());
            onyxPreview.a(getDetectedCallback());
        }
    }

    /**
     * Set the camera layout controller and layout
     */
    protected void createOnyxFragment(b cameraLayoutController, FrameLayout cameraLayout ) {
        // Needs to run before onCreateView; otherwise setupOnyxPreview skips all preview setup and
        // the layout code receives a null controller. onyxLayout is only stored, and the layout
        // code here does not use it.
        this.onyxLayout = cameraLayout;
        this.cameraLayoutController = cameraLayoutController;
    }

    /**
     * Stored for setupOnyxPreview. It is also pushed to the preview at once when the preview
     * exists.
     */
    public void addFingerDetectedCallback (com.talretor.onyxcamera.c.d detectedCallback) {
        setDetectedCallback(detectedCallback);
        /*
        The camera may not be set up yet when this method is called: setupOnyxPreview passes it on then.
         */
        if (onyxPreview != null) {
            onyxPreview.a(getDetectedCallback());
        }
    }

    public boolean isAutoCaptureTimeoutNotify() {
        return this.autoCaptureTimeoutNotify;
    }

    public void setAutoCaptureTimeoutNotify(boolean autoCaptureTimeoutNotify) {
        this.autoCaptureTimeoutNotify = autoCaptureTimeoutNotify;
    }

    public b getCameraLayoutController() {
        return cameraLayoutController;
    }

    public void setCameraLayoutController(b cameraLayoutController) {
        this.cameraLayoutController = cameraLayoutController;
    }

    public com.talretor.onyxcamera.c.d getDetectedCallback() {
        return detectedCallback;
    }

    public void setDetectedCallback(com.talretor.onyxcamera.c.d detectedCallback) {
        this.detectedCallback = detectedCallback;
    }

    public OnyxConfiguration.LayoutPreference getLayoutPreference() {
        return layoutPreference;
    }

    public void setLayoutPreference(OnyxConfiguration.LayoutPreference layoutPreference) {
        this.layoutPreference = layoutPreference;
    }

    public OnyxConfiguration getOnyxConfig() {
        return onyxConfig;
    }

    public void setOnyxConfig(OnyxConfiguration onyxConfig) {
        this.onyxConfig = onyxConfig;
    }

    public OnyxFragment getOnyxFragment() {
        return onyxFragment;
    }

    public void setOnyxFragment(OnyxFragment onyxFragment) {
        this.onyxFragment = onyxFragment;
    }

    public FrameLayout getOnyxLayout() {
        return onyxLayout;
    }

    public void setOnyxLayout(FrameLayout onyxLayout) {
        this.onyxLayout = onyxLayout;
    }

    public h getOnyxPreview() {
        return onyxPreview;
    }

    public void setOnyxPreview(h onyxPreview) {
        this.onyxPreview = onyxPreview;
    }

    public float getReticleScale() {
        return this.reticleScale;
    }

    public float getReticleScaleMultiplier() {
        return reticleScaleMultiplier;
    }

    public void setReticleScaleMultiplier(float reticleScaleMultiplier) {
        this.reticleScaleMultiplier = reticleScaleMultiplier;
    }

    public boolean isReticleScaleWasSetExternally() {
        return reticleScaleWasSetExternally;
    }

    public void setReticleScaleWasSetExternally(boolean reticleScaleWasSetExternally) {
        this.reticleScaleWasSetExternally = reticleScaleWasSetExternally;
    }

    public void setReticleScale (float reticleScale) {
        this.reticleScale = reticleScale;
    }

    public com.talretor.onyxcamera.ui.reticles.a getReticleView() {
        return this.reticleView;
    }

    public void setReticleView(com.talretor.onyxcamera.ui.reticles.a reticleView) {
        this.reticleView = reticleView;
    }

    public int getReticleVisibility() {
        return reticleVisibility;
    }

    public void setReticleVisibility(int reticleVisibility) {
        this.reticleVisibility = reticleVisibility;
        // Applied at once when the view exists; otherwise setupOnyxPreview applies the stored
        // value later.
        if(getReticleView() != null) {
            getReticleView().setVisibility(reticleVisibility);
        }
    }

    public Bundle getSavedState() {
        return savedState;
    }

    public void setSavedState(Bundle savedState) {
        this.savedState = savedState;
    }

    public long getStabilityThreshold() {
        return stabilityThreshold;
    }

    /**
     * In milliseconds. Pushed to the preview once setupOnyxPreview has it.
     */
    public void setStabilityThreshold(long stabilityThreshold) {
        this.stabilityThreshold = stabilityThreshold;
        if(onyxPreview != null) {
            onyxPreview.a(stabilityThreshold);
        }
    }

    public boolean isStartAutoCapture() {
        return startAutoCapture;
    }

    public void setStartAutoCapture(boolean startAutoCapture) {
        this.startAutoCapture = startAutoCapture;
    }

    public void startOneShotAutoCapture () {
        // The flag stays true after this call, so later onResume calls also pass true to the
        // controller.
        setStartAutoCapture(true);

        if (getCameraLayoutController() != null) {
            if(isStartAutoCapture()){
                // The controller's g is called only when a controller exists. If there is none,
                // only the flag changes.
                getCameraLayoutController().g();
            }
        }
    }

    public void startOneShotManualCapture () {
        if (getCameraLayoutController() != null) {
            // Unlike the auto-capture variant, this leaves startAutoCapture untouched.
            getCameraLayoutController().h();
        }
    }
}

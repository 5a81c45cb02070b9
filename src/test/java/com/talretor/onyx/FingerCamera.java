package com.talretor.onyx;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.talretor.onyx.tracking.Fingertip;
import com.talretor.onyx.ui.OnyxFragment;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * The device's side of a capture by an OnyxFragment on Robolectric's camera: a back camera whose
 * sensor is turned 90 degrees against the portrait display, as on most phones, with the sizes it
 * reports; its TextureView surface; preview frames (NV21) and pictures (JPEG with its EXIF
 * orientation) of FingerPhotos photos, handed to the callbacks the fragment registered.
 */
public final class FingerCamera {

    /** Picture sizes of 16:9 and the largest of 4:3; preview sizes of 11:9, 4:3 and 16:9 */
    public static final String PICTURE_SIZES = "1280x720,1280x960", PREVIEW_SIZES = "352x288,320x240,640x480,1280x720";

    private final OnyxFragment fragment;
    private final Camera camera;
    private final TextureView textureView;
    private Fingertip fingertip;
    private int detections;

    /** Run before the fragment opens the camera */
    public static void install() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("picture-size-values", PICTURE_SIZES);
        parameters.set("preview-size-values", PREVIEW_SIZES);
        camera.release();
    }

    /** The resumed fragment's camera; its preview's surface becomes available, as the display makes it */
    public FingerCamera(OnyxFragment fragment) {
        this.fragment = fragment;
        camera = ReflectionHelpers.getField(fragment, "mCamera");
        textureView = find(fragment.getView());
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0),
                textureView.getWidth(), textureView.getHeight());
        fragment.addFingerDetectedCallback(tip -> {
            fingertip = tip;
            detections++;
        });
    }

    public Camera camera() {
        return camera;
    }

    /** Hands the photo to the preview callback as a frame and returns the fingertip found in it */
    public Fingertip frame(Mat photo) throws InterruptedException {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int seen = detections;
        shadowOf(camera).invokePreviewCallback(nv21(sensor(photo, size.width, size.height)));
        for (int wait = 0; detections == seen; wait++) {
            if (wait > 5000) {
                throw new AssertionError("no detection");
            }
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return fingertip;
    }

    public boolean focusRequested() {
        return shadowOf(camera).hasRequestedAutoFocus();
    }

    public void focus(boolean success) {
        shadowOf(camera).invokeAutoFocusCallback(success, camera);
    }

    /** If a picture was asked for, the shutter and then the photo's JPEG; true if one was */
    public boolean takePicture(Mat photo) {
        Camera.PictureCallback jpeg = ReflectionHelpers.getField(camera, "mJpegCallback");
        if (jpeg == null) {
            return false;
        }
        ReflectionHelpers.setField(camera, "mJpegCallback", null);
        ReflectionHelpers.<Camera.ShutterCallback>getField(camera, "mShutterCallback").onShutter();
        jpeg.onPictureTaken(picture(photo), camera);
        return true;
    }

    /** The camera reports an error, as when its server dies */
    public void fail() {
        ReflectionHelpers.<Camera.ErrorCallback>getField(camera, "mErrorCallback").onError(Camera.CAMERA_ERROR_SERVER_DIED, camera);
    }

    /** The surface goes, as when the view leaves the window; the finger detector stops */
    public void release() {
        textureView.getSurfaceTextureListener().onSurfaceTextureDestroyed(textureView.getSurfaceTexture());
    }

    /** The photo as the largest 4:3 picture: turned as the sensor sees it, EXIF orientation 90 */
    public static byte[] picture(Mat photo) {
        byte[] jpeg = FingerPhotos.jpeg(sensor(photo, 1280, 960));
        // APP1 with one TIFF entry: Orientation (0x0112), a SHORT, 6 (turn 90 degrees clockwise)
        byte[] exif = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0};
        byte[] tagged = new byte[jpeg.length + exif.length];
        System.arraycopy(jpeg, 0, tagged, 0, 2);
        System.arraycopy(exif, 0, tagged, 2, exif.length);
        System.arraycopy(jpeg, 2, tagged, 2 + exif.length, jpeg.length - 2);
        return tagged;
    }

    /** The upright photo turned back a quarter as the sensor holds it, at the given size */
    private static Mat sensor(Mat photo, int width, int height) {
        Mat turned = new Mat();
        Core.rotate(photo, turned, Core.ROTATE_90_COUNTERCLOCKWISE);
        Imgproc.resize(turned, turned, new Size(width, height), 0, 0, Imgproc.INTER_AREA);
        return turned;
    }

    private static byte[] nv21(Mat bgr) {
        Mat i420 = new Mat();
        Imgproc.cvtColor(bgr, i420, Imgproc.COLOR_BGR2YUV_I420);
        int luma = (int) bgr.total(), quarter = luma / 4;
        byte[] yuv = new byte[luma + 2 * quarter];
        i420.get(0, 0, yuv);
        // I420 holds the U plane, then V; NV21 interleaves them V first
        byte[] nv21 = Arrays.copyOf(yuv, yuv.length);
        for (int i = 0; i < quarter; i++) {
            nv21[luma + 2 * i] = yuv[luma + quarter + i];
            nv21[luma + 2 * i + 1] = yuv[luma + i];
        }
        return nv21;
    }

    private static TextureView find(View view) {
        if (view instanceof TextureView) {
            return (TextureView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextureView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

package org.opencv.android;

/**
 * Stand-in for OpenCV's Android loader: hands on to the natives of the served
 * org.openpnp:opencv package for this machine (Linux x86_64 or Arm64).
 */
public class OpenCVLoader {

    /** Loads OpenCV's natives once; false when they can't be loaded here */
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}

package com.talretor.iceunlock.util;

public class Consts {

    /**
     * Key for a camera error
     */
    public static final String CAMERA_ERROR_KEY = "CameraErrorKey";


    /**
     * The class only holds constants. Throwing here means even reflective instantiation fails.
     */
    private Consts() {
        throw new AssertionError();
    }

}

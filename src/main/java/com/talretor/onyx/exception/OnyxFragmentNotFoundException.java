package com.talretor.onyx.exception;

/**
 * Thrown when no OnyxFragment is found under the tag it is added with.
 */
public class OnyxFragmentNotFoundException extends Exception {
}

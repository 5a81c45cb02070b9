package com.talretor.onyx.enroll.util;

/**
 * Declares no fields, constructors or methods of its own.
 */
public class ConciergeUtil {

}

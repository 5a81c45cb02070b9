/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.talretor.onyx.enroll.util;

public class ConciergeUtil {

}

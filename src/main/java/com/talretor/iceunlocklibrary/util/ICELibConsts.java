package com.talretor.iceunlocklibrary.util;

/**
 * Constants utility class for ICELib.
 */
public class ICELibConsts {

    public static final int IN_APP_BILLING_RC = 1337;

    public static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    public static final String INAPPBILLINGTYPE = "inapp";
    public static final int INAPPBILLINGAPIVERSION = 3;
    public static final String ONYX_ERROR_KEY = "onyx_error_key";
    public static final String SKU_PREMIUM = "premium_upgrade";

    // Utility class with only static members.
    private ICELibConsts() {
        // Prevent instantiation.
        throw new AssertionError();
    }
}

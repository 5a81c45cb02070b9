/*
 * Holds the Millennial Media interstitial and banner placement ids.
 */
package com.talretor.iceunlock.util;

public class ICEConsts
{
    public final static String MM_VIDEO_INTERSTITIAL_APID = "YOUR_MM_INTERSTITIAL_APID";
    public final static String MM_VERIFYBANNER_APID = "YOUR_MM_BANNER_APID";
    
    private ICEConsts()
    {
        // Throwing blocks instantiation, even through reflection.
        throw new AssertionError();
    }

}

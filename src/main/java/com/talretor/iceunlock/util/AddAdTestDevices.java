/*
 * Builds a single AdMob ad request that marks the emulator and four fixed device ids as test
 * devices, so ad loads on those devices are treated as test traffic.
 */
package com.talretor.iceunlock.util;

import com.google.android.gms.ads.AdRequest;

public class AddAdTestDevices
{
    public AdRequest getRequestedTestDevices()
    {
        AdRequest adRequest = new AdRequest.Builder().
                                                addTestDevice(AdRequest.DEVICE_ID_EMULATOR).
                                                addTestDevice(AdRequest.DEVICE_ID_EMULATOR).
                                                addTestDevice("ACCC8440CCE35E46E35B0422380F7E5C").
                                                addTestDevice("BFD387A63A97E79631752C9C4F01BF77").
                                                addTestDevice("1B532F530B5F355E73F5276286C238B7").
                                                addTestDevice("8584F7B977B60FAA9D414A5D45B8D896").
                                                build(); 

        // A new request is built on every call; nothing is cached between callers.
        return adRequest;

    }    
}

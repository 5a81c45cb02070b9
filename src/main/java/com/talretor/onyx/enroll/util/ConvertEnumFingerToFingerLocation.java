/*
 * Maps the enrollment wizard's EnumFinger values onto the matching
 * FingerprintTemplate.FingerLocation constants. It uses one method with a switch that returns the
 * location of the same name, so each of the ten fingers maps one to one. Input it cannot match
 * comes back as null.
 */
package com.talretor.onyx.enroll.util;

import com.talretor.onyx.FingerprintTemplate;
import com.talretor.onyx.enroll.util.imageareas.EnumFinger;

public class ConvertEnumFingerToFingerLocation {

    /**
     * Both a null argument and any EnumFinger constant without a case here fall through to the
     * final return. Callers must therefore check for null. For example, RIGHT_RING returns
     * FingerLocation.RIGHT_RING.
     */
    public FingerprintTemplate.FingerLocation convertEnumFingerToFingerLocation(EnumFinger finger){
        if(null==finger){

        }else{
            switch (finger){
                case LEFT_THUMB:
                    return FingerprintTemplate.FingerLocation.LEFT_THUMB;
                case LEFT_INDEX:
                    return FingerprintTemplate.FingerLocation.LEFT_INDEX;
                case LEFT_MIDDLE:
                    return FingerprintTemplate.FingerLocation.LEFT_MIDDLE;
                case LEFT_RING:
                    return FingerprintTemplate.FingerLocation.LEFT_RING;
                case LEFT_LITTLE:
                    return FingerprintTemplate.FingerLocation.LEFT_LITTLE;
                case RIGHT_THUMB:
                    return FingerprintTemplate.FingerLocation.RIGHT_THUMB;
                case RIGHT_INDEX:
                    return FingerprintTemplate.FingerLocation.RIGHT_INDEX;
                case RIGHT_MIDDLE:
                    return FingerprintTemplate.FingerLocation.RIGHT_MIDDLE;
                case RIGHT_RING:
                    return FingerprintTemplate.FingerLocation.RIGHT_RING;
                case RIGHT_LITTLE:
                    return FingerprintTemplate.FingerLocation.RIGHT_LITTLE;
            }
        }
        // This line is reached when finger is null, because that branch is empty, and when no case
        // matched.
        return null;
    }


}

/*
 * Names each finger of both hands, left hand first, thumb to little finger.
 */
package com.talretor.onyx.enroll.util.imageareas;

/**
 * The ten fingers.
 */
public enum EnumFinger {
	LEFT_THUMB,
	LEFT_INDEX,
	LEFT_MIDDLE,
	LEFT_RING,
	LEFT_LITTLE,
	RIGHT_THUMB,
	RIGHT_INDEX,
	RIGHT_MIDDLE,
	RIGHT_RING,
	RIGHT_LITTLE
}

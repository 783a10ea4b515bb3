/*
 * Holds the CROP and FIT choices; PoetryActivity passes FIT to Constant.createScaledBitmap.
 */
package com.alrivio.ptiphotomaker;

public class ScalingUtilities {
	public enum ScalingLogic {
	    CROP, FIT
	}
}

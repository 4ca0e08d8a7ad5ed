/*
 * Holds angle constants in degrees and a degree-to-radian converter, with right at 0, bottom at
 * 90, left at 180 and top at 270.
 */
package com.bridezo.peacock.core.utils;

public class PCMathUtils {

    public static float ANGLE_DEGREES_TOTAL = 360;
    public static float ANGLE_DEGREES_LEFT = ANGLE_DEGREES_TOTAL / 2;
    public static float ANGLE_DEGREES_RIGHT = 0;
    public static float ANGLE_DEGREES_TOP  = ANGLE_DEGREES_LEFT * 1.5f;
    public static float ANGLE_DEGREES_BOTTOM = ANGLE_DEGREES_LEFT * 0.5f;

    public static float ANGLE_RADIANS_TOP = 0;

    public static float ANGLE_DEGREES_HALF_TOTAL = ANGLE_DEGREES_TOTAL / 2;

    /**
     * With top set, the angle is shifted by -270 before conversion, so 270 maps to 0 radians and
     * 360 maps to π/2.
     */
    public static double degreesToRadians(float angle, boolean top) {

        if ( top ) {
            angle = angle + (ANGLE_RADIANS_TOP - ANGLE_DEGREES_TOP);
        }


        return angle / 180.0 * Math.PI;
    }

}

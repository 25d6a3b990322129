package com.peltalor.swingext;

import javax.swing.SwingConstants;

/**
 * Converts the compass directions of SwingConstants (NORTH, NORTH_EAST, EAST ... NORTH_WEST) to
 * angles.
 */
public final class AngleUtils
{
    private AngleUtils()
    {
    }

    /**
     * @param rotation a compass direction of SwingConstants
     * @return the angle (in radians, clockwise on screen) by which a shape pointing EAST is turned
     *         to point that way, e.g. -PI/2 for NORTH, PI/2 for SOUTH
     */
    public static double rotationToRadians(int rotation)
    {
        // SwingConstants numbers the directions clockwise from 1 (NORTH) to 8 (NORTH_WEST), so
        // each step from EAST (3) is PI/4. SOUTH (5) gives 2*PI/4 = PI/2 and WEST (7) gives PI.
        return (rotation - SwingConstants.EAST) * Math.PI / 4;
    }
}

package dev.ryanhcode.sable.companion.math;

import org.joml.Matrix4d;
import org.joml.Quaterniondc;
import org.joml.Vector3dc;

/** Stand-in for Sable's Pose3dc: a ship's position and rotation. */
public record Pose3dc(Vector3dc position, Quaterniondc orientation) {

    /** Sets dest to the ship-local to world transform and returns it. */
    public Matrix4d bakeIntoMatrix(Matrix4d dest) {
        return dest.translationRotate(position, orientation);
    }
}

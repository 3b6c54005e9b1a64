/* Stand-in for Minecraft's Camera: where the player looks from, and its rotation. */
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class Camera {

    private Vec3 position = new Vec3(0, 0, 0);
    private final Quaternionf rotation = new Quaternionf();

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    /**
     * Unlike Minecraft's Camera, neither the angles nor direction vectors are stored.
     */
    public void setRotation(float yRot, float xRot) {
        rotation.rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0);
    }

    public Vec3 getPosition() {
        return position;
    }

    public Quaternionf rotation() {
        return rotation;
    }
}

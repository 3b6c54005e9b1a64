/* Stand-in for Minecraft's LevelRenderer: keeps the cull frustum built from the camera's matrices. */
package net.minecraft.client.renderer;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class LevelRenderer {

    private Matrix4f cullingFrustum;

    public void prepareCullFrustum(Vec3 cameraPos, Matrix4f frustumMatrix, Matrix4f projectionMatrix) {
        cullingFrustum = projectionMatrix.mul(frustumMatrix, new Matrix4f());
    }

    public Matrix4f getFrustum() {
        return cullingFrustum;
    }
}

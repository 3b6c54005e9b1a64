/* Stand-in for Minecraft's GameRenderer: renders a frame of the level from the camera. */
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class GameRenderer {

    private final LevelRenderer levelRenderer;
    private final Camera camera;

    public GameRenderer(LevelRenderer levelRenderer, Camera camera) {
        this.levelRenderer = levelRenderer;
        this.camera = camera;
    }

    public void renderLevel() {
        // The field of view is fixed at 70 degrees here, whereas the game takes it from the
        // player's options.
        Matrix4f projectionMatrix = new Matrix4f().perspective((float) Math.toRadians(70), 16f / 9f, 0.05f, 512f);
        Matrix4f frustumMatrix = new Matrix4f().rotation(camera.rotation().conjugate(new Quaternionf()));
        levelRenderer.prepareCullFrustum(camera.getPosition(), frustumMatrix, projectionMatrix);
    }
}

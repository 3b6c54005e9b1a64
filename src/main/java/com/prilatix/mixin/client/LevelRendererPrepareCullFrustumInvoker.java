package com.prilatix.mixin.client;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Invoker for {@code LevelRenderer.prepareCullFrustum}.
 *
 * <p>{@link MixinGameRendererPortalCamera} uses this to rebuild the cull
 * frustum with the ship bank applied during Immersive Portals' portal passes.
 */
@Mixin(LevelRenderer.class)
public interface LevelRendererPrepareCullFrustumInvoker {

    @Invoker("prepareCullFrustum")
    void vp$invokePrepareCullFrustum(Vec3 cameraPos, Matrix4f frustumMatrix, Matrix4f projectionMatrix);
}

package com.prilatix.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import qouteall.imm_ptl.core.render.context_management.PortalRendering;

/**
 * Keeps the cull frustum ship-bank-aware during Immersive Portals' portal passes.
 *
 * <p>On the normal world pass the original {@code prepareCullFrustum} call runs
 * and the change it makes to the frustum matrix is captured as the ship bank.
 * During portal rendering that bank is applied to the frustum matrix and the
 * frustum is prepared directly.
 */
@Mixin(value = GameRenderer.class, priority = 2000)
public abstract class MixinGameRendererPortalCamera {

    /**
     * The bank matrix captured from the most recent world-pass
     * {@code prepareCullFrustum} call; re-applied during portal-rendering passes.
     */
    private static final Matrix4f vp$shipBank = new Matrix4f();

    @WrapOperation(
        method = "renderLevel",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/LevelRenderer;prepareCullFrustum(" +
                "Lnet/minecraft/world/phys/Vec3;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;)V"
        )
    )
    private void vp$bypassShipCameraInPortalPass(
            LevelRenderer levelRenderer, Vec3 cameraPos, Matrix4f frustumMatrix, Matrix4f projectionMatrix,
            Operation<Void> original) {
        // In a portal pass the wrapped call chain is not run; only LevelRenderer's own method is
        // reached through the invoker. Before any world pass the bank is still the identity
        // matrix, so nothing is applied.
        if (PortalRendering.isRendering()) {
            // Portal pass: apply the last captured bank and prepare the frustum directly.
            frustumMatrix.mulLocal(vp$shipBank);
            ((LevelRendererPrepareCullFrustumInvoker) levelRenderer)
                .vp$invokePrepareCullFrustum(cameraPos, frustumMatrix, projectionMatrix);
        } else {
            // World pass: run the original call, then capture the bank as the
            // post-call frustum matrix times the inverse of the pre-call one.
            Matrix4f lookPose = new Matrix4f(frustumMatrix);
            // The original call may change frustumMatrix in place, which is why lookPose is copied
            // beforehand.
            original.call(levelRenderer, cameraPos, frustumMatrix, projectionMatrix);
            // bank = post × pre⁻¹, so bank × pre gives back post; mulLocal in the portal branch
            // applies it in that same left-hand order. If the call leaves the matrix unchanged,
            // the bank is identity.
            vp$shipBank.set(frustumMatrix).mul(lookPose.invert());
        }
    }

}

/* Stand-in for Valkyrien Skies 2's GameRenderer mixin: banks the cull frustum by the rotation of the ship the camera rides. */
package org.valkyrienskies.mod.mixin.client.renderer;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

@Mixin(GameRenderer.class)
public abstract class MixinGameRenderer {

    @WrapOperation(method = "renderLevel", at = @At(value = "INVOKE", target =
        "Lnet/minecraft/client/renderer/LevelRenderer;prepareCullFrustum(Lnet/minecraft/world/phys/Vec3;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;)V"))
    private void vs$bankCullFrustum(LevelRenderer levelRenderer, Vec3 cameraPos, Matrix4f frustumMatrix,
            Matrix4f projectionMatrix, Operation<Void> original) {
        Ship ship = VSGameUtilsKt.shipMountedToCamera;
        if (ship != null) {
            frustumMatrix.mulLocal(ship.getRenderTransform().getShipToWorldRotation().get(new Matrix4f()));
        }
        original.call(levelRenderer, cameraPos, frustumMatrix, projectionMatrix);
    }
}

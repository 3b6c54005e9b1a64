/*
 * Takes over Sodium's drawChunkLayer at its head to draw world terrain and then each ship's
 * terrain. Through reflection it reads the render section manager and finds a five-argument
 * renderLayer method. It draws the world's passes, then calls vs_getShipRenderLists for a map from
 * ship to render list. For each entry it swaps that list into the manager and draws the same
 * passes with matrices and a camera position from vp$computeShipRelativeMatrices. It then swaps
 * the old list back. The original method is cancelled only when all of this succeeds; any
 * throwable leaves it to run as usual.
 */
package com.prilatix.mixin.client;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import net.caffeinemc.mods.sodium.client.render.chunk.ChunkRenderMatrices;
import net.minecraft.client.renderer.RenderType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer", remap = false)
public abstract class MixinSodiumWorldRendererTerrain {

    private static final Logger LOGGER = LogManager.getLogger("PrilaTix");
    /**
     * This static flag limits the warning to the first failure across all instances; later
     * failures fall back silently.
     */
    private static boolean vp$loggedError = false;

    @Inject(method = "drawChunkLayer", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void vp$drawShipTerrain(RenderType renderLayer, ChunkRenderMatrices matrices, double x, double y, double z, CallbackInfo ci) {
        try {
            // getDeclaredField looks only at the runtime class itself, which is the target
            // renderer after the mixin applies.
            Field renderSectionManagerField = this.getClass().getDeclaredField("renderSectionManager");
            renderSectionManagerField.setAccessible(true);
            Object renderSectionManager = renderSectionManagerField.get(this);
            // Returning here without cancelling lets Sodium's own drawChunkLayer run.
            if (renderSectionManager == null) return;

            Class<?> passesClass = Class.forName("net.caffeinemc.mods.sodium.client.render.chunk.terrain.DefaultTerrainRenderPasses");
            Method renderLayerMethod = null;
            // getMethods covers only public methods, inherited ones included; the first one named
            // renderLayer with five parameters is used.
            for (Method m : renderSectionManager.getClass().getMethods()) {
                if (m.getName().equals("renderLayer") && m.getParameterCount() == 5) {
                    renderLayerMethod = m;
                    break;
                }
            }
            if (renderLayerMethod == null) {
                throw new NoSuchMethodException("renderLayer(5 args) not found on " + renderSectionManager.getClass());
            }

            // The pass constants are static fields, read with a null receiver.
            Object solid = passesClass.getField("SOLID").get(null);
            Object cutout = passesClass.getField("CUTOUT").get(null);
            Object translucent = passesClass.getField("TRANSLUCENT").get(null);

            // 1. Draw world chunks
            if (renderLayer == RenderType.solid()) {
                // Layers are compared by identity. The solid layer draws both the SOLID and CUTOUT
                // passes, and the translucent layer draws TRANSLUCENT. For any other layer no pass
                // is drawn, yet the call is still cancelled below.
                renderLayerMethod.invoke(renderSectionManager, matrices, solid, x, y, z);
                renderLayerMethod.invoke(renderSectionManager, matrices, cutout, x, y, z);
            } else if (renderLayer == RenderType.translucent()) {
                renderLayerMethod.invoke(renderSectionManager, matrices, translucent, x, y, z);
            }

            // 2. Draw ship chunks
            Method vsGetShipRenderLists = renderSectionManager.getClass().getMethod("vs_getShipRenderLists");
            // If the manager has no such public method, NoSuchMethodException goes to the catch.
            Object shipRenderListsMap = vsGetShipRenderLists.invoke(renderSectionManager);
            // A non-Map result, null included, skips ship drawing; the world passes above have
            // already been drawn.
            if (shipRenderListsMap instanceof Map<?, ?> shipRenderLists) {
                // The swap takes a SortedRenderLists and returns the list it replaced, which is
                // needed to restore it.
                Method swapMethod = renderSectionManager.getClass().getMethod("vp$swapRenderLists", 
                    Class.forName("net.caffeinemc.mods.sodium.client.render.chunk.lists.SortedRenderLists"));
                
                for (Map.Entry<?, ?> entry : shipRenderLists.entrySet()) {
                    Object ship = entry.getKey();
                    Object shipRenderList = entry.getValue();

                    // Compute ship-relative matrices and camera position, falling back to the originals
                    Object[] transformedMatricesAndPos = vp$computeShipRelativeMatrices(ship, matrices, x, y, z);
                    // A null result from the helper sends each of the four values back to the
                    // caller's original matrices and camera position.
                    Object drawMatrices = transformedMatricesAndPos != null ? transformedMatricesAndPos[0] : matrices;
                    double drawX = transformedMatricesAndPos != null ? (Double) transformedMatricesAndPos[1] : x;
                    double drawY = transformedMatricesAndPos != null ? (Double) transformedMatricesAndPos[2] : y;
                    double drawZ = transformedMatricesAndPos != null ? (Double) transformedMatricesAndPos[3] : z;

                    // Swap to ship render list
                    Object oldList = swapMethod.invoke(renderSectionManager, shipRenderList);
                    // The finally block restores the previous list even when a draw throws, so the
                    // manager does not keep a ship's list as the exception goes on to the catch.
                    try {
                        if (renderLayer == RenderType.solid()) {
                            renderLayerMethod.invoke(renderSectionManager, drawMatrices, solid, drawX, drawY, drawZ);
                            renderLayerMethod.invoke(renderSectionManager, drawMatrices, cutout, drawX, drawY, drawZ);
                        } else if (renderLayer == RenderType.translucent()) {
                            renderLayerMethod.invoke(renderSectionManager, drawMatrices, translucent, drawX, drawY, drawZ);
                        }
                    } finally {
                        // Swap back
                        swapMethod.invoke(renderSectionManager, oldList);
                    }
                }
            }

            // Cancelling skips Sodium's own drawing of this layer, since both world and ship
            // terrain were drawn above.
            ci.cancel();
        } catch (Throwable t) {
            // This is reached on any failure, even after some passes have drawn. Because the
            // cancel is skipped, the original method still runs.
            if (!vp$loggedError) {
                vp$loggedError = true;
                LOGGER.warn("Valkyrien Portals: Failed to draw ship terrain, falling back to normal rendering", t);
            }
        }
    }

    /**
     * Retrieves shipToWorldRotation and worldToShip from the ship's RenderTransform via reflection.
     * Computes:
     * - ship matrices: the original projection, with modelView = original modelView * ship rotation.
     * - ship-local camera position: x,y,z = worldToShip * camera position.
     * Returns {matrices, x, y, z}, or null on failure.
     */
    private Object[] vp$computeShipRelativeMatrices(Object ship, ChunkRenderMatrices matrices, double x, double y, double z) {
        try {
            // Retrieve RenderTransform via reflection
            Method getRenderTransform = ship.getClass().getMethod("getRenderTransform");
            // A null transform makes the next getClass call throw, which the catch turns into a
            // null return.
            Object transform = getRenderTransform.invoke(ship);
            
            Method getShipToWorldRotation = transform.getClass().getMethod("getShipToWorldRotation");
            Object shipToWorldRotation = getShipToWorldRotation.invoke(transform);
            
            Method getWorldToShip = transform.getClass().getMethod("getWorldToShip");
            Object worldToShip = getWorldToShip.invoke(transform);

            // Transform the camera position into ship space
            Class<?> vector3dClass = Class.forName("org.joml.Vector3d");
            Object cameraPosVec = vector3dClass.getConstructor(double.class, double.class, double.class).newInstance(x, y, z);
            // getMethod needs an exact parameter type match on Vector3d; a mismatch throws into
            // the catch.
            Method transformPosition = worldToShip.getClass().getMethod("transformPosition", vector3dClass);
            Object newCameraPosVec = transformPosition.invoke(worldToShip, cameraPosVec);
            // x(), y() and z() return primitive doubles that invoke boxes; the cast unboxes them.
            double newX = (double) vector3dClass.getMethod("x").invoke(newCameraPosVec);
            double newY = (double) vector3dClass.getMethod("y").invoke(newCameraPosVec);
            double newZ = (double) vector3dClass.getMethod("z").invoke(newCameraPosVec);

            // Build a rotation matrix from the ship-to-world rotation
            Class<?> matrix4fClass = Class.forName("org.joml.Matrix4f");
            // A new Matrix4f is the identity, and the quaternion's get writes its rotation into
            // it.
            Object shipRotationMatrix = matrix4fClass.getConstructor().newInstance();
            Method quatGetMatrix4f = shipToWorldRotation.getClass().getMethod("get", matrix4fClass);
            quatGetMatrix4f.invoke(shipToWorldRotation, shipRotationMatrix);

            // Multiply the original modelView by the ship rotation into a new matrix
            Class<?> matrix4fcClass = Class.forName("org.joml.Matrix4fc");
            Object originalModelView = matrices.modelView();
            Object newModelViewDest = matrix4fClass.getConstructor().newInstance();
            // mul(right, dest) stores modelView times rotation in dest and leaves the original
            // modelView unchanged.
            Method mulMethod = originalModelView.getClass().getMethod("mul", matrix4fcClass, matrix4fClass);
            Object newModelView = mulMethod.invoke(originalModelView, shipRotationMatrix, newModelViewDest);

            // Use Constructor with reflection to bypass visibility restrictions
            Constructor<?> ctor = ChunkRenderMatrices.class.getDeclaredConstructors()[0];
            ctor.setAccessible(true);
            Object newMatrices = ctor.newInstance(matrices.projection(), newModelView);

            // The doubles are boxed here, and the caller unboxes them by index 1 to 3.
            return new Object[] { newMatrices, newX, newY, newZ };
        } catch (Throwable t) {
            // This flag is separate from the draw-failure flag, so each kind of failure is warned
            // about once.
            if (!vp$loggedTransformError) {
                vp$loggedTransformError = true;
                LOGGER.warn("Valkyrien Portals: Failed to compute ship-relative matrices, falling back to unmodified camera position for ship terrain", t);
            }
            return null;
        }
    }

    /**
     * A static field may be declared after the methods that use it.
     */
    private static boolean vp$loggedTransformError = false;
}

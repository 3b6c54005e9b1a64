/*
 * Logs every call to the ship compat class's static onChunkAdded and onChunkRemoved hooks,
 * injected at their head, with the chunk x and z and a running count. The calls themselves are
 * left unchanged, since neither injection cancels.
 */
package com.prilatix.mixin.debug;

import net.minecraft.client.multiplayer.ClientLevel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "org.valkyrienskies.mod.compat.SodiumCompat", priority = 2000, remap = false)
public abstract class MixinSodiumCompatDebug {

    private static final Logger LOGGER = LogManager.getLogger("VP-ChunkDebug");

    /**
     * Both counters start at zero and are never reset in the shown code, so the logged counts add
     * up across every level for the life of the class.
     */
    private static int addedCount = 0;
    private static int removedCount = 0;

    @Inject(method = "onChunkAdded", at = @At("HEAD"), remap = false)
    private static void vp$logOnChunkAdded(ClientLevel level, int x, int z, CallbackInfo ci) {
        addedCount++;
        LOGGER.info("[VP-DEBUG] SodiumCompat.onChunkAdded({}, {}) fired (count={})", x, z, addedCount);
    }

    @Inject(method = "onChunkRemoved", at = @At("HEAD"), remap = false)
    private static void vp$logOnChunkRemoved(ClientLevel level, int x, int z, CallbackInfo ci) {
        removedCount++;
        LOGGER.info("[VP-DEBUG] SodiumCompat.onChunkRemoved({}, {}) fired (count={})", x, z, removedCount);
    }
}

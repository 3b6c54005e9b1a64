/*
 * Forwards each chunk that ChunkMap marks as pending to send into the per-player pending loading
 * of the portal mod's chunk tracking, at the head of markChunkPendingToSend. One static counter,
 * shared by all calls, stamps each forwarded record; any failure is logged and the original method
 * still runs.
 */
package com.prilatix.mixin.server;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import qouteall.imm_ptl.core.chunk_loading.ImmPtlChunkTracking;
import qouteall.imm_ptl.core.chunk_loading.PlayerChunkLoading;

/**
 * Intercepts markChunkPendingToSend and forwards the chunk
 * into IP's PlayerWatchRecord system.
 */
@Mixin(targets = "net.minecraft.server.level.ChunkMap", priority = 2000)
public abstract class MixinChunkMapMarkPendingToSend {

    private static final Logger LOGGER = LogManager.getLogger("PrilaTix");
    /**
     * Shared by every ChunkMap instance; rises by one per intercepted call.
     */
    private static int generation = 0;

    /**
     * Before the chunk is marked pending, create an IP PlayerWatchRecord
     * for the same chunk and queue it in IP's pending loading.
     * Failures are logged and ignored.
     */
    @Inject(
        method = "markChunkPendingToSend",
        at = @At("HEAD"),
        remap = false,
        require = 0
    )
    private void vp$forwardToImmersivePortals(ServerPlayer player, ChunkPos chunkPos, CallbackInfo ci) {
        try {
            // Incremented before building the record, so the first forwarded chunk carries
            // generation 1.
            generation++;
            // Packs the chunk's x and z into the single long the watch record stores.
            long encodedPos = chunkPos.toLong();

            PlayerChunkLoading playerInfo = ImmPtlChunkTracking.getPlayerInfo(player);
            // Dimension comes from the player's current level.
            ImmPtlChunkTracking.PlayerWatchRecord record = new ImmPtlChunkTracking.PlayerWatchRecord(
                player, player.level().dimension(),
                encodedPos, generation, 0, false, false
            );
            playerInfo.markPendingLoading(record);

            // Logs at info level once for every forwarded chunk.
            LOGGER.info(
                "Valkyrien Portals: Forwarded VS markChunkPendingToSend({},{}) for {} into IP's pending queue",
                chunkPos.x, chunkPos.z, player.getGameProfile().getName()
            );
        } catch (Throwable t) {
            // The callback is never cancelled, so vanilla marking proceeds even after a failure.
            LOGGER.warn("Valkyrien Portals: Failed to forward markChunkPendingToSend", t);
        }
    }
}

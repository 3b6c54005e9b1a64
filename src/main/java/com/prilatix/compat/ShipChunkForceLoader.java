package com.prilatix.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Forces VS2 ship-owned chunks (and their 3x3 neighborhood) loaded server-side.
 *
 * Chunks are forced via {@code updateChunkForced} once per level and chunk and
 * are not released again while the server runs.
 *
 * Runs on the server tick. We touch VS2's internal data via reflection to avoid
 * hard classpath coupling.
 */
@EventBusSubscriber(modid = "prilatix")
public class ShipChunkForceLoader {

    private static final Logger LOGGER = LogManager.getLogger("PrilaTix");

    // Re-check every 20 server ticks to react to ships moving across chunks.
    private static final int TICK_INTERVAL = 20;

    private static int tickCounter = 0;

    // Chunks we have currently forced, keyed by (dim hash << 1) ^ chunkPos.toLong()
    private static final Set<Long> forcedChunks = new HashSet<>();

    // A stopped server's forced chunks go with it; a new server must force them again.
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        forcedChunks.clear();
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        tickCounter++;
        // Fires on ticks 20, 40, 60 and so on, once a second at the normal 20 ticks per second.
        if (tickCounter % TICK_INTERVAL != 0) return;

        MinecraftServer server = event.getServer();
        // One try spans every level, so a failure in one level also skips the levels after it
        // until the next check.
        try {
            for (ServerLevel level : server.getAllLevels()) {
                forceLoadShipChunksForLevel(level);
            }
        } catch (Throwable t) {
            // Don't break the server tick if VS2 internals shift.
            LOGGER.warn("Valkyrien Portals: Failed to force-load ship chunks", t);
        }
    }

    private static void forceLoadShipChunksForLevel(ServerLevel level) throws Exception {
        // VSGameUtilsKt.getShipObjectWorld(level)
        Class<?> utilsClass = Class.forName("org.valkyrienskies.mod.common.VSGameUtilsKt");
        Method getShipObjectWorld = utilsClass.getMethod("getShipObjectWorld", ServerLevel.class);
        Object shipWorld = getShipObjectWorld.invoke(null, level);
        if (shipWorld == null) return;

        // Iterable of loaded ships in the dimension
        Method getLoadedShips = shipWorld.getClass().getMethod("getLoadedShips");
        Object loadedShips = getLoadedShips.invoke(shipWorld);
        if (!(loadedShips instanceof Iterable<?> iter)) return;

        Set<Long> chunkPositions = new HashSet<>();
        for (Object ship : iter) {
            collectShipChunkPositions(ship, chunkPositions);
        }
        if (chunkPositions.isEmpty()) return;

        // Expand each chunk position to its 3x3 neighborhood.
        Set<Long> expanded = new HashSet<>();
        for (long encoded : chunkPositions) {
            int cx = (int)(encoded & 0xFFFFFFFFL);
            // Claim entries are read as x in the low 32 bits and z in the high 32, the layout
            // ChunkPos.asLong also uses.
            int cz = (int)(encoded >> 32);
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // Example: chunk (5, -3) adds x 4 to 6 by z -4 to -2, nine entries;
                    // overlapping neighbourhoods of nearby chunks collapse in the set.
                    expanded.add(((long)(cz + dz) << 32) | ((long)(cx + dx) & 0xFFFFFFFFL));
                }
            }
        }

        for (long encoded : expanded) {
            int x = (int)(encoded & 0xFFFFFFFFL);
            int z = (int)(encoded >> 32);
            // Same layout as encoded, so this equals it; it is rebuilt here to form the key.
            long chunkPosLong = ChunkPos.asLong(x, z);
            // Mixing in the dimension id lets the same coordinates be forced separately in each
            // dimension.
            long key = chunkPosLong ^ (((long)level.dimension().location().hashCode()) << 1);
            // Set.add is false for a key already forced, so each chunk is forced and logged once
            // per server run and stays forced after the ship moves away.
            if (forcedChunks.add(key)) {
                ChunkPos chunkPos = new ChunkPos(x, z);
                // Server-side force: keep this chunk loaded even without a player ticket.
                level.getChunkSource().updateChunkForced(chunkPos, true);
                LOGGER.info("Valkyrien Portals: Force-loaded ship chunk ({},{}) in {}", x, z, level.dimension().location());
            }
        }
    }

    /**
     * Extract chunk positions from a loaded ship via its {@code activeChunksSet}.
     * We read the private {@code chunkClaimSet} field directly via reflection
     * since there's no public accessor.
     */
    private static void collectShipChunkPositions(Object ship, Set<Long> out) throws Exception {
        Method getActiveChunksSet = ship.getClass().getMethod("getActiveChunksSet");
        Object activeChunksSet = getActiveChunksSet.invoke(ship);
        if (activeChunksSet == null) return;

        // getDeclaredField searches only the runtime class, so the field must be declared there,
        // not inherited.
        Field chunkClaimSetField =
            activeChunksSet.getClass().getDeclaredField("chunkClaimSet");
        chunkClaimSetField.setAccessible(true);
        Object chunkClaimSetObj = chunkClaimSetField.get(activeChunksSet);
        if (!(chunkClaimSetObj instanceof Collection<?> coll)) return;

        for (Object longObj : coll) {
            // Anything other than a boxed Long in the claim set is ignored.
            if (longObj instanceof Long l) {
                out.add(l);
            }
        }
    }
}

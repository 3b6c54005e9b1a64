/*
 * Posts server tick and stop events through NeoForge's bus. They check that ship chunks and their
 * neighbours are force-loaded on every twentieth tick, and that chunks marked pending to send land
 * in Immersive Portals' per-player queue. The dimension helper, the ship helper and YARD are
 * shared with ClientJobsTest. Log lines are captured around the ticks.
 */
package com.prilatix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.core.api.ships.ShipTransform;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

import qouteall.imm_ptl.core.chunk_loading.ImmPtlChunkTracking;

class ServerJobsTest {

    /**
     * The shipyard chunk coordinate, used for both x and z of every test ship's chunk.
     */
    static final int YARD = 2_000_000;

    static ResourceKey<Level> dimension(String path) {
        return new ResourceKey<>(new ResourceLocation("minecraft", path));
    }

    static Ship ship(int chunkX, Quaterniond rotation) {
        // The second vector lies in chunk (chunkX, YARD), chunkX * 16 being that chunk's first
        // block x. The ship's single active chunk is that same chunk.
        Ship ship = new Ship(new ShipTransform(new Vector3d(5, 70, -5), new Vector3d(chunkX * 16, 64, YARD * 16), rotation));
        ship.getActiveChunksSet().add(chunkX, YARD);
        return ship;
    }

    private static List<String> tick(MinecraftServer server, int ticks) {
        return LogCapture.during(() -> {
            for (int i = 0; i < ticks; i++) {
                NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
            }
        });
    }

    @Test
    void shipChunksAndNeighboursForcedOnceEveryTwentiethTick() {
        ServerLevel shipLevel = new ServerLevel(dimension("overworld"));
        ServerLevel plainLevel = new ServerLevel(dimension("the_nether"));
        VSGameUtilsKt.createShipObjectWorld(shipLevel).getLoadedShips().addAll(List.of(ship(YARD, new Quaterniond()), ship(YARD + 2, new Quaterniond())));
        MinecraftServer server = new MinecraftServer(shipLevel, plainLevel);

        // After 19 ticks nothing is forced; the 20th tick forces.
        tick(server, 19);
        assertTrue(shipLevel.getForcedChunks().isEmpty());
        List<String> log = tick(server, 1);
        LongSet expected = new LongOpenHashSet();
        // Each ship chunk plus its 8 neighbours is a 3 by 3 square. The squares around YARD and
        // YARD + 2 share column YARD + 1, so x runs from YARD - 1 to YARD + 3, giving 5 × 3 = 15
        // distinct chunks, not 18.
        for (int x = YARD - 1; x <= YARD + 3; x++) {
            for (int z = YARD - 1; z <= YARD + 1; z++) {
                expected.add(ChunkPos.asLong(x, z));
            }
        }
        assertEquals(expected, shipLevel.getForcedChunks());
        // One log line per distinct chunk, so the shared column is forced once. The nether has no
        // ships, and no chunk fails.
        assertEquals(15, LogCapture.count(log, "Force-loaded ship chunk"));
        assertTrue(plainLevel.getForcedChunks().isEmpty());
        assertEquals(0, LogCapture.count(log, "Failed"));

        // A second round of 20 ticks logs no forcing.
        assertEquals(0, LogCapture.count(tick(server, 20), "Force-loaded ship chunk"));

        // The world is left and reopened: a new integrated server forces the chunks again.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        ServerLevel reopened = new ServerLevel(dimension("overworld"));
        VSGameUtilsKt.createShipObjectWorld(reopened).getLoadedShips().add(ship(YARD, new Quaterniond()));
        tick(new MinecraftServer(reopened), 20);
        // One ship on the new server gives its 3 by 3 square, 9 chunks.
        assertEquals(9, reopened.getForcedChunks().size());
    }

    @Test
    void pendingSendsQueuedInImmersivePortals() {
        ServerLevel level = new ServerLevel(dimension("overworld"));
        ServerPlayer player = new ServerPlayer(level, new GameProfile("Dev"));
        level.getChunkSource().chunkMap.markChunkPendingToSend(player, new ChunkPos(YARD, YARD));
        level.getChunkSource().chunkMap.markChunkPendingToSend(player, new ChunkPos(-3, 7));

        List<ImmPtlChunkTracking.PlayerWatchRecord> records = ImmPtlChunkTracking.getPlayerInfo(player).pendingLoading;
        // Both sends are queued in call order with the player and the level's dimension, and the
        // later one gets a higher watch generation.
        assertEquals(2, records.size());
        assertEquals(List.of(ChunkPos.asLong(YARD, YARD), ChunkPos.asLong(-3, 7)),
            records.stream().map(ImmPtlChunkTracking.PlayerWatchRecord::chunkPos).toList());
        for (ImmPtlChunkTracking.PlayerWatchRecord record : records) {
            assertEquals(player, record.player());
            assertEquals(level.dimension(), record.dimension());
        }
        assertTrue(records.get(1).lastWatchGeneration() > records.get(0).lastWatchGeneration());
        // The player's own pending set still receives both chunks.
        assertEquals(LongSet.of(ChunkPos.asLong(YARD, YARD), ChunkPos.asLong(-3, 7)), player.pendingChunks);
    }
}

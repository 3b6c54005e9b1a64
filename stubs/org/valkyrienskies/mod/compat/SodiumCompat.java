/* Stand-in for Valkyrien Skies 2's SodiumCompat: tells a level's Sodium ChunkTracker that a chunk's block data came or went. */
package org.valkyrienskies.mod.compat;

import net.caffeinemc.mods.sodium.client.render.chunk.map.ChunkTrackerHolder;
import net.minecraft.client.multiplayer.ClientLevel;

public class SodiumCompat {

    public static void onChunkAdded(ClientLevel level, int x, int z) {
        ChunkTrackerHolder.get(level).onChunkStatusAdded(x, z, 1);
    }

    public static void onChunkRemoved(ClientLevel level, int x, int z) {
        ChunkTrackerHolder.get(level).onChunkStatusRemoved(x, z, 1);
    }
}

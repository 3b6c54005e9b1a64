/* Stand-in for Sodium's ChunkTracker: the status flags of a level's chunks, and which are ready to render. */
package net.caffeinemc.mods.sodium.client.render.chunk.map;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.world.level.ChunkPos;

public class ChunkTracker {

    // Flag 1: block data, flag 2: light data; a chunk with both is ready.
    private static final int FLAG_ALL = 1 | 2;

    private final Long2IntOpenHashMap chunkStatus = new Long2IntOpenHashMap();
    private final LongOpenHashSet chunkReady = new LongOpenHashSet();

    public void onChunkStatusAdded(int x, int z, int flags) {
        long key = ChunkPos.asLong(x, z);
        setStatus(key, chunkStatus.get(key) | flags);
    }

    public void onChunkStatusRemoved(int x, int z, int flags) {
        setStatus(ChunkPos.asLong(x, z), chunkStatus.get(ChunkPos.asLong(x, z)) & ~flags);
    }

    private void setStatus(long key, int status) {
        if (status == 0) {
            chunkStatus.remove(key);
        } else {
            chunkStatus.put(key, status);
        }
        if (status == FLAG_ALL) {
            chunkReady.add(key);
        } else {
            chunkReady.remove(key);
        }
    }

    public LongSet getReadyChunks() {
        return chunkReady;
    }
}

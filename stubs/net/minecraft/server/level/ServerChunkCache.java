/* Stand-in for Minecraft's ServerChunkCache: a server level's chunks, forced ones and chunk map. */
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {

    public final ChunkMap chunkMap = new ChunkMap();
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /**
     * Edits the level's forced set here, whereas Minecraft's adds or removes a forced ticket
     * instead.
     */
    public void updateChunkForced(ChunkPos pos, boolean add) {
        if (add) {
            level.getForcedChunks().add(pos.toLong());
        } else {
            level.getForcedChunks().remove(pos.toLong());
        }
    }
}

/* Stand-in for Minecraft's ServerLevel: a server world with its chunk source and forced chunks. */
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {

    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final LongSet forcedChunks = new LongOpenHashSet();

    public ServerLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /**
     * Live and mutable here, whereas Minecraft's returns an unmodifiable view.
     */
    public LongSet getForcedChunks() {
        return forcedChunks;
    }
}

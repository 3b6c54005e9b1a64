/* Stand-in for Minecraft's ChunkMap: queues chunks to be sent to players. */
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;

public class ChunkMap {

    public void markChunkPendingToSend(ServerPlayer player, ChunkPos pos) {
        player.pendingChunks.add(pos.toLong());
    }

    /** An entity tracked for the players that see it. */
    public class TrackedEntity {
    }
}

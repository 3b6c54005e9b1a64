/* Stand-in for Immersive Portals' ImmPtlChunkTracking: which player watches which chunk of which dimension. */
package qouteall.imm_ptl.core.chunk_loading;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class ImmPtlChunkTracking {

    private static final Map<ServerPlayer, PlayerChunkLoading> playerInfos = new WeakHashMap<>();

    public record PlayerWatchRecord(ServerPlayer player, ResourceKey<Level> dimension, long chunkPos,
                                    int lastWatchGeneration, int distanceToSource, boolean isLoadedToPlayer,
                                    boolean isBoundary) {
    }

    public static synchronized PlayerChunkLoading getPlayerInfo(ServerPlayer player) {
        return playerInfos.computeIfAbsent(player, key -> new PlayerChunkLoading());
    }
}

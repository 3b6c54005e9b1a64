/* Stand-in for Sodium's ChunkTrackerHolder: each client level's ChunkTracker. */
package net.caffeinemc.mods.sodium.client.render.chunk.map;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.multiplayer.ClientLevel;

public class ChunkTrackerHolder {

    /**
     * Trackers are kept in a static weak map here, while in Sodium each level holds its own
     * tracker.
     */
    private static final Map<ClientLevel, ChunkTracker> trackers = new WeakHashMap<>();

    public static synchronized ChunkTracker get(ClientLevel level) {
        return trackers.computeIfAbsent(level, key -> new ChunkTracker());
    }
}

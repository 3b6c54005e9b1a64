/*
 * Stand-in for Valkyrien Skies 2's VSGameUtilsKt: each level's ship world and the shipyard.
 * The shipyard here is one fixed region: the chunks whose x and z are both 2,000,000 or more.
 */
package org.valkyrienskies.mod.common;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.core.api.world.ShipWorld;

public class VSGameUtilsKt {

    private static final int SHIPYARD_MIN_CHUNK = 2_000_000;
    private static final Map<Level, ShipWorld> shipWorlds = new WeakHashMap<>();

    /** The ship the client's camera rides, or null. */
    public static Ship shipMountedToCamera;

    public static synchronized ShipWorld createShipObjectWorld(Level level) {
        return shipWorlds.computeIfAbsent(level, key -> new ShipWorld());
    }

    public static synchronized ShipWorld getShipObjectWorld(ServerLevel level) {
        return shipWorlds.get(level);
    }

    public static synchronized Ship getShipManagingPos(Level level, int chunkX, int chunkZ) {
        ShipWorld shipWorld = shipWorlds.get(level);
        if (shipWorld != null) {
            for (Ship ship : shipWorld.getLoadedShips()) {
                if (ship.getActiveChunksSet().contains(chunkX, chunkZ)) {
                    return ship;
                }
            }
        }
        return null;
    }

    public static boolean isChunkInShipyard(Level level, int chunkX, int chunkZ) {
        return chunkX >= SHIPYARD_MIN_CHUNK && chunkZ >= SHIPYARD_MIN_CHUNK;
    }
}

/* Stand-in for Valkyrien Skies 2's set of the chunks a ship claims. */
package org.valkyrienskies.core.api.ships;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;

public class ShipActiveChunksSet {

    // Packed chunk positions: x in the low 32 bits, z in the high 32 bits.
    private final Set<Long> chunkClaimSet = new HashSet<>();

    public void add(int x, int z) {
        chunkClaimSet.add(ChunkPos.asLong(x, z));
    }

    public boolean contains(int x, int z) {
        return chunkClaimSet.contains(ChunkPos.asLong(x, z));
    }
}

/* Stand-in for Valkyrien Skies 2's set of the chunks a ship claims. */
package org.valkyrienskies.core.api.ships;

import java.util.HashSet;
import java.util.Set;

public class ShipActiveChunksSet {

    // Packed chunk positions: x in the low 32 bits, z in the high 32 bits.
    private final Set<Long> chunkClaimSet = new HashSet<>();

    private static long pack(int x, int z) {
        return (long) x & 0xFFFFFFFFL | (long) z << 32;
    }

    public void add(int x, int z) {
        chunkClaimSet.add(pack(x, z));
    }

    public boolean contains(int x, int z) {
        return chunkClaimSet.contains(pack(x, z));
    }
}

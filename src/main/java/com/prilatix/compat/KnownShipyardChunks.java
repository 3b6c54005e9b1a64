package com.prilatix.compat;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Thread-safe set of (x, z) chunk positions that we know are in the shipyard.
 *
 * Populated by {@link com.prilatix.mixin.client.MixinImmPtlClientChunkMap}
 * when Immersive Portals loads or lights a shipyard chunk.
 */
public class KnownShipyardChunks {

    private static final Set<Long> known = Collections.synchronizedSet(new LinkedHashSet<>());

    /**
     * Packs (x, z) into a single long: upper 32 bits = z, lower 32 bits = x.
     */
    public static void add(int x, int z) {
        // Masking x stops its sign from filling z's half: x = -1, z = 2 packs to
        // 0x00000002FFFFFFFF.
        known.add(((long) z << 32) | ((long) x & 0xFFFFFFFFL));
    }

    public static Set<Long> getAll() {
        return known;
    }
}

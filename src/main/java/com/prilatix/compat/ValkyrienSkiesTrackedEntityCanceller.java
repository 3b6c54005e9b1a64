package com.prilatix.compat;

import com.bawnorton.mixinsquared.api.MixinCanceller;

import java.util.List;

import net.neoforged.fml.loading.FMLLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Cancels VS2's ChunkMap mixins when Immersive Portals is also installed.
 *
 * IP's overwrites of {@code TrackedEntity.updatePlayer} and
 * {@code ChunkMap.getPlayers} leave nothing for VS2's injections to attach to.
 * Non-IP behavior is unchanged.
 */
public class ValkyrienSkiesTrackedEntityCanceller implements MixinCanceller {

    private static final Logger LOGGER = LogManager.getLogger();

    private static final String TRACKED_ENTITY_MIXIN =
        "org.valkyrienskies.mod.mixin.server.world.MixinChunkMap$TrackedEntity";

    // Replaced by MixinChunkMapGetPlayersFix in this mod when IP is present.
    private static final String CHUNK_MAP_MIXIN =
        "org.valkyrienskies.mod.mixin.server.world.MixinChunkMap";

    // Detected once at class init so every call sees the same verdict.
    private static final boolean IMMERSIVE_PORTALS_PRESENT = detectImmersivePortals();

    @Override
    public boolean shouldCancel(List<String> targetClassNames, String mixinClassName) {
        // Without Immersive Portals nothing is cancelled and all VS2 mixins apply as usual.
        if (!IMMERSIVE_PORTALS_PRESENT) return false;
        // Matches the nested class by its binary name with '$'; comparison is exact, so the outer
        // MixinChunkMap is handled only by the next check.
        if (mixinClassName.equals(TRACKED_ENTITY_MIXIN)) {
            LOGGER.info("Valkyrien Portals: Cancelling {} to avoid Immersive Portals conflict " +
                    "(IP's Overwrite of updatePlayer leaves nothing for this mixin to attach to)",
                    TRACKED_ENTITY_MIXIN);
            return true;
        }
        if (mixinClassName.equals(CHUNK_MAP_MIXIN)) {
            LOGGER.info("Valkyrien Portals: Cancelling {} - IP's @Overwrite of " +
                    "ChunkMap.getPlayers() silently discards this mixin's TAIL injection; " +
                    "replaced by MixinChunkMapGetPlayersFix in this bridge mod instead",
                    CHUNK_MAP_MIXIN);
            return true;
        }
        return false;
    }

    /**
     * Any failure reading the mod list counts as absent, which leaves VS2's mixins in place.
     */
    private static boolean detectImmersivePortals() {
        try {
            return FMLLoader.getLoadingModList()
                .getModFileById("immersive_portals_core") != null;
        } catch (Exception e) {
            return false;
        }
    }
}

/*
 * Checks the mixin plugin's Sodium gate, which follows FML's loading mod list, and the mixin
 * canceller found through ServiceLoader. The global mod list is swapped for one without Sodium and
 * restored in a finally block, so later tests see the original.
 */
package com.prilatix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bawnorton.mixinsquared.api.MixinCanceller;
import com.prilatix.compat.ValkyrienSkiesTrackedEntityCanceller;

import java.util.List;
import java.util.ServiceLoader;

import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.LoadingModList;

import org.junit.jupiter.api.Test;

class LoaderJobsTest {

    private static final List<String> SODIUM_ONLY = List.of(
        "com.prilatix.mixin.client.MixinRenderSectionManagerCheck",
        "com.prilatix.mixin.client.MixinRenderSectionManagerListSwap",
        "com.prilatix.mixin.client.MixinSodiumWorldRendererTerrain");
    private static final String OTHER = "com.prilatix.mixin.client.MixinImmPtlClientChunkMap";

    /**
     * onLoad runs before any shouldApplyMixin. A new plugin is built after each mod-list change
     * rather than reusing one.
     */
    private static PrilaTixMixinPlugin loadPlugin() {
        PrilaTixMixinPlugin plugin = new PrilaTixMixinPlugin();
        plugin.onLoad("com.prilatix.mixin");
        return plugin;
    }

    @Test
    void sodiumOnlyMixinsApplyOnlyWithSodium() {
        PrilaTixMixinPlugin withSodium = loadPlugin();
        for (String mixin : SODIUM_ONLY) {
            assertTrue(withSodium.shouldApplyMixin("target", mixin), mixin);
        }
        LoadingModList mods = FMLLoader.getLoadingModList();
        // This mod list names the other mods but not Sodium.
        FMLLoader.setLoadingModList(new LoadingModList("prilatix", "immersive_portals_core", "valkyrienskies"));
        try {
            PrilaTixMixinPlugin withoutSodium = loadPlugin();
            List<String> log = LogCapture.during(() -> {
                for (String mixin : SODIUM_ONLY) {
                    assertFalse(withoutSodium.shouldApplyMixin("target", mixin), mixin);
                }
                assertTrue(withoutSodium.shouldApplyMixin("target", OTHER));
            });
            // One "Sodium not detected" line is logged per skipped mixin, and none for the mixin
            // that applies.
            assertEquals(SODIUM_ONLY.size(), LogCapture.count(log, "- Sodium not detected"));
        } finally {
            FMLLoader.setLoadingModList(mods);
        }
    }

    @Test
    void cancellerFoundAndCancelsOnlyVs2ChunkMapMixins() {
        List<MixinCanceller> cancellers = ServiceLoader.load(MixinCanceller.class).stream()
            .map(ServiceLoader.Provider::get).toList();
        // Exactly one canceller must be registered as a service.
        assertEquals(1, cancellers.size());
        MixinCanceller canceller = cancellers.get(0);
        assertTrue(canceller instanceof ValkyrienSkiesTrackedEntityCanceller);
        List<String> targets = List.of("net.minecraft.server.level.ChunkMap");
        // Against the ChunkMap target, the VS2 ChunkMap mixin and its nested TrackedEntity mixin
        // are cancelled, while another VS2 mixin is kept.
        assertTrue(canceller.shouldCancel(targets, "org.valkyrienskies.mod.mixin.server.world.MixinChunkMap"));
        assertTrue(canceller.shouldCancel(targets, "org.valkyrienskies.mod.mixin.server.world.MixinChunkMap$TrackedEntity"));
        assertFalse(canceller.shouldCancel(targets, "org.valkyrienskies.mod.mixin.server.world.MixinServerLevel"));
    }
}

/*
 * Decides for each mixin in the config whether it is applied. Six named mixin classes are applied
 * only when the loading mod list has a mod file with the id "sodium"; any other mixin is applied.
 * onLoad runs the detection once and stores the result in sodiumPresent, and shouldApplyMixin then
 * reads it for each mixin, so detection has to happen before the first check. The other hooks do
 * nothing or return null, so the config's own settings stay in effect.
 */
package com.prilatix;

import java.util.List;
import java.util.Set;

import net.neoforged.fml.loading.FMLLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Mixin configuration plugin that gates mixins on the presence of Sodium.
 */
public class PrilaTixMixinPlugin implements IMixinConfigPlugin
{
    private static final Logger LOGGER = LogManager.getLogger();

    // Mixins that only apply when Sodium is present
    private static final String SODIUM_FOG_MIXIN =
        "com.prilatix.mixin.client.MixinRenderSectionManagerPortalFog";
    /**
     * Each name must match the dotted mixin class name exactly as Mixin passes it; a misspelled
     * name falls through to the final return and is applied without the Sodium check.
     */
    private static final String CHUNK_TRACKER_DEBUG_MIXIN =
        "com.prilatix.mixin.debug.MixinChunkTrackerDebug";
    private static final String RENDER_SECTION_DEBUG_MIXIN =
        "com.prilatix.mixin.debug.MixinRenderSectionManagerDebug";
    private static final String RENDER_SECTION_CHECK_MIXIN =
        "com.prilatix.mixin.client.MixinRenderSectionManagerCheck";
    private static final String RENDER_SECTION_LIST_SWAP_MIXIN =
        "com.prilatix.mixin.client.MixinRenderSectionManagerListSwap";
    private static final String SODIUM_WORLD_RENDERER_TERRAIN_MIXIN =
        "com.prilatix.mixin.client.MixinSodiumWorldRendererTerrain";

    /**
     * Defaults to false, so any check made before onLoad would skip every gated mixin.
     */
    private boolean sodiumPresent;

    @Override
    public void onLoad(String mixinPackage)
    {
        sodiumPresent = detectMod("sodium");
    }

    @Override
    public String getRefMapperConfig()
    {
        // Null leaves the refmap named in the mixin config itself in use.
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName)
    {
        // Gate Sodium-only mixins on Sodium presence
        if (mixinClassName.equals(SODIUM_FOG_MIXIN) ||
            mixinClassName.equals(CHUNK_TRACKER_DEBUG_MIXIN) ||
            mixinClassName.equals(RENDER_SECTION_DEBUG_MIXIN) ||
            mixinClassName.equals(RENDER_SECTION_CHECK_MIXIN) ||
            mixinClassName.equals(RENDER_SECTION_LIST_SWAP_MIXIN) ||
            mixinClassName.equals(SODIUM_WORLD_RENDERER_TERRAIN_MIXIN)) {
            if (!sodiumPresent) {
                // Logged once per skipped gated mixin, and only when Sodium is absent.
                LOGGER.info("Valkyrien Portals: Skipping {} - Sodium not detected", mixinClassName);
            }
            return sodiumPresent;
        }

        // All other mixins always apply
        return true;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets)
    {
        // No-op
    }

    @Override
    public List<String> getMixins()
    {
        return null; // Use mixins from mixin JSON
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo)
    {
        // No-op
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo)
    {
        // No-op
    }

    /**
     * Checks if a mod with the given ID is present at runtime.
     */
    private static boolean detectMod(String modId)
    {
        // Any exception while reading the mod list counts as "not present", so gated mixins are
        // skipped instead of failing the load.
        try {
            // getModFileById gives null for an unknown id, which maps to false.
            return FMLLoader.getLoadingModList().getModFileById(modId) != null;
        } catch (Exception e) {
            return false;
        }
    }
}

package com.prilatix.mixin.client;

import net.caffeinemc.mods.sodium.client.render.chunk.lists.SortedRenderLists;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Lets {@link MixinSodiumWorldRendererTerrain} draw a ship's render lists
 * through Sodium's {@code renderLayer} by swapping them in for the world's.
 */
@Mixin(targets = "net.caffeinemc.mods.sodium.client.render.chunk.RenderSectionManager", remap = false)
public abstract class MixinRenderSectionManagerListSwap {

    @Shadow(remap = false)
    private SortedRenderLists renderLists;

    /**
     * Puts the given lists in place of the current ones and returns the ones replaced.
     */
    public SortedRenderLists vp$swapRenderLists(SortedRenderLists lists) {
        SortedRenderLists previous = this.renderLists;
        this.renderLists = lists;
        return previous;
    }
}

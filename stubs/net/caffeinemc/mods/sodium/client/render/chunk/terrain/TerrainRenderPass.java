/* Stand-in for Sodium's TerrainRenderPass: one pass of terrain drawing. */
package net.caffeinemc.mods.sodium.client.render.chunk.terrain;

public record TerrainRenderPass(String name) {
}

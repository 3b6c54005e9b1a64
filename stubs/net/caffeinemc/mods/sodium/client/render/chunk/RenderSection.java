/* Stand-in for Sodium's RenderSection: a 16x16x16 section of terrain to render. */
package net.caffeinemc.mods.sodium.client.render.chunk;

public record RenderSection(int chunkX, int chunkY, int chunkZ) {
}

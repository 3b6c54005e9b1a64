/* Stand-in for Minecraft's SectionPos: a 16x16x16 section of a chunk. */
package net.minecraft.core;

public record SectionPos(int x, int y, int z) {
}

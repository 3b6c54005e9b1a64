/* Stand-in for Minecraft's LevelChunk: a loaded chunk; nothing here reads its content. */
package net.minecraft.world.level.chunk;

public class LevelChunk {
}

/* Stand-in for Minecraft's ChunkPos: a chunk's x and z, packed into a long with x in the low 32 bits. */
package net.minecraft.world.level;

public class ChunkPos {

    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public static long asLong(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    public long toLong() {
        return asLong(x, z);
    }
}

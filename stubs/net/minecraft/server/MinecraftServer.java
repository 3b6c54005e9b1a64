/* Stand-in for Minecraft's MinecraftServer: the (integrated) server and its levels. */
package net.minecraft.server;

import java.util.List;

import net.minecraft.server.level.ServerLevel;

public class MinecraftServer {

    private final List<ServerLevel> levels;

    public MinecraftServer(ServerLevel... levels) {
        this.levels = List.of(levels);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels;
    }
}

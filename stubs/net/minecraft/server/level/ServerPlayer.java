/* Stand-in for Minecraft's ServerPlayer: a player on the server, with the chunks queued to be sent to it. */
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.world.level.Level;

public class ServerPlayer {

    /** Chunks queued to be sent to this player (Minecraft keeps them in its chunk sender). */
    public final LongSet pendingChunks = new LongOpenHashSet();
    private final ServerLevel level;
    private final GameProfile gameProfile;

    public ServerPlayer(ServerLevel level, GameProfile gameProfile) {
        this.level = level;
        this.gameProfile = gameProfile;
    }

    public Level level() {
        return level;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }
}

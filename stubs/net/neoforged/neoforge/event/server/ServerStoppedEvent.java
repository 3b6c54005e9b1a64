/* Stand-in for NeoForge's ServerStoppedEvent, posted once a server has stopped. */
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppedEvent {

    /**
     * Drops the server, unlike NeoForge's event, which keeps it for getServer().
     */
    public ServerStoppedEvent(MinecraftServer server) {
    }
}

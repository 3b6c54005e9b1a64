/* Stand-in for Minecraft's ClientChunkCache: the client's chunks of one level. */
package net.minecraft.client.multiplayer;

public class ClientChunkCache {

    final ClientLevel level;

    public ClientChunkCache(ClientLevel level) {
        this.level = level;
    }
}

/* Stand-in for Minecraft's chunk packet data; only its block entity callback type is used. */
package net.minecraft.network.protocol.game;

public class ClientboundLevelChunkPacketData {

    public interface BlockEntityTagOutput {
    }
}

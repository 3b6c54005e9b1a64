/* Stand-in for Minecraft's FriendlyByteBuf (packet data); nothing here reads its content. */
package net.minecraft.network;

public class FriendlyByteBuf {
}

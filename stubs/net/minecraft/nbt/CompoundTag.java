/* Stand-in for Minecraft's CompoundTag (NBT); nothing here reads its content. */
package net.minecraft.nbt;

public class CompoundTag {
}

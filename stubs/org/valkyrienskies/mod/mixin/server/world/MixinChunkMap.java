/* Stand-in for Valkyrien Skies 2's ChunkMap mixins, which in the game hook ChunkMap.getPlayers and TrackedEntity.updatePlayer. */
package org.valkyrienskies.mod.mixin.server.world;

import net.minecraft.server.level.ChunkMap;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(ChunkMap.class)
public abstract class MixinChunkMap {

    @Mixin(ChunkMap.TrackedEntity.class)
    public abstract static class TrackedEntity {
    }
}

/* Stand-in for Immersive Portals' ImmPtlClientChunkMap: the client chunk map that loads chunks of any dimension. */
package qouteall.imm_ptl.core.chunk_loading;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.function.Consumer;

import net.minecraft.client.multiplayer.ClientChunkCache;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundLevelChunkPacketData;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.LevelChunk;

public class ImmPtlClientChunkMap extends ClientChunkCache {

    private final Long2ObjectOpenHashMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();

    public ImmPtlClientChunkMap(ClientLevel level) {
        super(level);
    }

    public LevelChunk replaceWithPacketData(int x, int z, FriendlyByteBuf buf, CompoundTag nbt,
            Consumer<ClientboundLevelChunkPacketData.BlockEntityTagOutput> consumer) {
        LevelChunk chunk = new LevelChunk();
        chunks.put(ChunkPos.asLong(x, z), chunk);
        return chunk;
    }

    public void onLightUpdate(LightLayer lightType, SectionPos pos) {
        // In the game the section is marked for re-rendering; no renderer is rebuilt here.
    }
}

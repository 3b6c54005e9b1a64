/*
 * Stand-in for Sodium's RenderSectionManager: makes render sections for the ready chunks, sorts
 * them into the world's render lists and each ship's, and draws the current lists. The chunk
 * renderer itself is not rebuilt: each draw is recorded.
 */
package net.caffeinemc.mods.sodium.client.render.chunk;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.caffeinemc.mods.sodium.client.render.chunk.lists.SortedRenderLists;
import net.caffeinemc.mods.sodium.client.render.chunk.map.ChunkTrackerHolder;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.caffeinemc.mods.sodium.client.render.viewport.Viewport;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.ChunkPos;

import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

public class RenderSectionManager {

    /** One draw of the chunk renderer: the pass, the lists drawn, the matrices and the camera. */
    public record Draw(TerrainRenderPass pass, SortedRenderLists lists, ChunkRenderMatrices matrices,
                       double x, double y, double z) {
    }

    public final List<Draw> draws = new ArrayList<>();
    private final ClientLevel level;
    private final Long2ObjectOpenHashMap<RenderSection[]> sections = new Long2ObjectOpenHashMap<>();
    private final Map<Ship, SortedRenderLists> shipRenderLists = new LinkedHashMap<>();
    private SortedRenderLists renderLists = new SortedRenderLists(List.of());

    public RenderSectionManager(ClientLevel level) {
        this.level = level;
    }

    public void createTerrainRenderList(Camera camera, Viewport viewport, int frame, boolean spectator) {
        LongSet ready = ChunkTrackerHolder.get(level).getReadyChunks();
        sections.keySet().retainAll(ready);
        List<RenderSection> worldSections = new ArrayList<>();
        Map<Ship, List<RenderSection>> shipSections = new LinkedHashMap<>();
        for (long pos : ready) {
            int x = (int) pos;
            int z = (int) (pos >> 32);
            RenderSection[] column = sections.computeIfAbsent(pos, key -> {
                RenderSection[] created = new RenderSection[24];
                for (int y = -4; y < 20; y++) {
                    created[y + 4] = new RenderSection(x, y, z);
                }
                return created;
            });
            Ship ship = VSGameUtilsKt.getShipManagingPos(level, x, z);
            (ship == null ? worldSections : shipSections.computeIfAbsent(ship, key -> new ArrayList<>()))
                .addAll(List.of(column));
        }
        renderLists = new SortedRenderLists(worldSections);
        shipRenderLists.clear();
        shipSections.forEach((ship, list) -> shipRenderLists.put(ship, new SortedRenderLists(list)));
    }

    private RenderSection getRenderSection(int x, int y, int z) {
        RenderSection[] column = sections.get(ChunkPos.asLong(x, z));
        return column == null || y < -4 || y >= 20 ? null : column[y + 4];
    }

    public void renderLayer(ChunkRenderMatrices matrices, TerrainRenderPass pass, double x, double y, double z) {
        draws.add(new Draw(pass, renderLists, matrices, x, y, z));
    }

    /** Added by Valkyrien Skies 2 in the game: each ship in view with its render lists. */
    public Map<Ship, SortedRenderLists> vs_getShipRenderLists() {
        return shipRenderLists;
    }
}

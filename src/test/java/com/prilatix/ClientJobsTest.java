/*
 * Exercises the client side against the stubbed game with the mixins applied: chunk data and light
 * arriving through the portal chunk map, the timed ready and section dumps, terrain drawn for the
 * world and then for each ship, and the camera bank in portal passes. Each test gets its own
 * level, chunk map and section manager, and trackers are kept per level, so ready flags start
 * empty. Results come from captured log lines and from the draws the section manager records.
 */
package com.prilatix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilatix.compat.KnownShipyardChunks;

import java.util.List;

import net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.ChunkRenderMatrices;
import net.caffeinemc.mods.sodium.client.render.chunk.RenderSectionManager;
import net.caffeinemc.mods.sodium.client.render.chunk.map.ChunkTrackerHolder;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.DefaultTerrainRenderPasses;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.caffeinemc.mods.sodium.client.render.viewport.Viewport;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LightLayer;

import org.joml.Matrix4f;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import org.valkyrienskies.mod.compat.SodiumCompat;

import qouteall.imm_ptl.core.chunk_loading.ImmPtlClientChunkMap;
import qouteall.imm_ptl.core.render.context_management.PortalRendering;

class ClientJobsTest {

    private static final int YARD = ServerJobsTest.YARD;

    private final ClientLevel level = new ClientLevel(ServerJobsTest.dimension("overworld"));
    private final ImmPtlClientChunkMap chunkMap = new ImmPtlClientChunkMap(level);
    private final RenderSectionManager sections = new RenderSectionManager(level);

    /**
     * Feeds a chunk's data and, when asked, a block-light update for one of its sections. The flag
     * dump in the second test shows the effect: a chunk fed both reaches Sodium flags 3 (ready),
     * and a chunk fed only data stays at 1.
     */
    private void loadAndLight(int x, int z, boolean light) {
        chunkMap.replaceWithPacketData(x, z, null, null, null);
        if (light) {
            chunkMap.onLightUpdate(LightLayer.BLOCK, new SectionPos(x, 4, z));
        }
    }

    @Test
    void shipyardChunkLoadedAndLitThroughPortalsBecomesReady() {
        List<String> log = LogCapture.during(() -> {
            loadAndLight(YARD + 10, YARD + 10, true);
            loadAndLight(5, 5, true);
        });
        // Both chunks got data and light, but only the shipyard chunk is ready and recorded as
        // known; (5, 5) gets neither.
        assertEquals(List.of(ChunkPos.asLong(YARD + 10, YARD + 10)), List.copyOf(ChunkTrackerHolder.get(level).getReadyChunks()));
        assertTrue(KnownShipyardChunks.getAll().contains(ChunkPos.asLong(YARD + 10, YARD + 10)));
        assertTrue(!KnownShipyardChunks.getAll().contains(ChunkPos.asLong(5, 5)));
        assertEquals(1, LogCapture.count(log, "[VP-DEBUG] SodiumCompat.onChunkAdded(2000010, 2000010) fired (count="));

        // Takes the running added-count from the first captured line, which must be that message:
        // a line ending in "(count=7)" becomes "7".
        int added = Integer.parseInt(log.get(0).replaceAll(".*count=(\\d+)\\)", "$1"));
        log = LogCapture.during(() -> {
            SodiumCompat.onChunkAdded(level, 1, 2);
            SodiumCompat.onChunkRemoved(level, 1, 2);
        });
        // Calling the compat hooks directly raises the added count by one more, while removals
        // keep their own count, which is at 1 here.
        assertEquals(List.of("[VP-DEBUG] SodiumCompat.onChunkAdded(1, 2) fired (count=" + (added + 1) + ")",
            "[VP-DEBUG] SodiumCompat.onChunkRemoved(1, 2) fired (count=1)"), log);
    }

    @Test
    void readyFlagsAndSectionChecksDumpedOnceAfterThirtySeconds() throws InterruptedException {
        Runnable frame = () -> {
            loadAndLight(YARD + 20, YARD + 20, true);
            sections.createTerrainRenderList(new Camera(), new Viewport(), 0, false);
        };
        List<String> log = LogCapture.during(() -> {
            // Data without light leaves YARD + 21 at flag 1, and (6, 6) gets both flags directly,
            // so it is ready but not a shipyard chunk.
            loadAndLight(YARD + 21, YARD + 20, false);
            ChunkTrackerHolder.get(level).onChunkStatusAdded(6, 6, 1 | 2);
            frame.run();
        });
        // The dumps wait on elapsed time, so the test sleeps thirty real seconds before a second
        // frame.
        Thread.sleep(30_000);
        log.addAll(LogCapture.during(frame));
        // The total counts (6, 6) and YARD + 20, while the sample, flag and section lines cover
        // only shipyard chunks. A column exists only for the ready one.
        assertEquals(1, LogCapture.count(log, "[READY-CHECK] totalReadyChunks=2 shipyardReadyChunks=1 sample=[(2000020,2000020) ]"));
        assertEquals(1, LogCapture.count(log, "(2000021,2000020)=1 (2000020,2000020)=3 ]"));
        assertEquals(1, LogCapture.count(log, "[SECTION-CHECK] nonNullSections=1 "));
        assertEquals(1, LogCapture.count(log, "(2000021,2000020)=null (2000020,2000020)=FOUND "));
        // A later frame logs no check lines, so each dump is written once.
        assertEquals(0, LogCapture.count(LogCapture.during(frame), "-CHECK]"));
    }

    @Test
    void worldThenEachShipDrawnWithShipRelativeMatricesAndCamera() {
        List<Ship> ships = List.of(ServerJobsTest.ship(YARD, new Quaterniond().rotateZ(0.3)),
            ServerJobsTest.ship(YARD + 4, new Quaterniond().rotateY(1.2)));
        VSGameUtilsKt.createShipObjectWorld(level).getLoadedShips().addAll(ships);
        for (int x : new int[] {YARD, YARD + 4, 0}) {
            ChunkTrackerHolder.get(level).onChunkStatusAdded(x, x == 0 ? 0 : YARD, 1 | 2);
        }
        sections.createTerrainRenderList(new Camera(), new Viewport(), 0, false);
        Matrix4f modelView = new Matrix4f().rotateX(0.4f);
        ChunkRenderMatrices matrices = new ChunkRenderMatrices(new Matrix4f().perspective(1.2f, 1.5f, 0.05f, 512f), modelView);
        SodiumWorldRenderer renderer = new SodiumWorldRenderer(sections);
        renderer.drawChunkLayer(RenderType.solid(), matrices, 1, 72, 3);
        renderer.drawChunkLayer(RenderType.translucent(), matrices, 1, 72, 3);
        sections.renderLayer(matrices, DefaultTerrainRenderPasses.SOLID, 1, 72, 3);

        List<RenderSectionManager.Draw> draws = sections.draws;
        // There are ten draws. The solid layer gives SOLID and CUTOUT for the world and for each
        // of two ships (6). Translucent gives one pass for each of the three (3). The direct
        // renderLayer call adds one.
        assertEquals(10, draws.size());
        // The last draw comes after all ship drawing, so its lists being the world's shows the
        // ship lists were swapped back out.
        Object worldLists = draws.get(9).lists();
        int i = 0;
        for (List<TerrainRenderPass> passes : List.of(List.of(DefaultTerrainRenderPasses.SOLID, DefaultTerrainRenderPasses.CUTOUT),
                List.of(DefaultTerrainRenderPasses.TRANSLUCENT))) {
            for (TerrainRenderPass pass : passes) {
                // World draws keep the caller's matrices and camera. The lists are taken from the
                // draw itself and checked by identity on the next line.
                assertEquals(new RenderSectionManager.Draw(pass, draws.get(i).lists(), matrices, 1, 72, 3), draws.get(i));
                assertSame(worldLists, draws.get(i++).lists());
            }
            for (Ship ship : ships) {
                // The three-argument mul writes into a new matrix, leaving modelView intact for
                // the next ship. The expected view is the world view times the ship's rotation to
                // world.
                Matrix4f shipModelView = modelView.mul(ship.getRenderTransform().getShipToWorldRotation().get(new Matrix4f()), new Matrix4f());
                // The expected camera is (1, 72, 3) moved into ship space. The tolerances below
                // absorb float and double rounding.
                Vector3d camera = ship.getRenderTransform().getWorldToShip().transformPosition(new Vector3d(1, 72, 3));
                for (TerrainRenderPass pass : passes) {
                    RenderSectionManager.Draw draw = draws.get(i++);
                    assertEquals(pass, draw.pass());
                    assertSame(sections.vs_getShipRenderLists().get(ship), draw.lists());
                    assertSame(matrices.projection(), draw.matrices().projection());
                    assertTrue(shipModelView.equals(draw.matrices().modelView(), 1e-5f));
                    assertTrue(camera.equals(new Vector3d(draw.x(), draw.y(), draw.z()), 1e-6));
                }
            }
        }
    }

    @Test
    void portalPassAppliesCapturedShipBankOnce() {
        LevelRenderer levelRenderer = new LevelRenderer();
        GameRenderer gameRenderer = new GameRenderer(levelRenderer, new Camera());
        gameRenderer.renderLevel();
        Ship ship = ServerJobsTest.ship(YARD, new Quaterniond().rotateZ(0.35));
        // The expected frustum is the unmounted one times the ship's rotation, written into a new
        // matrix so it keeps its value.
        Matrix4f banked = levelRenderer.getFrustum().mul(ship.getRenderTransform().getShipToWorldRotation().get(new Matrix4f()), new Matrix4f());
        VSGameUtilsKt.shipMountedToCamera = ship;
        try {
            gameRenderer.renderLevel();
            assertTrue(banked.equals(levelRenderer.getFrustum(), 1e-5f), "world pass");
            PortalRendering.pushPortalLayer();
            gameRenderer.renderLevel();
            PortalRendering.popPortalLayer();
            // Inside a portal layer the frustum must still equal the once-banked one, with the
            // rotation not applied a second time.
            assertTrue(banked.equals(levelRenderer.getFrustum(), 1e-5f), "portal pass");
        } finally {
            // The mounted ship is a static field, so it is cleared even on failure.
            VSGameUtilsKt.shipMountedToCamera = null;
        }
    }
}

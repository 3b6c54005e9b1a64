/*
 * Stand-in for Minecraft's client main: a client with its integrated server and one level with
 * two Valkyrien Skies 2 ships, going once through each of the mod's jobs so that its log lines
 * show what happened.
 */
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;

import java.util.List;

import net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.ChunkRenderMatrices;
import net.caffeinemc.mods.sodium.client.render.chunk.RenderSectionManager;
import net.caffeinemc.mods.sodium.client.render.chunk.map.ChunkTrackerHolder;
import net.caffeinemc.mods.sodium.client.render.viewport.Viewport;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Matrix4f;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.core.api.ships.ShipTransform;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import org.valkyrienskies.mod.compat.SodiumCompat;

import qouteall.imm_ptl.core.chunk_loading.ImmPtlClientChunkMap;
import qouteall.imm_ptl.core.render.context_management.PortalRendering;

public class Main {

    private static final Logger LOGGER = LogManager.getLogger("Minecraft");
    private static final int SHIPYARD = 2_000_000;

    /**
     * Unlike Minecraft's client main, which parses the launch arguments and opens the game, this
     * one ignores args and runs one fixed sequence of server, client and render calls.
     */
    public static void main(String[] args) throws InterruptedException {
        ResourceKey<Level> overworld = new ResourceKey<>(new ResourceLocation("minecraft", "overworld"));
        Ship ship1 = ship(SHIPYARD, new Vector3d(10, 80, 10), new Quaterniond().rotateZ(Math.toRadians(20)));
        Ship ship2 = ship(SHIPYARD + 2, new Vector3d(-30, 75, 40), new Quaterniond().rotateY(Math.toRadians(90)));

        // Integrated server: ticks (ship chunks force-loaded) and VS2 sending two ship chunks to a player.
        ServerLevel serverLevel = new ServerLevel(overworld);
        VSGameUtilsKt.createShipObjectWorld(serverLevel).getLoadedShips().addAll(List.of(ship1, ship2));
        MinecraftServer server = new MinecraftServer(serverLevel);
        for (int tick = 1; tick <= 40; tick++) {
            // In the game the server posts this event itself at the end of each tick; here the
            // forty posts come back to back, and no level or entity is ticked between them.
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        }
        LOGGER.info("Server ticked 40 times; {} chunks forced", serverLevel.getForcedChunks().size());
        ServerPlayer player = new ServerPlayer(serverLevel, new GameProfile("Dev"));
        serverLevel.getChunkSource().chunkMap.markChunkPendingToSend(player, new ChunkPos(SHIPYARD, SHIPYARD));
        serverLevel.getChunkSource().chunkMap.markChunkPendingToSend(player, new ChunkPos(SHIPYARD + 2, SHIPYARD));

        // Client: two shipyard chunks and an ordinary one arrive through Immersive Portals' chunk map.
        ClientLevel level = new ClientLevel(overworld);
        VSGameUtilsKt.createShipObjectWorld(level).getLoadedShips().addAll(List.of(ship1, ship2));
        ImmPtlClientChunkMap chunkMap = new ImmPtlClientChunkMap(level);
        for (int x : new int[] {SHIPYARD, SHIPYARD + 2, 0}) {
            chunkMap.replaceWithPacketData(x, x == 0 ? 0 : SHIPYARD, new FriendlyByteBuf(), new CompoundTag(), tags -> { });
        }
        // Sodium hears of the ordinary chunk's block and light data through the game's own path.
        ChunkTrackerHolder.get(level).onChunkStatusAdded(0, 0, 1 | 2);
        chunkMap.onLightUpdate(LightLayer.BLOCK, new SectionPos(SHIPYARD, 4, SHIPYARD));
        chunkMap.onLightUpdate(LightLayer.BLOCK, new SectionPos(0, 4, 0));
        SodiumCompat.onChunkRemoved(level, SHIPYARD + 2, SHIPYARD);

        RenderSectionManager sections = new RenderSectionManager(level);
        Camera camera = new Camera();
        camera.setPosition(new Vec3(12, 82, 12));
        sections.createTerrainRenderList(camera, new Viewport(), 0, false);
        LOGGER.info("Waiting 30 s for the mod's ready-chunk and render-section checks");
        Thread.sleep(30_000);
        chunkMap.onLightUpdate(LightLayer.SKY, new SectionPos(SHIPYARD, 5, SHIPYARD));
        sections.createTerrainRenderList(camera, new Viewport(), 1, false);

        // The second ship's chunk comes back and is lit: both ships are in view.
        chunkMap.replaceWithPacketData(SHIPYARD + 2, SHIPYARD, new FriendlyByteBuf(), new CompoundTag(), tags -> { });
        chunkMap.onLightUpdate(LightLayer.BLOCK, new SectionPos(SHIPYARD + 2, 4, SHIPYARD));
        sections.createTerrainRenderList(camera, new Viewport(), 2, false);
        SodiumWorldRenderer worldRenderer = new SodiumWorldRenderer(sections);
        ChunkRenderMatrices matrices = new ChunkRenderMatrices(new Matrix4f().perspective(1.2f, 16f / 9f, 0.05f, 512f), new Matrix4f());
        for (RenderType layer : List.of(RenderType.solid(), RenderType.translucent())) {
            worldRenderer.drawChunkLayer(layer, matrices, 12, 82, 12);
        }
        for (RenderSectionManager.Draw draw : sections.draws) {
            LOGGER.info("Sodium drew {} with {} sections, camera ({}, {}, {})", draw.pass().name(),
                draw.lists().sections().size(), Math.round(draw.x()), Math.round(draw.y()), Math.round(draw.z()));
        }

        // A world pass from the camera riding the banked first ship, then one portal pass.
        LevelRenderer levelRenderer = new LevelRenderer();
        GameRenderer gameRenderer = new GameRenderer(levelRenderer, camera);
        VSGameUtilsKt.shipMountedToCamera = ship1;
        gameRenderer.renderLevel();
        LOGGER.info("World pass cull frustum: {}", levelRenderer.getFrustum().toString().replaceAll("\\s+", " "));
        PortalRendering.pushPortalLayer();
        camera.setRotation(90, 0);
        gameRenderer.renderLevel();
        PortalRendering.popPortalLayer();
        LOGGER.info("Portal pass cull frustum: {}", levelRenderer.getFrustum().toString().replaceAll("\\s+", " "));
    }

    private static Ship ship(int chunkX, Vector3d positionInWorld, Quaterniond rotation) {
        Vector3d positionInShip = new Vector3d(chunkX * 16 + 8, 64, SHIPYARD * 16 + 8);
        Ship ship = new Ship(new ShipTransform(positionInWorld, positionInShip, rotation));
        ship.getActiveChunksSet().add(chunkX, SHIPYARD);
        return ship;
    }
}

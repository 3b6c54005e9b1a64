/*
 * Hooks two methods of an Immersive Portals client chunk map so that shipyard chunks it handles
 * still reach Sodium. When replaceWithPacketData returns, VS2's isChunkInShipyard is asked about
 * chunk (x, z), and for a shipyard chunk VS2's SodiumCompat.onChunkAdded is called. When
 * onLightUpdate returns, a shipyard chunk gets status flag 2 on Sodium's ChunkTracker. Both
 * handlers record the chunk in KnownShipyardChunks, which a third handler reads once to log ready
 * counts and raw flags. Every lookup is done by reflection on each call, and failures are caught
 * and logged, so the hooked methods still complete.
 */
package com.prilatix.mixin.client;

import com.prilatix.compat.KnownShipyardChunks;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.function.Consumer;

import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundLevelChunkPacketData;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.LevelChunk;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Notifies Sodium when Immersive Portals' client chunk map loads or lights a
 * shipyard chunk, since that path bypasses Sodium's normal chunk notifications.
 *
 * All injections use remap = false and require = 0 because the target is an
 * Immersive Portals class.
 */
@Mixin(targets = "qouteall.imm_ptl.core.chunk_loading.ImmPtlClientChunkMap", remap = false)
public abstract class MixinImmPtlClientChunkMap {

    /**
     * The "PrilaTix" name matches the logger in ShipChunkForceLoader, so their messages share one
     * logger.
     */
    private static final Logger LOGGER = LogManager.getLogger("PrilaTix");

    /**
     * After chunk data is applied, passes shipyard chunks on to VS2's
     * {@code SodiumCompat.onChunkAdded} and records them as known shipyard chunks.
     */
    @Inject(
        method = "replaceWithPacketData",
        at = @At("RETURN"),
        remap = false,
        require = 0
    )
    private void vp$notifySodiumForShipyardChunk(
            int x,
            int z,
            FriendlyByteBuf buf,
            CompoundTag nbt,
            Consumer<ClientboundLevelChunkPacketData.BlockEntityTagOutput> consumer,
            CallbackInfoReturnable<LevelChunk> cir
    ) {
        // Throwable is caught so that linkage errors, as well as reflection exceptions, do not
        // escape into replaceWithPacketData.
        try {
            // getLevelField returns null after logging a warning when no "level" field exists; the
            // handler then does nothing.
            Object clientLevel = getLevelField(this);
            if (clientLevel == null) return;

            Class<?> utilsClass = Class.forName("org.valkyrienskies.mod.common.VSGameUtilsKt");
            // getMethod needs the declared parameter type exactly, so Level is named here rather
            // than the client level's own class.
            Method isChunkInShipyard = utilsClass.getMethod(
                "isChunkInShipyard",
                Class.forName("net.minecraft.world.level.Level"),
                int.class,
                int.class
            );
            // The Boolean returned by invoke is unboxed; a null result would throw and be caught
            // below.
            boolean inShipyard = (boolean) isChunkInShipyard.invoke(null, clientLevel, x, z);
            if (inShipyard) {
                Class<?> sodiumCompatClass = Class.forName("org.valkyrienskies.mod.compat.SodiumCompat");
                Method onChunkAdded = sodiumCompatClass.getMethod(
                    "onChunkAdded",
                    Class.forName("net.minecraft.client.multiplayer.ClientLevel"),
                    int.class, int.class
                );
                onChunkAdded.invoke(null, clientLevel, x, z);
                // Recorded only after onChunkAdded returns normally. For example, (x = -1, z = 2)
                // is stored as 0x00000002FFFFFFFF.
                KnownShipyardChunks.add(x, z);
                LOGGER.info("Valkyrien Portals: Notified SodiumCompat.onChunkAdded for shipyard chunk ({},{}) " +
                        "loaded via Immersive Portals' ImmPtlClientChunkMap", x, z);
            }
        } catch (Throwable t) {
            LOGGER.warn("Valkyrien Portals: Failed to notify Sodium for shipyard chunk ({},{})", x, z, t);
        }
    }

    /**
     * After a light update, marks shipyard chunks light-ready (flag 2) in
     * Sodium's ChunkTracker and records them as known shipyard chunks.
     */
    @Inject(
        method = "onLightUpdate",
        at = @At("RETURN"),
        remap = false,
        require = 0
    )
    private void vp$notifySodiumLightReadyForShipyardChunk(
            LightLayer lightType,
            SectionPos chunkSectionPos,
            CallbackInfo ci
    ) {
        try {
            Object clientLevel = getLevelField(this);
            if (clientLevel == null) return;

            // Only the section's x and z are used, so every light update for any section of a
            // shipyard chunk repeats the flag call.
            int x = chunkSectionPos.x();
            int z = chunkSectionPos.z();

            Class<?> utilsClass = Class.forName("org.valkyrienskies.mod.common.VSGameUtilsKt");
            Method isChunkInShipyard = utilsClass.getMethod(
                "isChunkInShipyard",
                Class.forName("net.minecraft.world.level.Level"),
                int.class,
                int.class
            );
            boolean inShipyard = (boolean) isChunkInShipyard.invoke(null, clientLevel, x, z);
            if (inShipyard) {
                // Flag 2: light data ready
                Class<?> chunkTrackerHolderClass =
                    Class.forName("net.caffeinemc.mods.sodium.client.render.chunk.map.ChunkTrackerHolder");
                Method get = chunkTrackerHolderClass.getMethod(
                    "get",
                    Class.forName("net.minecraft.client.multiplayer.ClientLevel")
                );
                // A null tracker makes the getClass call below throw, and the catch handles it.
                Object chunkTracker = get.invoke(null, clientLevel);
                Method onChunkStatusAdded = chunkTracker.getClass().getMethod(
                    "onChunkStatusAdded", int.class, int.class, int.class
                );
                // The arguments are x, z and the flag value.
                onChunkStatusAdded.invoke(chunkTracker, x, z, 2);

                KnownShipyardChunks.add(x, z);
                LOGGER.info("Valkyrien Portals: Notified ChunkTracker light-ready (bit 2) for shipyard chunk ({},{}) " +
                        "via Immersive Portals' ImmPtlClientChunkMap.onLightUpdate", x, z);
            }
        } catch (Throwable t) {
            // Unlike the load handler's warning, this one does not include the chunk coordinates.
            LOGGER.warn("Valkyrien Portals: Failed to notify light-ready for shipyard chunk", t);
        }
    }

    /**
     * Finds the 'level' field by walking up the class hierarchy.
     */
    private static Object getLevelField(Object instance) throws Exception {
        // The search starts at the runtime class, because getDeclaredField sees only fields
        // declared by that class and not inherited ones.
        Class<?> clazz = instance.getClass();
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField("level");
                field.setAccessible(true);
                // The nearest class that declares "level" wins, even if a superclass also has one.
                return field.get(instance);
            } catch (NoSuchFieldException ignored) {
                // try the next class in the hierarchy
                clazz = clazz.getSuperclass();
            }
        }
        // Reached once the walk passes Object, whose superclass is null.
        LOGGER.warn("Valkyrien Portals: Could not find 'level' field anywhere in class hierarchy of {}",
                instance.getClass().getName());
        return null;
    }

    /**
     * Once, 30 seconds after the first light update, logs how many chunks
     * Sodium's ChunkTracker considers ready (and how many of them are in the
     * shipyard), plus the raw status flags of all known shipyard chunks.
     */
    @Inject(
        method = "onLightUpdate",
        at = @At("RETURN"),
        remap = false,
        require = 0
    )
    private void vp$dumpReadyChunks(LightLayer lightType, SectionPos chunkSectionPos, CallbackInfo ci) {
        // Both flags are static, so the dump happens at most once per JVM across all chunk map
        // instances.
        if (vp$dumpedReadyChunks) return;
        // Zero serves as "not yet set".
        if (vp$firstCallTime == 0L) {
            vp$firstCallTime = System.currentTimeMillis();
        }
        // There is no timer; the dump needs a light update to arrive later. For example, with a
        // first call at 1000 ms, a call at 20000 ms returns here, and a call at 31000 ms proceeds.
        if (System.currentTimeMillis() - vp$firstCallTime < 30000L) return;
        // Set before the try block, so a failed dump is not retried.
        vp$dumpedReadyChunks = true;

        try {
            Object clientLevel = getLevelField(this);
            if (clientLevel == null) return;

            Class<?> holderClass =
                Class.forName("net.caffeinemc.mods.sodium.client.render.chunk.map.ChunkTrackerHolder");
            Method get = holderClass.getMethod(
                "get",
                Class.forName("net.minecraft.client.multiplayer.ClientLevel")
            );
            Object chunkTracker = get.invoke(null, clientLevel);

            Method getReadyChunks = chunkTracker.getClass().getMethod("getReadyChunks");
            Object readyChunks = getReadyChunks.invoke(chunkTracker);
            // size and iterator are looked up on the runtime class of the returned collection.
            Method sizeMethod = readyChunks.getClass().getMethod("size");
            int totalReady = (Integer) sizeMethod.invoke(readyChunks);
            Iterator<?> it = (Iterator<?>) readyChunks.getClass().getMethod("iterator").invoke(readyChunks);

            Class<?> utilsClass = Class.forName("org.valkyrienskies.mod.common.VSGameUtilsKt");
            Method isChunkInShipyard = utilsClass.getMethod(
                "isChunkInShipyard",
                Class.forName("net.minecraft.world.level.Level"),
                int.class,
                int.class
            );

            int shipyardReady = 0;
            StringBuilder sample = new StringBuilder();
            while (it.hasNext()) {
                // Each element must be a boxed Long, or the cast throws and aborts the whole dump.
                long packed = (Long) it.next();
                int x = (int) (packed & 0xFFFFFFFFL);
                // The arithmetic shift keeps z's sign, and the int cast drops nothing more, so
                // negative coordinates decode correctly.
                int z = (int) (packed >> 32);
                boolean inShipyard = (boolean) isChunkInShipyard.invoke(null, clientLevel, x, z);
                if (inShipyard) {
                    shipyardReady++;
                    // Keep the sample short
                    if (sample.length() < 300) {
                        sample.append("(").append(x).append(",").append(z).append(") ");
                    }
                }
            }
            LOGGER.info("Valkyrien Portals: [READY-CHECK] totalReadyChunks={} shipyardReadyChunks={} sample=[{}]",
                    totalReady, shipyardReady, sample.toString());

            // Only the tracker's own runtime class is searched here, with no hierarchy walk as in
            // getLevelField.
            Field chunkStatusField = chunkTracker.getClass().getDeclaredField("chunkStatus");
            chunkStatusField.setAccessible(true);
            Object chunkStatusMap = chunkStatusField.get(chunkTracker);
            // The lookup asks for the get(long) overload, so the packed position is passed as a
            // primitive.
            Method statusGet = chunkStatusMap.getClass().getMethod("get", long.class);

            StringBuilder flagsReport = new StringBuilder();
            // Known positions are passed to get exactly as they were packed by
            // KnownShipyardChunks.add.
            for (long knownPos : KnownShipyardChunks.getAll()) {
                int x = (int) (knownPos & 0xFFFFFFFFL);
                int z = (int) (knownPos >> 32);
                int flags = (Integer) statusGet.invoke(chunkStatusMap, knownPos);
                flagsReport.append("(").append(x).append(",").append(z).append(")=").append(flags).append(" ");
            }
            LOGGER.info("Valkyrien Portals: [FLAGS-CHECK] rawFlagsForKnownShipyardChunks=[{}]", flagsReport.toString());
        } catch (Throwable t) {
            LOGGER.warn("Valkyrien Portals: Failed to dump ready chunks", t);
        }
    }

    /**
     * These flags are never reset, so a new world in the same session gets no second dump.
     */
    private static boolean vp$dumpedReadyChunks = false;
    private static long vp$firstCallTime = 0L;
}

/*
 * Round-trips flooding states, one byte array per UUID, through the SavedData.Factory that
 * FloodingSavedData.factory() gives. Its constructor makes empty data, save writes the data into a
 * CompoundTag, and its deserializer reads it back.
 */
package com.github.zalvovo.buoyancy.physics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

import org.junit.jupiter.api.Test;

/** Flooding states made, saved and loaded through the factory the host is given. */
class FloodingSavedDataTest {

    @Test
    void savedStatesLoadBackUnderTheirUuidsAndKeysThatAreNotUuidsAreSkipped() {
        SavedData.Factory<FloodingSavedData> factory = FloodingSavedData.factory();
        FloodingSavedData data = factory.constructor().get();
        assertTrue(data.states().isEmpty());
        UUID first = UUID.randomUUID(), second = UUID.randomUUID();
        data.states().put(first, new byte[] {1, 0, 1});
        data.states().put(second, new byte[] {0});

        CompoundTag tag = data.save(new CompoundTag(), null);
        // A key that cannot be parsed as a UUID is added to the saved tag; loading skips it
        // instead of failing.
        tag.putByteArray("not-a-uuid", new byte[] {9});
        FloodingSavedData loaded = factory.deserializer().apply(tag, null);

        // Only the two UUID keys come back, each with its bytes unchanged, including the one-byte
        // array.
        assertEquals(Set.of(first, second), loaded.states().keySet());
        assertArrayEquals(new byte[] {1, 0, 1}, loaded.states().get(first));
        assertArrayEquals(new byte[] {0}, loaded.states().get(second));
    }
}

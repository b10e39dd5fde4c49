package net.minecraft.world.level.saveddata;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.datafix.DataFixTypes;

/** Stand-in for Minecraft's SavedData: a level's data that the host writes to and reads from a tag. */
public abstract class SavedData {

    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);

    /** How the host makes a new, empty one or loads one from its tag. */
    public record Factory<T extends SavedData>(
            Supplier<T> constructor,
            BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer,
            DataFixTypes type) {}
}

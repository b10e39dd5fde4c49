package com.github.zalvovo.buoyancy.physics;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 服务端 {@link SavedData} 实现，用于持久化所有 SubLevel 的渗水状态。
 * <p>
 * 存储结构：{@code buoyancy_flooding → { UUID(用.toString): byte[] }}
 */
public class FloodingSavedData extends SavedData {

    /** SavedData 在存档中的文件名 */
    public static final String NAME = "buoyancy_flooding";

    /** SubLevel UUID → 渗水状态字节数组 */
    private final Map<UUID, byte[]> states = new HashMap<>();

    // ---- 工厂 ----

    public static SavedData.Factory<FloodingSavedData> factory() {
        // The Factory takes a null DataFixTypes, so no datafixer runs on this file.
        return new SavedData.Factory<>(
                FloodingSavedData::new,
                FloodingSavedData::load,
                null
        );
    }

    private static FloodingSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        FloodingSavedData data = new FloodingSavedData();
        for (String key : tag.getAllKeys()) {
            try {
                // Keys that are not UUIDs are dropped silently, and the next save() writes only
                // the valid entries.
                data.states.put(UUID.fromString(key), tag.getByteArray(key));
            } catch (IllegalArgumentException ignored) {
                // 无效的 UUID 字符串 → 跳过
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        for (Map.Entry<UUID, byte[]> e : states.entrySet()) {
            // The arrays are stored by reference and not copied, so changing a returned array
            // changes what gets saved.
            tag.putByteArray(e.getKey().toString(), e.getValue());
        }
        return tag;
    }

    /** 获取所有已保存的渗水状态 */
    public Map<UUID, byte[]> states() {
        // This returns the live map, so callers that modify it must also call setDirty() or the
        // change is not saved.
        return states;
    }
}

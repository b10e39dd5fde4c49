package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Stand-in for Minecraft's CompoundTag: named entries; here only byte arrays are put. */
public class CompoundTag {

    private final Map<String, Object> tags = new HashMap<>();

    public Set<String> getAllKeys() { return tags.keySet(); }

    public void putByteArray(String key, byte[] value) { tags.put(key, value); }

    /** An empty array when the key is missing or holds no byte array. */
    public byte[] getByteArray(String key) {
        return tags.get(key) instanceof byte[] bytes ? bytes : new byte[0];
    }
}

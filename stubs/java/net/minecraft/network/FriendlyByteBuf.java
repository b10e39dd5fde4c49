package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

/**
 * Stand-in for Minecraft's FriendlyByteBuf over a netty buffer: booleans, UUIDs as two longs, and
 * byte arrays behind a varint length that is checked against the bytes left.
 */
public class FriendlyByteBuf {

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public void writeBoolean(boolean value) { source.writeBoolean(value); }
    public boolean readBoolean() { return source.readBoolean(); }

    public void writeUUID(UUID uuid) {
        source.writeLong(uuid.getMostSignificantBits());
        source.writeLong(uuid.getLeastSignificantBits());
    }

    public UUID readUUID() { return new UUID(source.readLong(), source.readLong()); }

    public void writeByteArray(byte[] bytes) {
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
    }

    public byte[] readByteArray() {
        int length = readVarInt();
        if (length > source.readableBytes()) {
            // This stub throws IllegalStateException, where Minecraft's FriendlyByteBuf throws
            // netty's DecoderException with the same message.
            throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + source.readableBytes());
        }
        byte[] bytes = new byte[length];
        source.readBytes(bytes);
        return bytes;
    }

    private void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
    }

    private int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }
}

// Stand-in for the game's VarInt: only what the stand-in's codecs call (see README, stubs/).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** Variable-length ints and longs: 7 bits a byte, high bit set while more bytes follow. */
public final class VarInt {
    private VarInt() {
    }

    public static ByteBuf write(ByteBuf buf, int value) {
        return writeLong(buf, value & 0xFFFFFFFFL);
    }

    public static int read(ByteBuf buf) {
        return (int) readBits(buf, 5);
    }

    public static ByteBuf writeLong(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
        return buf;
    }

    public static long readLong(ByteBuf buf) {
        return readBits(buf, 10);
    }

    private static long readBits(ByteBuf buf, int maxBytes) {
        long value = 0;
        for (int i = 0; ; i++) {
            if (i >= maxBytes) {
                throw new IllegalStateException("VarInt too big");
            }
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }
}

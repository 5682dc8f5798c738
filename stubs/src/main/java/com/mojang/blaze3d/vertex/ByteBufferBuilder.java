// Stand-in for Mojang's ByteBufferBuilder: the native memory a BufferBuilder writes into. The
// stand-in BufferBuilder keeps its vertices itself, so this only marks the allocation's lifetime.
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder implements AutoCloseable {
    public ByteBufferBuilder(int initialCapacity) {
    }

    @Override
    public void close() {
    }
}

// Stand-in for Minecraft's NBT Tag: a value in a CompoundTag or ListTag.
package net.minecraft.nbt;

public interface Tag {
    Tag copy();

    /** A plain value tag: strings and numbers (booleans are stored as bytes). */
    record Value(Object value) implements Tag {
        @Override
        public Tag copy() {
            return this;
        }

        @Override
        public String toString() {
            if (value instanceof byte[] bytes) {
                StringBuilder sb = new StringBuilder("[B;");
                for (int i = 0; i < bytes.length; i++) {
                    sb.append(i > 0 ? "," : "").append(bytes[i]);
                }
                return sb.append(']').toString();
            }
            return value instanceof String s ? '"' + s + '"' : String.valueOf(value);
        }
    }
}

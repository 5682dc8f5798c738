// Stand-in for Minecraft's EntityType: a registered kind of entity.
package net.minecraft.world.entity;

public final class EntityType<T extends Entity> {
    private final String name;

    public EntityType(String name) {
        this.name = name;
    }

    /** Whether the data's entity type tag lists this type. */
    public boolean is(net.minecraft.tags.TagKey<EntityType<?>> tag) {
        return net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(this).is(tag);
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, net.minecraft.world.level.Level level);
    }

    public static final class Builder<T extends Entity> {
        private Builder(EntityFactory<T> factory) {
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        /** The hitbox size; the stand-in's entities keep the default box. */
        public Builder<T> sized(float width, float height) {
            return this;
        }

        public EntityType<T> build(net.minecraft.resources.ResourceKey<EntityType<?>> key) {
            EntityType<T> type = new EntityType<>(key.identifier().toString());
            return type;
        }
    }

    @Override
    public String toString() {
        return name;
    }
}

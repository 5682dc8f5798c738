// Stand-in for Minecraft's ParticleArgument: reads a particle as a command names it, the id of a
// registered particle type that takes no options. Options (in braces after the id in the game) are
// not read by this stand-in: a type that needs them, or an id with them, is refused.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class ParticleArgument {
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_PARTICLE =
            new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown particle: " + id));

    public static ParticleOptions readParticle(StringReader reader, HolderLookup.Provider registries) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != '{' && !Character.isWhitespace(reader.peek())) {
            reader.skip();
        }
        String name = reader.getString().substring(start, reader.getCursor());
        Identifier id = Identifier.tryParse(name);
        if (id == null || !(BuiltInRegistries.PARTICLE_TYPE.getValue(id) instanceof SimpleParticleType type)
                || reader.canRead() && reader.peek() == '{') {
            reader.setCursor(start);
            throw ERROR_UNKNOWN_PARTICLE.createWithContext(reader, name);
        }
        return type;
    }
}

package com.tacz.guns.client.particle.bedrock.molang.runtime;

/** A parsed Molang expression or program. */
@FunctionalInterface
public interface MolangExpression {
    MolangExpression ZERO = context -> 0;

    double evaluate(MolangContext<?> context);

    static MolangExpression constant(double value) {
        return context -> value;
    }

    /** Parses Molang source; throws IllegalArgumentException on a syntax error. */
    static MolangExpression parse(String source) {
        return new MolangParser(source).parseProgram();
    }
}

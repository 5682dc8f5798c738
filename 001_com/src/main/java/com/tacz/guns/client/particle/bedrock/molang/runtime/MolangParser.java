/*
 * Compiles Molang source once into a tree of MolangExpression lambdas, so evaluating an expression
 * only runs closures and never rereads the text. The source is lowercased first. A single cursor
 * then advances through it as the precedence methods call down from ternary through ??, ||, &&,
 * equality, relational, additive and multiplicative to unary and primary. Each binary level loops
 * to build left-associative chains, and syntax errors throw IllegalArgumentException that carries
 * the cursor position. A return statement compiles to a throw of the private Return exception,
 * which the program wrapper catches to yield its value.
 */
package com.tacz.guns.client.particle.bedrock.molang.runtime;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.DoubleBinaryOperator;

/**
 * Recursive-descent parser for the Molang used by particle files: numbers, variables (variable./v.),
 * temporaries (temp./t.), queries (query./q.), math.* functions, arithmetic, comparison, logic,
 * ?:, ??, assignments and ';'-separated programs with return. Names are case-insensitive; math
 * angles are in degrees.
 */
final class MolangParser {
    /** Thrown to leave a program at its return statement. */
    private static final class Return extends RuntimeException {
        final double value;

        Return(double value) {
            // Turning off suppression and the stack trace keeps each throw cheap, since every
            // evaluated return statement throws one.
            super(null, null, false, false);
            this.value = value;
        }
    }

    private final String source;
    /**
     * Cursor into source, shared by all parse methods; each consumes input by moving it forward,
     * and statement() rewinds it after a lookahead.
     */
    private int pos;

    MolangParser(String source) {
        // Lowercasing the whole source makes keywords, prefixes and function names
        // case-insensitive; error messages therefore show the lowercased text.
        this.source = source.toLowerCase(Locale.ROOT);
    }

    MolangExpression parseProgram() {
        List<MolangExpression> statements = new ArrayList<>();
        boolean complex = false;
        skipSpace();
        // Statements are separated by ';', and a trailing ';' is allowed; anything else after a
        // statement, as in '1 2', is a syntax error.
        while (pos < source.length()) {
            statements.add(statement());
            skipSpace();
            if (eat(";")) {
                complex = true;
                skipSpace();
            } else if (pos < source.length()) {
                throw error("Expected ';'");
            }
        }
        // Empty or all-whitespace source compiles to ZERO, which, unlike the wrappers below,
        // leaves temporaries untouched.
        if (statements.isEmpty()) {
            return MolangExpression.ZERO;
        }
        // With no ';' the lone statement's own value is the result, so 'v.x + 1' yields that sum,
        // while 'v.x + 1;' counts as complex and yields 0.
        if (!complex && statements.size() == 1) {
            MolangExpression single = statements.getFirst();
            return context -> {
                context.clearTemporaries();
                try {
                    return single.evaluate(context);
                } catch (Return r) {
                    return r.value;
                }
            };
        }
        List<MolangExpression> program = List.copyOf(statements);
        // A complex program yields its return value, or 0 without one.
        return context -> {
            context.clearTemporaries();
            try {
                for (MolangExpression statement : program) {
                    statement.evaluate(context);
                }
                return 0;
            } catch (Return r) {
                return r.value;
            }
        };
    }

    /**
     * Tries a return statement first, then an assignment to a dotted name, then a plain
     * expression.
     */
    private MolangExpression statement() {
        int start = pos;
        if (word("return")) {
            MolangExpression value = expression();
            return context -> {
                throw new Return(value.evaluate(context));
            };
        }
        String name = peekName();
        if (name != null) {
            pos += name.length();
            skipSpace();
            // Accepts a single '=' but not '==', so 'v.x == 1' is read as a comparison, not an
            // assignment.
            if (source.startsWith("=", pos) && !source.startsWith("==", pos)) {
                pos++;
                MolangExpression value = expression();
                return assignment(name, value);
            }
        }
        // No assignment followed, so the cursor rewinds to reread the name as part of an
        // expression.
        pos = start;
        return expression();
    }

    private MolangExpression assignment(String name, MolangExpression value) {
        // Splits only at the first dot, so 'v.a.b' assigns to the variable key 'a.b'; a name
        // without a dot, or a query, cannot be assigned.
        String[] parts = name.split("\\.", 2);
        if (parts.length < 2) {
            throw error("Cannot assign to " + name);
        }
        String key = parts[1];
        return switch (parts[0]) {
            case "variable", "v" -> context -> {
                double v = value.evaluate(context);
                context.setVariable(key, v);
                // The assigned value is also the statement's value, so a single statement 'v.x =
                // 3' yields 3.
                return v;
            };
            case "temp", "t" -> context -> {
                double v = value.evaluate(context);
                context.setTemporary(key, v);
                return v;
            };
            default -> throw error("Cannot assign to " + name);
        };
    }

    /**
     * Lowest precedence level; both branches parse a full expression, so nested ternaries group to
     * the right, and any nonzero condition counts as true.
     */
    private MolangExpression expression() {
        MolangExpression condition = coalesce();
        skipSpace();
        // coalesce() has already consumed any '??', so a '?' here starts a ternary.
        if (eat("?")) {
            MolangExpression then = expression();
            skipSpace();
            if (eat(":")) {
                MolangExpression otherwise = expression();
                return context -> condition.evaluate(context) != 0 ? then.evaluate(context) : otherwise.evaluate(context);
            }
            // Without ':', a false condition yields 0.
            return context -> condition.evaluate(context) != 0 ? then.evaluate(context) : 0;
        }
        return condition;
    }

    private MolangExpression coalesce() {
        MolangExpression left = or();
        skipSpace();
        // Chains group from the left, and the fallback applies only when the left side is itself a
        // bare reference; any other left side is evaluated as it stands.
        while (eat("??")) {
            MolangExpression l = left, right = or();
            // Only a variable that was never set counts as missing.
            left = context -> l instanceof Ref ref && !ref.isSet(context) ? right.evaluate(context) : l.evaluate(context);
            skipSpace();
        }
        return left;
    }

    private MolangExpression or() {
        MolangExpression left = and();
        skipSpace();
        while (eat("||")) {
            MolangExpression l = left, r = and();
            // Java's || and && short-circuit, so the right operand is skipped when the left
            // already decides; the result is 1 or 0.
            left = context -> l.evaluate(context) != 0 || r.evaluate(context) != 0 ? 1 : 0;
            skipSpace();
        }
        return left;
    }

    private MolangExpression and() {
        MolangExpression left = equality();
        skipSpace();
        while (eat("&&")) {
            MolangExpression l = left, r = equality();
            left = context -> l.evaluate(context) != 0 && r.evaluate(context) != 0 ? 1 : 0;
            skipSpace();
        }
        return left;
    }

    private MolangExpression equality() {
        MolangExpression left = relational();
        while (true) {
            skipSpace();
            // Comparisons yield 1 or 0 and use exact double equality.
            if (eat("==")) left = binary(left, relational(), (a, b) -> a == b ? 1 : 0);
            else if (eat("!=")) left = binary(left, relational(), (a, b) -> a != b ? 1 : 0);
            else return left;
        }
    }

    private MolangExpression relational() {
        MolangExpression left = additive();
        while (true) {
            skipSpace();
            // Two-character operators are tried first, so '<=' is not taken as '<' followed by
            // '='.
            if (eat("<=")) left = binary(left, additive(), (a, b) -> a <= b ? 1 : 0);
            else if (eat(">=")) left = binary(left, additive(), (a, b) -> a >= b ? 1 : 0);
            else if (eat("<")) left = binary(left, additive(), (a, b) -> a < b ? 1 : 0);
            else if (eat(">")) left = binary(left, additive(), (a, b) -> a > b ? 1 : 0);
            else return left;
        }
    }

    private MolangExpression additive() {
        MolangExpression left = multiplicative();
        while (true) {
            skipSpace();
            // The loop builds left-associative chains: '8 - 2 - 1' becomes (8 - 2) - 1 = 5.
            if (eat("+")) left = binary(left, multiplicative(), Double::sum);
            else if (eat("-")) left = binary(left, multiplicative(), (a, b) -> a - b);
            else return left;
        }
    }

    private MolangExpression multiplicative() {
        MolangExpression left = unary();
        while (true) {
            skipSpace();
            // Division by zero yields 0 rather than infinity or NaN, so '1 / 0' evaluates to 0.
            if (eat("*")) left = binary(left, unary(), (a, b) -> a * b);
            else if (eat("/")) left = binary(left, unary(), (a, b) -> b == 0 ? 0 : a / b);
            else return left;
        }
    }

    /**
     * Both operands are evaluated on every call, left first; only the logical operators
     * short-circuit.
     */
    private static MolangExpression binary(MolangExpression l, MolangExpression r, DoubleBinaryOperator op) {
        return context -> op.applyAsDouble(l.evaluate(context), r.evaluate(context));
    }

    private MolangExpression unary() {
        skipSpace();
        // Unary operators recurse, so '--2' is 2, and they bind tighter than '*', so '-2 * 3' is
        // (-2) * 3.
        if (eat("-")) {
            MolangExpression operand = unary();
            return context -> -operand.evaluate(context);
        }
        if (eat("!")) {
            MolangExpression operand = unary();
            return context -> operand.evaluate(context) == 0 ? 1 : 0;
        }
        return primary();
    }

    private MolangExpression primary() {
        skipSpace();
        if (eat("(")) {
            MolangExpression inner = expression();
            expect(")");
            return inner;
        }
        // A number may start with '.', as in '.5'; this check comes first, so a name never starts
        // with a digit.
        if (pos < source.length() && (Character.isDigit(source.charAt(pos)) || source.charAt(pos) == '.')) {
            return number();
        }
        String name = peekName();
        if (name == null) {
            throw error("Unexpected input");
        }
        pos += name.length();
        skipSpace();
        // A name directly followed by '(' is a call; arguments are full expressions separated by
        // commas, and '()' passes none.
        if (eat("(")) {
            List<MolangExpression> args = new ArrayList<>();
            skipSpace();
            if (!eat(")")) {
                do {
                    args.add(expression());
                    skipSpace();
                } while (eat(","));
                expect(")");
            }
            return call(name, args);
        }
        return reference(name);
    }

    private MolangExpression number() {
        int start = pos;
        // Scans only digits and dots, so a second dot as in '1.2.3' makes Double.parseDouble throw
        // NumberFormatException, a subclass of IllegalArgumentException.
        while (pos < source.length() && (Character.isDigit(source.charAt(pos)) || source.charAt(pos) == '.')) {
            pos++;
        }
        double value = Double.parseDouble(source.substring(start, pos));
        // A float suffix such as 1.5f is accepted.
        if (pos < source.length() && source.charAt(pos) == 'f') pos++;
        return MolangExpression.constant(value);
    }

    /** A variable, temporary or query read. */
    private record Ref(String kind, String key) implements MolangExpression {
        @Override
        public double evaluate(MolangContext<?> context) {
            // The prefix picks the store: variable/v and temp/t read the context's maps, and
            // query/q, the only other prefixes reference() creates, go to query().
            return switch (kind) {
                case "variable", "v" -> context.getVariable(key);
                case "temp", "t" -> context.getTemporary(key);
                default -> context.query(key);
            };
        }

        boolean isSet(MolangContext<?> context) {
            // Temporaries and queries always count as set; a variable counts only once the context
            // holds it.
            return !kind.equals("variable") && !kind.equals("v") || context.hasVariable(key);
        }
    }

    private MolangExpression reference(String name) {
        // math.pi, true and false are constants; any other name needs a dot and one of the six
        // prefixes, or parsing fails.
        if (name.equals("math.pi")) return MolangExpression.constant(Math.PI);
        if (name.equals("true")) return MolangExpression.constant(1);
        if (name.equals("false")) return MolangExpression.constant(0);
        String[] parts = name.split("\\.", 2);
        if (parts.length < 2) {
            throw error("Unknown name " + name);
        }
        return switch (parts[0]) {
            case "variable", "v", "temp", "t", "query", "q" -> new Ref(parts[0], parts[1]);
            default -> throw error("Unknown name " + name);
        };
    }

    private MolangExpression call(String name, List<MolangExpression> args) {
        // A query written with parentheses is read as a plain query with its parsed arguments
        // ignored, so 'q.foo(1)' reads query foo.
        if (name.startsWith("query.") || name.startsWith("q.")) {
            return reference(name);
        }
        MolangExpression[] a = args.toArray(MolangExpression[]::new);
        return switch (name) {
            case "math.abs" -> fn(a, 1, (c, v) -> Math.abs(v[0]));
            // Angles are in degrees: math.sin(90) converts 90 to radians and yields 1, and the
            // inverse functions convert their results back to degrees.
            case "math.sin" -> fn(a, 1, (c, v) -> Math.sin(Math.toRadians(v[0])));
            case "math.cos" -> fn(a, 1, (c, v) -> Math.cos(Math.toRadians(v[0])));
            case "math.asin" -> fn(a, 1, (c, v) -> Math.toDegrees(Math.asin(v[0])));
            case "math.acos" -> fn(a, 1, (c, v) -> Math.toDegrees(Math.acos(v[0])));
            case "math.atan" -> fn(a, 1, (c, v) -> Math.toDegrees(Math.atan(v[0])));
            case "math.atan2" -> fn(a, 2, (c, v) -> Math.toDegrees(Math.atan2(v[0], v[1])));
            case "math.ceil" -> fn(a, 1, (c, v) -> Math.ceil(v[0]));
            case "math.floor" -> fn(a, 1, (c, v) -> Math.floor(v[0]));
            // Math.round returns a long that is widened to double; math.trunc casts toward zero,
            // so -2.7 gives -2.
            case "math.round" -> fn(a, 1, (c, v) -> Math.round(v[0]));
            case "math.trunc" -> fn(a, 1, (c, v) -> (long) v[0]);
            case "math.sqrt" -> fn(a, 1, (c, v) -> Math.sqrt(v[0]));
            case "math.exp" -> fn(a, 1, (c, v) -> Math.exp(v[0]));
            case "math.ln" -> fn(a, 1, (c, v) -> Math.log(v[0]));
            case "math.pow" -> fn(a, 2, (c, v) -> Math.pow(v[0], v[1]));
            case "math.min" -> fn(a, 2, (c, v) -> Math.min(v[0], v[1]));
            case "math.max" -> fn(a, 2, (c, v) -> Math.max(v[0], v[1]));
            // math.mod by zero yields 0; otherwise Java's % keeps the dividend's sign, so mod(-7,
            // 3) is -1.
            case "math.mod" -> fn(a, 2, (c, v) -> v[1] == 0 ? 0 : v[0] % v[1]);
            // Arguments are (value, min, max).
            case "math.clamp" -> fn(a, 3, (c, v) -> Math.max(v[1], Math.min(v[2], v[0])));
            case "math.lerp" -> fn(a, 3, (c, v) -> v[0] + (v[1] - v[0]) * v[2]);
            // Interpolates along the shorter arc: lerprotate(350, 10, 0.5) wraps the difference
            // -340 to 20 and yields 360.
            case "math.lerprotate" -> fn(a, 3, (c, v) -> v[0] + wrap(v[1] - v[0]) * v[2]);
            case "math.min_angle" -> fn(a, 1, (c, v) -> wrap(v[0]));
            // The curve 3t² - 2t³ is flat at 0 and 1 and passes through 0.5 at t = 0.5.
            case "math.hermite_blend" -> fn(a, 1, (c, v) -> 3 * v[0] * v[0] - 2 * v[0] * v[0] * v[0]);
            // nextDouble lies in [0, 1), so math.random(2, 4) lies in [2, 4).
            case "math.random" -> fn(a, 2, (c, v) -> v[0] + c.random().nextDouble() * (v[1] - v[0]));
            // Rounding the scaled draw makes math.random_integer(0, 2) give 0 or 2 a quarter of
            // the time each and 1 half the time.
            case "math.random_integer" -> fn(a, 2, (c, v) -> Math.round(v[0] + c.random().nextDouble() * (v[1] - v[0])));
            // Arguments are (count, low, high); count is truncated to int, so a count below 1 sums
            // no draws and yields 0.
            case "math.die_roll" -> fn(a, 3, (c, v) -> {
                double sum = 0;
                for (int i = 0; i < (int) v[0]; i++) sum += v[1] + c.random().nextDouble() * (v[2] - v[1]);
                return sum;
            });
            case "math.die_roll_integer" -> fn(a, 3, (c, v) -> {
                double sum = 0;
                for (int i = 0; i < (int) v[0]; i++) sum += Math.round(v[1] + c.random().nextDouble() * (v[2] - v[1]));
                return sum;
            });
            default -> throw error("Unknown function " + name);
        };
    }

    /**
     * Brings an angle into [-180, 180): 190 becomes -170 and -190 becomes 170, since Java's %
     * keeps the sign and needs both corrections.
     */
    private static double wrap(double degrees) {
        double d = degrees % 360;
        if (d >= 180) d -= 360;
        if (d < -180) d += 360;
        return d;
    }

    private interface Fn {
        double apply(MolangContext<?> context, double[] values);
    }

    /**
     * The argument count is checked at parse time; at run time every argument is evaluated, left
     * to right, into a fresh array before fn applies.
     */
    private MolangExpression fn(MolangExpression[] args, int arity, Fn fn) {
        if (args.length != arity) {
            throw error("Expected " + arity + " arguments");
        }
        return context -> {
            double[] values = new double[args.length];
            for (int i = 0; i < args.length; i++) values[i] = args[i].evaluate(context);
            return fn.apply(context, values);
        };
    }

    /**
     * Reads a name without consuming it: it must start with a letter or '_' and may then hold
     * letters, digits, '_' and dots, so 'v.speed*2' yields 'v.speed'.
     */
    private String peekName() {
        int end = pos;
        while (end < source.length()) {
            char c = source.charAt(end);
            if (Character.isLetterOrDigit(c) || c == '_' || c == '.' && end > pos) end++;
            else break;
        }
        return end == pos || !Character.isLetter(source.charAt(pos)) && source.charAt(pos) != '_'
                ? null : source.substring(pos, end);
    }

    /**
     * Matches a keyword only when no letter or digit follows, so 'returned' is not read as
     * 'return'.
     */
    private boolean word(String word) {
        if (source.startsWith(word, pos) && (pos + word.length() == source.length()
                || !Character.isLetterOrDigit(source.charAt(pos + word.length())))) {
            pos += word.length();
            return true;
        }
        return false;
    }

    /**
     * Matches a token exactly at the cursor without skipping whitespace; callers skip it first
     * where needed.
     */
    private boolean eat(String token) {
        if (source.startsWith(token, pos)) {
            pos += token.length();
            return true;
        }
        return false;
    }

    /**
     * Unlike eat, skips whitespace before the token and throws when the token is missing.
     */
    private void expect(String token) {
        skipSpace();
        if (!eat(token)) {
            throw error("Expected '" + token + "'");
        }
    }

    private void skipSpace() {
        while (pos < source.length() && Character.isWhitespace(source.charAt(pos))) pos++;
    }

    /**
     * The message gives the cursor position and the lowercased source so the faulty expression can
     * be found.
     */
    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at " + pos + " in Molang: " + source);
    }
}

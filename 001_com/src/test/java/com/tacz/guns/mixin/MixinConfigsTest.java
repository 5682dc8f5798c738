/*
 * Reads fabric.mod.json and each mixin config it names, then compares the listed mixins with class
 * files that ASM parses without method bodies. check loads each listed mixin, takes its targets
 * from the @Mixin annotation, and tests its shadows, injector method names, accessors and invokers
 * against the target's members. A walk over the classes folder then flags @Mixin classes that no
 * config lists. Every mismatch is collected in problems, and the test passes only when that list
 * is empty.
 */
package com.tacz.guns.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * The mixin configs that fabric.mod.json names list every built mixin, and each mixin's target
 * class and the members it injects into, shadows, accesses or invokes exist (those it injects into
 * or shadows declared in the target class itself).
 */
class MixinConfigsTest {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String SHADOW = "Lorg/spongepowered/asm/mixin/Shadow;";
    /**
     * Simple names of the annotations whose method attribute names target methods, matched by
     * simple name whatever package declares them.
     */
    private static final Set<String> INJECTORS = Set.of("Inject", "Redirect", "ModifyArg", "ModifyArgs", "ModifyVariable",
            "ModifyConstant", "WrapOperation", "WrapWithCondition", "ModifyExpressionValue", "ModifyReturnValue");
    /**
     * Mismatches gather here so that one run reports all of them, not just the first.
     */
    private final List<String> problems = new ArrayList<>();

    @Test
    void everyBuiltMixinIsListedAndWhatItNamesExists() throws IOException {
        Set<String> listed = new HashSet<>();
        JsonObject mod = json("fabric.mod.json");
        for (JsonElement entry : mod.getAsJsonArray("mixins")) {
            // An entry in the mixins array is either a config file name or an object whose config
            // field holds that name.
            JsonObject config = json(entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString());
            // The common, client and server lists are checked the same way.
            for (String side : List.of("mixins", "client", "server")) {
                if (config.has(side)) {
                    for (JsonElement name : config.getAsJsonArray(side)) {
                        // The config's package plus the listed name, turned into internal form:
                        // package a.b and name C give a/b/C.
                        String mixin = config.get("package").getAsString() + "." + name.getAsString();
                        listed.add(mixin.replace('.', '/'));
                        check(mixin.replace('.', '/'));
                    }
                }
            }
        }
        // The folder named classes beside the location this test class was loaded from.
        Path classes = Path.of(MixinConfigsTest.class.getProtectionDomain().getCodeSource().getLocation().getPath())
                .resolveSibling("classes");
        try (Stream<Path> files = Files.walk(classes)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                ClassNode node = read(Files.readAllBytes(file));
                // Only classes that carry @Mixin count; one that is missing from listed gets
                // reported.
                if (annotation(node.invisibleAnnotations, MIXIN) != null && !listed.contains(node.name)) {
                    problems.add(node.name + ": built but in no mixin config");
                }
            }
        }
        assertEquals(List.of(), problems);
    }

    private void check(String mixin) throws IOException {
        ClassNode node = load(mixin);
        // A listed name with no class file, or with no @Mixin annotation, is reported once and
        // checked no further.
        AnnotationNode annotation = node == null ? null : annotation(node.invisibleAnnotations, MIXIN);
        if (annotation == null) {
            problems.add(mixin + ": listed but not a built mixin");
            return;
        }
        List<String> targets = new ArrayList<>();
        // value holds class literals as ASM Types, and targets holds dotted names as strings; both
        // end up in internal form.
        for (Object value : values(annotation, "value")) {
            targets.add(((Type) value).getInternalName());
        }
        for (Object value : values(annotation, "targets")) {
            targets.add(((String) value).replace('.', '/'));
        }
        for (String target : targets) {
            // This set includes inherited members, and only accessors and invokers look them up.
            Set<String> members = members(target);
            if (members == null) {
                problems.add(mixin + ": target " + target + " is missing");
                continue;
            }
            // Injectors and shadows find only the members that the target class itself declares.
            ClassNode declared = load(target);
            // Names only, ignoring descriptors, so an overload with any signature matches.
            Set<String> own = new HashSet<>();
            declared.fields.forEach((FieldNode f) -> own.add(f.name));
            declared.methods.forEach((MethodNode m) -> own.add(m.name));
            for (FieldNode field : node.fields) {
                // A field's annotations may sit in either list, so both are searched.
                if (annotation(all(field.visibleAnnotations, field.invisibleAnnotations), SHADOW) != null && !own.contains(field.name)) {
                    problems.add(mixin + ": Shadow names " + target + "." + field.name + ", which is missing");
                }
            }
            for (MethodNode method : node.methods) {
                for (AnnotationNode used : all(method.visibleAnnotations, method.invisibleAnnotations)) {
                    // The annotation's simple name, with everything up to the last dot removed.
                    String kind = Type.getType(used.desc).getClassName().replaceAll(".*\\.", "");
                    List<String> names = new ArrayList<>();
                    Set<String> found = own;
                    if (INJECTORS.contains(kind)) {
                        // Cuts each reference down to a bare name: the owner prefix is dropped,
                        // then everything from the parenthesis, so "Lx/Y;tick()V" becomes "tick".
                        values(used, "method").forEach(v -> names.add(((String) v).replaceAll("^L[^;]+;", "").replaceAll("\\(.*", "")));
                    } else if (used.desc.equals(SHADOW)) {
                        // A shadow$ prefix on a shadowed method is dropped before the lookup.
                        names.add(method.name.replaceFirst("^shadow\\$", ""));
                    } else if (kind.equals("Accessor") || kind.equals("Invoker")) {
                        List<Object> given = values(used, "value");
                        // The name comes from the annotation's value if it has one, else derived
                        // from the method name; inherited members count here too.
                        names.add(given.isEmpty() ? derived(method.name) : (String) given.get(0));
                        found = members;
                    }
                    for (String name : names) {
                        if (!found.contains(name)) {
                            problems.add(mixin + ": " + kind + " names " + target + "." + name + ", which is missing");
                        }
                    }
                }
            }
        }
    }

    /** Fields and methods of the class and its superclasses and interfaces, or null when the class is missing. */
    private static Set<String> members(String type) throws IOException {
        ClassNode node = load(type);
        if (node == null) {
            return null;
        }
        Set<String> members = new HashSet<>();
        node.fields.forEach((FieldNode f) -> members.add(f.name));
        node.methods.forEach((MethodNode m) -> members.add(m.name));
        List<String> supers = new ArrayList<>(node.interfaces);
        if (node.superName != null) {
            supers.add(node.superName);
        }
        // Each parent is searched the same way, up to a class with no superName. A parent whose
        // class file can't be loaded adds nothing.
        for (String parent : supers) {
            Set<String> inherited = members(parent);
            if (inherited != null) {
                members.addAll(inherited);
            }
        }
        return members;
    }

    private static String derived(String accessor) {
        // Drops a lowercase prefix ending in $, then a get, set, is, call or invoke prefix, then
        // lowercases the first letter: "getMaxHealth" becomes "maxHealth" and "callTick" becomes
        // "tick". A name that would come out empty is kept as it is.
        String name = accessor.replaceFirst("^[a-z0-9_]+\\$", "").replaceFirst("^(get|set|is|call|invoke)", "");
        return name.isEmpty() ? accessor : Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    private static ClassNode load(String type) throws IOException {
        // The class file is looked up as a resource on the test class path; null when there is
        // none.
        try (InputStream in = MixinConfigsTest.class.getClassLoader().getResourceAsStream(type + ".class")) {
            return in == null ? null : read(in.readAllBytes());
        }
    }

    private static ClassNode read(byte[] bytes) {
        ClassNode node = new ClassNode();
        // Only declarations and annotations are needed, so SKIP_CODE leaves method bodies
        // unparsed.
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
        return node;
    }

    private static AnnotationNode annotation(List<AnnotationNode> annotations, String desc) {
        // ASM leaves an annotation list null when it is empty.
        return annotations == null ? null : annotations.stream().filter(a -> a.desc.equals(desc)).findFirst().orElse(null);
    }

    private static List<AnnotationNode> all(List<AnnotationNode> a, List<AnnotationNode> b) {
        List<AnnotationNode> all = new ArrayList<>();
        if (a != null) {
            all.addAll(a);
        }
        if (b != null) {
            all.addAll(b);
        }
        return all;
    }

    private static List<Object> values(AnnotationNode annotation, String key) {
        if (annotation.values != null) {
            // ASM keeps an annotation's values as a flat list that alternates name and value. An
            // array value arrives as a List and is copied, and a single value is wrapped.
            for (int i = 0; i < annotation.values.size(); i += 2) {
                if (annotation.values.get(i).equals(key)) {
                    Object value = annotation.values.get(i + 1);
                    return value instanceof List<?> list ? new ArrayList<>(list) : List.of(value);
                }
            }
        }
        // A key that isn't set, including one left at its default, gives an empty list.
        return List.of();
    }

    private static JsonObject json(String resource) throws IOException {
        try (InputStream in = MixinConfigsTest.class.getClassLoader().getResourceAsStream(resource)) {
            // The resource is read from the class path root as UTF-8 and must be a JSON object.
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}

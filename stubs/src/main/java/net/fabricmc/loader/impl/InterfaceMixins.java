// Stand-in for the one part of Fabric Loader's Mixin transformer that the stand-in game applies:
// a mixin, named in a mod's mixin configs, that only adds interfaces to its target (methods over the
// target's @Shadow fields; no injectors and no fields of its own) is applied to a subclass of the
// target, which the stand-in game makes in the target's place. Other mixins are not applied.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.classfile.AnnotationValue;
import java.lang.classfile.Attributes;
import java.lang.classfile.ClassFile;
import java.lang.classfile.ClassModel;
import java.lang.classfile.MethodModel;
import java.lang.classfile.TypeKind;
import java.lang.classfile.instruction.FieldInstruction;
import java.lang.classfile.instruction.InvokeInstruction;
import java.lang.classfile.instruction.LocalVariable;
import java.lang.constant.ClassDesc;
import java.lang.constant.ConstantDescs;
import java.lang.constant.MethodTypeDesc;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class InterfaceMixins {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final Map<Class<?>, Class<?>> APPLIED = new ConcurrentHashMap<>();

    private InterfaceMixins() {
    }

    /** A new target, with the interface mixins that name it applied, made by its constructor of these parameter types. */
    public static <T> T create(Class<T> target, Class<?>[] parameterTypes, Object... arguments) {
        try {
            return target.cast(APPLIED.computeIfAbsent(target, InterfaceMixins::apply).getConstructor(parameterTypes).newInstance(arguments));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + target.getName(), e);
        }
    }

    private static Class<?> apply(Class<?> target) {
        ClassDesc targetType = ClassDesc.of(target.getName());
        List<ClassModel> mixins = new ArrayList<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            for (URL mod : Collections.list(loader.getResources("fabric.mod.json"))) {
                JsonElement configs = json(mod).get("mixins");
                for (JsonElement entry : configs == null ? List.<JsonElement>of() : configs.getAsJsonArray().asList()) {
                    JsonObject config = json(loader.getResource(entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString()));
                    for (String side : List.of("mixins", "client")) {
                        for (JsonElement name : config.has(side) ? config.getAsJsonArray(side).asList() : List.<JsonElement>of()) {
                            String file = (config.get("package").getAsString() + "." + name.getAsString()).replace('.', '/') + ".class";
                            try (InputStream in = loader.getResourceAsStream(file)) {
                                ClassModel mixin = in == null ? null : ClassFile.of().parse(in.readAllBytes());
                                if (mixin != null && targets(mixin).contains(targetType) && addsOnlyInterfaces(mixin)) {
                                    mixins.add(mixin);
                                }
                            }
                        }
                    }
                }
            }
            if (mixins.isEmpty()) {
                return target;
            }
            ClassDesc self = ClassDesc.of(target.getName() + "$Mixins");
            byte[] bytes = ClassFile.of().build(self, type -> {
                type.withFlags(ClassFile.ACC_PUBLIC | ClassFile.ACC_SUPER).withSuperclass(targetType)
                        .withInterfaces(mixins.stream().flatMap(mixin -> mixin.interfaces().stream()).toList());
                for (Constructor<?> constructor : target.getConstructors()) {
                    MethodTypeDesc descriptor = MethodType.methodType(void.class, constructor.getParameterTypes()).describeConstable().orElseThrow();
                    type.withMethodBody(ConstantDescs.INIT_NAME, descriptor, ClassFile.ACC_PUBLIC, code -> {
                        code.aload(0);
                        for (int i = 0; i < descriptor.parameterCount(); i++) {
                            code.loadLocal(TypeKind.from(descriptor.parameterType(i)), code.parameterSlot(i));
                        }
                        code.invokespecial(targetType, ConstantDescs.INIT_NAME, descriptor).return_();
                    });
                }
                // The mixins' methods, with what they name of the mixin class named of the subclass
                // (its @Shadow fields are the target's).
                for (ClassModel mixin : mixins) {
                    ClassDesc mixinType = mixin.thisClass().asSymbol();
                    for (MethodModel method : mixin.methods()) {
                        if (!method.methodName().stringValue().startsWith("<")) {
                            type.withMethod(method.methodName(), method.methodType(), method.flags().flagsMask(), body -> method.code()
                                    .ifPresent(code -> body.transformCode(code, (out, element) -> {
                                        switch (element) {
                                            case FieldInstruction field when field.owner().asSymbol().equals(mixinType) ->
                                                    out.fieldAccess(field.opcode(), self, field.name().stringValue(), field.typeSymbol());
                                            case InvokeInstruction invoke when invoke.owner().asSymbol().equals(mixinType) ->
                                                    out.invoke(invoke.opcode(), self, invoke.name().stringValue(), invoke.typeSymbol(), invoke.isInterface());
                                            case LocalVariable variable -> {
                                            }
                                            default -> out.with(element);
                                        }
                                    })));
                        }
                    }
                }
            });
            return MethodHandles.privateLookupIn(target, MethodHandles.lookup()).defineClass(bytes);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the mixins of " + target.getName(), e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot apply the mixins of " + target.getName(), e);
        }
    }

    /** The classes the mixin's @Mixin names. */
    private static List<ClassDesc> targets(ClassModel mixin) {
        return mixin.findAttribute(Attributes.runtimeInvisibleAnnotations()).stream()
                .flatMap(annotations -> annotations.annotations().stream())
                .filter(annotation -> annotation.className().stringValue().equals(MIXIN))
                .flatMap(annotation -> annotation.elements().stream())
                .filter(element -> element.name().stringValue().equals("value") && element.value() instanceof AnnotationValue.OfArray)
                .flatMap(element -> ((AnnotationValue.OfArray) element.value()).values().stream())
                .map(value -> ((AnnotationValue.OfClass) value).classSymbol())
                .toList();
    }

    /** A class that implements interfaces and whose methods carry no annotation (no injector, accessor or overwrite). */
    private static boolean addsOnlyInterfaces(ClassModel mixin) {
        return !mixin.interfaces().isEmpty() && (mixin.flags().flagsMask() & ClassFile.ACC_INTERFACE) == 0
                && mixin.methods().stream().noneMatch(method -> method.findAttribute(Attributes.runtimeInvisibleAnnotations()).isPresent()
                        || method.findAttribute(Attributes.runtimeVisibleAnnotations()).isPresent());
    }

    private static JsonObject json(URL url) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}

// Stand-in for the part of Fabric Loader's Mixin transformer that the stand-in game applies: the
// mixins, named in a mod's mixin configs, that only add interfaces to their target (methods over the
// target's @Shadow fields), accessor and invoker interfaces (@Accessor reads or writes the named
// field, @Invoker calls the named method) and mixins whose injectors are all @Inject at HEAD of a
// void method (with their @Unique fields) are applied to a subclass of the target, a nestmate of it,
// which the stand-in game makes in the target's place. Other mixins are not applied.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.classfile.Annotation;
import java.lang.classfile.AnnotationValue;
import java.lang.classfile.AttributedElement;
import java.lang.classfile.Attributes;
import java.lang.classfile.ClassBuilder;
import java.lang.classfile.ClassFile;
import java.lang.classfile.ClassModel;
import java.lang.classfile.CodeBuilder;
import java.lang.classfile.Label;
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
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public final class InterfaceMixins {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String INJECT = "Lorg/spongepowered/asm/mixin/injection/Inject;";
    private static final String ACCESSOR = "Lorg/spongepowered/asm/mixin/gen/Accessor;";
    private static final String INVOKER = "Lorg/spongepowered/asm/mixin/gen/Invoker;";
    private static final String SHADOW = "Lorg/spongepowered/asm/mixin/Shadow;";
    private static final String UNIQUE = "Lorg/spongepowered/asm/mixin/Unique;";
    private static final ClassDesc CALLBACK_INFO = ClassDesc.of("org.spongepowered.asm.mixin.injection.callback.CallbackInfo");
    private static final Map<Class<?>, Class<?>> APPLIED = new ConcurrentHashMap<>();

    private InterfaceMixins() {
    }

    /** A new target, with the mixins that name it applied, made by its constructor of these parameter types. */
    public static <T> T create(Class<T> target, Class<?>[] parameterTypes, Object... arguments) {
        try {
            Constructor<?> constructor = APPLIED.computeIfAbsent(target, InterfaceMixins::apply).getDeclaredConstructor(parameterTypes);
            constructor.setAccessible(true);
            return target.cast(constructor.newInstance(arguments));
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
                    // The "environment" of an object entry is not read, so its config applies on
                    // either side, while Fabric Loader skips a config whose environment does not
                    // match the side.
                    JsonObject config = json(loader.getResource(entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString()));
                    // The "client" list is read on every side and a "server" list never is, while
                    // Mixin applies each of those lists only on its matching side.
                    for (String side : List.of("mixins", "client")) {
                        for (JsonElement name : config.has(side) ? config.getAsJsonArray(side).asList() : List.<JsonElement>of()) {
                            String file = (config.get("package").getAsString() + "." + name.getAsString()).replace('.', '/') + ".class";
                            try (InputStream in = loader.getResourceAsStream(file)) {
                                ClassModel mixin = in == null ? null : ClassFile.of().parse(in.readAllBytes());
                                if (mixin != null && targets(mixin).contains(targetType) && applicable(mixin)) {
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
                        .withInterfaces(mixins.stream().flatMap(mixin -> isInterface(mixin) ? Stream.of(mixin.thisClass())
                                : mixin.interfaces().stream()).toList());
                for (Constructor<?> constructor : target.getDeclaredConstructors()) {
                    MethodTypeDesc descriptor = describe(constructor);
                    type.withMethodBody(ConstantDescs.INIT_NAME, descriptor, ClassFile.ACC_PUBLIC, code -> loadThisAndArguments(code, descriptor,
                            descriptor.parameterCount()).invokespecial(targetType, ConstantDescs.INIT_NAME, descriptor).return_());
                }
                for (ClassModel mixin : mixins) {
                    if (isInterface(mixin)) {
                        mixin.methods().forEach(method -> accessor(type, target, method));
                        continue;
                    }
                    // The mixin's own fields and methods (its static initializer too), with what they
                    // name of the mixin class named of the subclass (its @Shadow members are the target's);
                    // each HEAD injector is called at the start of its target method, which then returns
                    // if the injector cancelled it.
                    ClassDesc mixinType = mixin.thisClass().asSymbol();
                    mixin.fields().stream().filter(field -> annotation(field, UNIQUE) != null)
                            .forEach(field -> type.withField(field.fieldName(), field.fieldType(), field.flags().flagsMask()));
                    for (MethodModel method : mixin.methods()) {
                        if (method.methodName().equalsString(ConstantDescs.INIT_NAME) || annotation(method, SHADOW) != null) {
                            continue;
                        }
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
                        Annotation inject = annotation(method, INJECT);
                        if (inject != null) {
                            injectAtHead(type, self, target, method, inject);
                        }
                    }
                }
            });
            return MethodHandles.privateLookupIn(target, MethodHandles.lookup())
                    .defineHiddenClass(bytes, true, MethodHandles.Lookup.ClassOption.NESTMATE).lookupClass();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the mixins of " + target.getName(), e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot apply the mixins of " + target.getName(), e);
        }
    }

    /** An @Accessor reads (or, given a value, writes) the named field; an @Invoker calls the named method. */
    private static void accessor(ClassBuilder type, Class<?> target, MethodModel method) {
        MethodTypeDesc descriptor = method.methodTypeSymbol();
        Annotation accessor = annotation(method, ACCESSOR);
        String name = value(accessor != null ? accessor : annotation(method, INVOKER), "value") instanceof AnnotationValue.OfString given
                ? given.stringValue() : derived(method.methodName().stringValue());
        Member member = member(target, accessor != null ? Field.class : Method.class, name, descriptor);
        ClassDesc owner = ClassDesc.of(member.getDeclaringClass().getName());
        type.withMethodBody(method.methodName(), method.methodType(), ClassFile.ACC_PUBLIC, code -> {
            loadThisAndArguments(code, descriptor, descriptor.parameterCount());
            if (member instanceof Field field) {
                ClassDesc fieldType = field.getType().describeConstable().orElseThrow();
                if (descriptor.parameterCount() == 1) {
                    code.putfield(owner, name, fieldType);
                } else {
                    code.getfield(owner, name, fieldType);
                }
            } else {
                code.invokevirtual(owner, name, descriptor);
            }
            code.return_(TypeKind.from(descriptor.returnType()));
        });
    }

    /** The field of that name, or the method of that name and descriptor, of the target or a superclass. */
    private static Member member(Class<?> target, Class<?> kind, String name, MethodTypeDesc descriptor) {
        for (Class<?> type = target; type != null; type = type.getSuperclass()) {
            for (Member member : kind == Field.class ? type.getDeclaredFields() : type.getDeclaredMethods()) {
                if (member.getName().equals(name) && (member instanceof Field || describe((Executable) member).equals(descriptor))) {
                    return member;
                }
            }
        }
        throw new IllegalStateException(target.getName() + " has no " + name);
    }

    /**
     * Overrides the injector's target method: the injector runs first, with the method's arguments
     * (or none) and a callback info, then the target's own method unless the injector cancelled it.
     */
    private static void injectAtHead(ClassBuilder type, ClassDesc self, Class<?> target, MethodModel injector, Annotation inject) {
        MethodTypeDesc handler = injector.methodTypeSymbol();
        for (AnnotationValue named : ((AnnotationValue.OfArray) value(inject, "method")).values()) {
            // The descriptor after the name is dropped. The method taken is the first of that name
            // whose parameters match the handler's leading ones, or simply the first of that name
            // when the handler takes only the callback info. Mixin instead matches the written
            // descriptor.
            String name = ((AnnotationValue.OfString) named).stringValue().replaceAll("\\(.*", "");
            Method method = Arrays.stream(target.getDeclaredMethods()).filter(m -> m.getName().equals(name)
                    && (handler.parameterCount() == 1 || describe(m).parameterList().equals(handler.parameterList().subList(0, handler.parameterCount() - 1))))
                    .findFirst().orElseThrow(() -> new IllegalStateException(target.getName() + " has no " + name));
            MethodTypeDesc descriptor = describe(method);
            boolean cancellable = value(inject, "cancellable") instanceof AnnotationValue.OfBoolean flag && flag.booleanValue();
            type.withMethodBody(name, descriptor, method.getModifiers() & (Modifier.PUBLIC | Modifier.PROTECTED), code -> {
                int callback = code.allocateLocal(TypeKind.REFERENCE);
                code.new_(CALLBACK_INFO).dup().ldc(name).loadConstant(cancellable ? 1 : 0)
                        .invokespecial(CALLBACK_INFO, ConstantDescs.INIT_NAME, MethodTypeDesc.of(ConstantDescs.CD_void, ConstantDescs.CD_String, ConstantDescs.CD_boolean))
                        .astore(callback);
                loadThisAndArguments(code, descriptor, handler.parameterCount() - 1).aload(callback).invokespecial(self, injector.methodName().stringValue(), handler);
                Label run = code.newLabel();
                code.aload(callback).invokevirtual(CALLBACK_INFO, "isCancelled", MethodTypeDesc.of(ConstantDescs.CD_boolean)).ifeq(run).return_();
                loadThisAndArguments(code.labelBinding(run), descriptor, descriptor.parameterCount())
                        .invokespecial(ClassDesc.of(target.getName()), name, descriptor).return_();
            });
        }
    }

    /** Loads this and the first count arguments of a method of that descriptor. */
    private static CodeBuilder loadThisAndArguments(CodeBuilder code, MethodTypeDesc descriptor, int count) {
        code.aload(0);
        for (int i = 0; i < count; i++) {
            code.loadLocal(TypeKind.from(descriptor.parameterType(i)), code.parameterSlot(i));
        }
        return code;
    }

    private static MethodTypeDesc describe(Executable method) {
        Class<?> returned = method instanceof Method m ? m.getReturnType() : void.class;
        return MethodType.methodType(returned, method.getParameterTypes()).describeConstable().orElseThrow();
    }

    /** An accessor's or invoker's member, named after its method (getX, setX, isX, callX, invokeX: x). */
    private static String derived(String method) {
        String name = method.replaceFirst("^(get|set|is|call|invoke)", "");
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    /** The classes the mixin's @Mixin names, by class or by name. */
    private static List<ClassDesc> targets(ClassModel mixin) {
        Annotation annotation = annotation(mixin, MIXIN);
        return annotation == null ? List.of() : annotation.elements().stream()
                .filter(element -> element.name().stringValue().matches("value|targets") && element.value() instanceof AnnotationValue.OfArray)
                .flatMap(element -> ((AnnotationValue.OfArray) element.value()).values().stream())
                .map(value -> value instanceof AnnotationValue.OfClass type ? type.classSymbol() : ClassDesc.of(((AnnotationValue.OfString) value).stringValue()))
                .toList();
    }

    /**
     * An interface whose methods are all accessors or invokers, or a class whose fields are @Shadow or
     * @Unique and whose methods carry no annotation but @Shadow, or @Inject at HEAD of a void method
     * (and that adds an interface or injects).
     */
    private static boolean applicable(ClassModel mixin) {
        if (isInterface(mixin)) {
            return mixin.methods().stream().allMatch(method -> annotation(method, ACCESSOR) != null || annotation(method, INVOKER) != null);
        }
        boolean injects = false;
        for (MethodModel method : mixin.methods()) {
            List<Annotation> annotations = annotations(method);
            Annotation inject = annotation(method, INJECT);
            if (inject != null && annotations.size() == 1 && method.methodTypeSymbol().returnType().equals(ConstantDescs.CD_void)
                    && value(inject, "at") instanceof AnnotationValue.OfArray at && at.values().size() == 1
                    && value(((AnnotationValue.OfAnnotation) at.values().getFirst()).annotation(), "value") instanceof AnnotationValue.OfString point
                    && point.stringValue().equals("HEAD")
                    && method.methodTypeSymbol().parameterList().getLast().equals(CALLBACK_INFO)) {
                injects = true;
            } else if (!annotations.isEmpty() && annotation(method, SHADOW) == null) {
                return false;
            }
        }
        return (injects || !mixin.interfaces().isEmpty())
                && mixin.fields().stream().allMatch(field -> annotation(field, SHADOW) != null || annotation(field, UNIQUE) != null);
    }

    private static boolean isInterface(ClassModel mixin) {
        return (mixin.flags().flagsMask() & ClassFile.ACC_INTERFACE) != 0;
    }

    private static List<Annotation> annotations(AttributedElement element) {
        return Stream.concat(element.findAttribute(Attributes.runtimeInvisibleAnnotations()).stream().flatMap(a -> a.annotations().stream()),
                element.findAttribute(Attributes.runtimeVisibleAnnotations()).stream().flatMap(a -> a.annotations().stream())).toList();
    }

    private static Annotation annotation(AttributedElement element, String type) {
        return annotations(element).stream().filter(annotation -> annotation.className().equalsString(type)).findFirst().orElse(null);
    }

    private static AnnotationValue value(Annotation annotation, String name) {
        return annotation == null ? null : annotation.elements().stream().filter(element -> element.name().equalsString(name))
                .map(element -> element.value()).findFirst().orElse(null);
    }

    private static JsonObject json(URL url) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}

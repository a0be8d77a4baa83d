// Stand-in for the Mixin runtime: reads the mixin configs that the mods name and applies them to the
// instances the host creates, as a runtime subclass of the target. @Accessor and @Invoker interface
// methods reach the named private field or method; @Inject handlers at HEAD run before the target
// method, which they may cancel. @Mixin has class retention, so its target is read from the class file.
package net.fabricmc.loader.impl;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.bytebuddy.ByteBuddy;
import net.bytebuddy.dynamic.DynamicType;
import net.bytebuddy.dynamic.loading.ClassLoadingStrategy;
import net.bytebuddy.implementation.MethodDelegation;
import net.bytebuddy.implementation.bind.annotation.AllArguments;
import net.bytebuddy.implementation.bind.annotation.Origin;
import net.bytebuddy.implementation.bind.annotation.RuntimeType;
import net.bytebuddy.implementation.bind.annotation.SuperCall;
import net.bytebuddy.implementation.bind.annotation.This;
import net.bytebuddy.matcher.ElementMatchers;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class Mixins {
    private static final Map<Class<?>, List<Class<?>>> MIXINS_BY_TARGET = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Class<?>> SUBCLASSES = new ConcurrentHashMap<>();

    /** Reads a mixin config: its package and the mixin class names listed under "mixins" and "client". */
    public static void load(String config) throws Exception {
        JsonObject json;
        try (InputStream in = Mixins.class.getClassLoader().getResourceAsStream(config)) {
            if (in == null) throw new IllegalStateException("Missing mixin config " + config);
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String pkg = json.get("package").getAsString();
        for (String key : List.of("mixins", "client")) {
            if (!json.has(key)) continue;
            for (JsonElement name : json.getAsJsonArray(key)) {
                Class<?> mixin = Class.forName(pkg + "." + name.getAsString());
                MIXINS_BY_TARGET.computeIfAbsent(readTarget(mixin), k -> new ArrayList<>()).add(mixin);
            }
        }
    }

    private static Class<?> readTarget(Class<?> mixin) throws Exception {
        String[] target = new String[1];
        try (InputStream in = mixin.getClassLoader().getResourceAsStream(mixin.getName().replace('.', '/') + ".class")) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (!descriptor.equals("Lorg/spongepowered/asm/mixin/Mixin;")) return null;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            return !name.equals("value") ? null : new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visit(String ignored, Object value) {
                                    target[0] = ((Type) value).getClassName();
                                }
                            };
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
        }
        if (target[0] == null) throw new IllegalStateException(mixin + " names no @Mixin target");
        return Class.forName(target[0]);
    }

    /** Creates the type with the mixins that target it applied, through the constructor taking the arguments. */
    public static <T> T create(Class<T> type, Object... args) {
        try {
            // Mixin rewrites the target class as it loads, so every instance is changed; here only
            // objects made through create are of the generated subclass.
            Class<?> subclass = SUBCLASSES.computeIfAbsent(type, Mixins::subclass);
            for (Constructor<?> constructor : subclass.getDeclaredConstructors()) {
                if (constructor.getParameterCount() == args.length) return type.cast(constructor.newInstance(args));
            }
            throw new IllegalArgumentException("No constructor of " + type + " takes " + args.length + " arguments");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to create " + type, e);
        }
    }

    private static Class<?> subclass(Class<?> type) {
        List<Class<?>> mixins = MIXINS_BY_TARGET.getOrDefault(type, List.of());
        if (mixins.isEmpty()) return type;
        try {
            Interceptor interceptor = new Interceptor();
            DynamicType.Builder<?> builder = new ByteBuddy().subclass(type);
            for (Class<?> mixin : mixins) {
                if (mixin.isInterface()) builder = builder.implement(mixin);
                // Mixin merges handler methods into the target, so they run on the target
                // instance; here they run on one separate instance of the mixin class per target
                // type.
                Object handlerOwner = mixin.isInterface() ? null : mixin.getDeclaredConstructor().newInstance();
                for (Method method : mixin.getDeclaredMethods()) {
                    Accessor accessor = method.getAnnotation(Accessor.class);
                    Invoker invoker = method.getAnnotation(Invoker.class);
                    Inject inject = method.getAnnotation(Inject.class);
                    if (accessor != null) {
                        Field field = type.getDeclaredField(accessor.value());
                        field.setAccessible(true);
                        interceptor.accessors.put(method.getName(), field);
                    } else if (invoker != null) {
                        // The first declared method with this name is taken whatever its
                        // parameters, where Mixin also matches the invoker's signature among
                        // overloads.
                        Method target = findMethod(type, invoker.value());
                        target.setAccessible(true);
                        interceptor.invokers.put(method.getName(), target);
                    } else if (inject != null) {
                        method.setAccessible(true);
                        for (At at : inject.at()) {
                            if (!at.value().equals("HEAD")) throw new IllegalStateException("Only HEAD injections are applied: " + method);
                        }
                        for (String target : inject.method()) {
                            // Handlers are keyed by bare method name, so a target given with a
                            // descriptor, which Mixin accepts, matches no method here.
                            interceptor.heads.computeIfAbsent(target, k -> new ArrayList<>()).add(new Handler(handlerOwner, method));
                        }
                    }
                }
            }
            List<String> names = new ArrayList<>(interceptor.accessors.keySet());
            names.addAll(interceptor.invokers.keySet());
            names.addAll(interceptor.heads.keySet());
            return builder.method(ElementMatchers.namedOneOf(names.toArray(String[]::new)))
                    .intercept(MethodDelegation.to(interceptor))
                    .make().load(type.getClassLoader(), ClassLoadingStrategy.Default.WRAPPER).getLoaded();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to apply the mixins of " + type, e);
        }
    }

    private static Method findMethod(Class<?> type, String name) throws NoSuchMethodException {
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name)) return method;
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }

    private record Handler(Object owner, Method method) {
    }

    public static final class Interceptor {
        private final Map<String, Field> accessors = new HashMap<>();
        private final Map<String, Method> invokers = new HashMap<>();
        private final Map<String, List<Handler>> heads = new HashMap<>();

        @RuntimeType
        public Object intercept(@This Object self, @Origin Method method, @AllArguments Object[] args,
                                @SuperCall(nullIfImpossible = true) Callable<?> original) throws Exception {
            String name = method.getName();
            // A setter @Accessor, which Mixin supports, reads the field here instead of writing
            // it.
            if (accessors.containsKey(name)) return accessors.get(name).get(self);
            if (invokers.containsKey(name)) return invokers.get(name).invoke(self, args);
            CallbackInfo info = new CallbackInfo(name, true);
            for (Handler handler : heads.getOrDefault(name, List.of())) {
                Object[] handlerArgs = java.util.Arrays.copyOf(args, args.length + 1);
                handlerArgs[args.length] = info;
                handler.method().invoke(handler.owner(), handlerArgs);
                // Mixin gives non-void targets a CallbackInfoReturnable whose set value a cancel
                // returns; here a cancelled call always returns null.
                if (info.isCancelled()) return null;
            }
            return original.call();
        }
    }
}

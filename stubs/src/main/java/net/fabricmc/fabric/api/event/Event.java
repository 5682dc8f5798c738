// Stand-in for Fabric API: an event that holds listeners and hands out an invoker calling them all.
// Listeners run by phase (DEFAULT_PHASE and any phase named at registration, ordered by addPhaseOrdering,
// otherwise in first-use order), and within a phase in registration order. The invoker is a fixed object
// that always calls the current listeners, so listeners added after invoker() was taken are still called.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import net.minecraft.resources.Identifier;

public final class Event<T> {
    public static final Identifier DEFAULT_PHASE = Identifier.fromNamespaceAndPath("fabric", "default");
    private final Class<T> type;
    private final Function<T[], T> factory;
    private final Map<Identifier, List<T>> phases = new LinkedHashMap<>();
    private final Map<Identifier, Set<Identifier>> after = new LinkedHashMap<>();
    private volatile T current;
    private final T invoker;

    @SuppressWarnings("unchecked")
    Event(Class<T> type, Function<T[], T> factory) {
        this.type = type;
        this.factory = factory;
        phases.put(DEFAULT_PHASE, new ArrayList<>());
        rebuild();
        if (type.isInterface()) {
            Set<Class<?>> interfaces = new LinkedHashSet<>(List.of(type));
            // Also the public interfaces of the empty invoker, so a cast to one of them still works.
            for (Class<?> extra : current.getClass().getInterfaces()) if (Modifier.isPublic(extra.getModifiers())) interfaces.add(extra);
            InvocationHandler handler = (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return switch (method.getName()) {
                        case "equals" -> proxy == args[0];
                        case "hashCode" -> System.identityHashCode(proxy);
                        default -> "Invoker of " + type.getName();
                    };
                }
                try {
                    method.setAccessible(true);
                    return method.invoke(current, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            };
            invoker = (T) Proxy.newProxyInstance(type.getClassLoader(), interfaces.toArray(Class<?>[]::new), handler);
        } else {
            invoker = null;
        }
    }

    /** Calls every listener registered so far or later. */
    public T invoker() {
        return invoker != null ? invoker : current;
    }

    public void register(T listener) {
        register(DEFAULT_PHASE, listener);
    }

    public synchronized void register(Identifier phase, T listener) {
        if (listener == null) throw new NullPointerException("listener");
        phases.computeIfAbsent(phase, p -> new ArrayList<>()).add(listener);
        rebuild();
    }

    /** Listeners of phase first run before those of phase second. */
    public synchronized void addPhaseOrdering(Identifier first, Identifier second) {
        if (first.equals(second)) throw new IllegalArgumentException("A phase cannot be ordered against itself: " + first);
        phases.computeIfAbsent(first, p -> new ArrayList<>());
        phases.computeIfAbsent(second, p -> new ArrayList<>());
        after.computeIfAbsent(second, p -> new LinkedHashSet<>()).add(first);
        rebuild();
    }

    @SuppressWarnings("unchecked")
    private void rebuild() {
        // Picks, in first-use order, each phase whose earlier phases are all placed; phases on a cycle go last.
        List<Identifier> order = new ArrayList<>();
        while (order.size() < phases.size()) {
            Identifier next = null;
            for (Identifier phase : phases.keySet())
                if (!order.contains(phase) && order.containsAll(after.getOrDefault(phase, Set.of()))) { next = phase; break; }
            if (next == null) {
                for (Identifier phase : phases.keySet()) if (!order.contains(phase)) order.add(phase);
                break;
            }
            order.add(next);
        }
        List<T> listeners = new ArrayList<>();
        for (Identifier phase : order) listeners.addAll(phases.get(phase));
        current = factory.apply(listeners.toArray((T[]) Array.newInstance(type, 0)));
    }
}

/*
 * Holds the state that Molang expressions read and write: variables, which persist across
 * evaluations, temporaries, which a parsed program clears before it runs, a bound entity, a time
 * in seconds and a random source. A query name resolves to an annotated no-argument method on the
 * context's runtime class. Those methods are found once per class by reflection and then cached.
 */
package com.tacz.guns.client.particle.bedrock.molang.runtime;

import com.tacz.guns.client.particle.bedrock.molang.runtime.binding.QueryBinding;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State a Molang expression reads and writes: variables, temporaries, the bound entity, the time
 * and the queries, which subclasses declare with {@link QueryBinding} methods.
 */
public class MolangContext<T> {
    /**
     * Query methods cached per context class, filled on a class's first query and shared by all
     * its instances.
     */
    private static final Map<Class<?>, Map<String, Method>> QUERIES = new ConcurrentHashMap<>();
    /**
     * Keys are stored lowercased, so variable lookups ignore case; an unset variable reads 0.
     */
    private final Map<String, Double> variables = new HashMap<>();
    /**
     * Temporary keys are used exactly as given, with no lowercasing.
     */
    private final Map<String, Double> temporaries = new HashMap<>();
    private final Random random = new Random();
    private T entity;
    private double timeS;

    public T getEntity() {
        return entity;
    }

    public void setEntity(T entity) {
        this.entity = entity;
    }

    public double getTimeS() {
        return timeS;
    }

    public void setTimeS(double timeS) {
        this.timeS = timeS;
    }

    public Random random() {
        return random;
    }

    public double getVariable(String name) {
        return variables.getOrDefault(name.toLowerCase(Locale.ROOT), 0.0);
    }

    public boolean hasVariable(String name) {
        return variables.containsKey(name.toLowerCase(Locale.ROOT));
    }

    public void setVariable(String name, double value) {
        variables.put(name.toLowerCase(Locale.ROOT), value);
    }

    double getTemporary(String name) {
        return temporaries.getOrDefault(name, 0.0);
    }

    void setTemporary(String name, double value) {
        temporaries.put(name, value);
    }

    void clearTemporaries() {
        temporaries.clear();
    }

    /** The value of a query; an unknown query reads 0. */
    public double query(String name) {
        // The cache is keyed by the runtime class, so a subclass's annotated methods are found;
        // the name is lowercased to match the stored keys.
        Method method = QUERIES.computeIfAbsent(getClass(), MolangContext::bindings).get(name.toLowerCase(Locale.ROOT));
        if (method == null) {
            return 0;
        }
        try {
            return ((Number) method.invoke(this)).doubleValue();
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("Molang query " + name + " failed", e);
        }
    }

    private static Map<String, Method> bindings(Class<?> type) {
        Map<String, Method> result = new HashMap<>();
        // Walks from the runtime class up through its superclasses; putIfAbsent keeps the first
        // match, so a subclass binding wins over a superclass binding with the same query name.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                QueryBinding binding = method.getAnnotation(QueryBinding.class);
                // Only parameterless methods qualify, because query() invokes them with no
                // arguments; setAccessible lets private ones be called.
                if (binding != null && method.getParameterCount() == 0) {
                    method.setAccessible(true);
                    result.putIfAbsent(binding.value().toLowerCase(Locale.ROOT), method);
                }
            }
        }
        return result;
    }
}

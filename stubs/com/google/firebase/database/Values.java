// Stand-in for the Firebase Realtime Database SDK (in-process, for running the app under Robolectric):
// turns written Java values into tree nodes and tree nodes back into Java values, mapping POJOs the way
// Firebase does (public non-static fields by their names, public getX()/isX()/setX() by "x").
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Values {
    private Values() {
    }

    // ---------- writing ----------

    /** A node for the tree: String, Long, Double, Boolean, a non-empty TreeMap, or null (nothing). */
    static Object toNode(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Character || v instanceof Enum) return v.toString();
        if (v instanceof Number) {
            if (v instanceof Double || v instanceof Float || v instanceof java.math.BigDecimal) {
                double d = ((Number) v).doubleValue();
                if (d == Math.rint(d) && Math.abs(d) <= Long.MAX_VALUE) return (long) d;
                return d;
            }
            return ((Number) v).longValue();
        }
        if (v instanceof Map) {
            TreeMap<String, Object> m = new TreeMap<>(Repo.KEYS);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!(e.getKey() instanceof String)) throw new DatabaseException("Only Maps with String keys are supported");
                Object c = toNode(e.getValue());
                if (c != null) m.put((String) e.getKey(), c);
            }
            return m.isEmpty() ? null : m;
        }
        if (v instanceof Collection) {
            Map<String, Object> m = new LinkedHashMap<>();
            int i = 0;
            for (Object o : (Collection<?>) v) m.put(String.valueOf(i++), o);
            return toNode(m);
        }
        if (v.getClass().isArray()) throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        return toNode(beanToMap(v));
    }

    private static Map<String, Object> beanToMap(Object bean) {
        Map<String, Object> m = new LinkedHashMap<>();
        try {
            for (Field f : bean.getClass().getFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod)) m.put(f.getName(), f.get(bean));
            }
            for (Method g : bean.getClass().getMethods()) {
                String name = g.getName();
                if (Modifier.isStatic(g.getModifiers()) || g.getParameterTypes().length != 0
                        || g.getDeclaringClass() == Object.class) continue;
                String prop = null;
                if (name.startsWith("get") && name.length() > 3 && g.getReturnType() != void.class) prop = name.substring(3);
                else if (name.startsWith("is") && name.length() > 2
                        && (g.getReturnType() == boolean.class || g.getReturnType() == Boolean.class)) prop = name.substring(2);
                if (prop != null) m.put(propertyName(prop), g.invoke(bean));
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not serialize object of type " + bean.getClass().getName(), e);
        }
        if (m.isEmpty()) throw new DatabaseException("No properties to serialize found on class " + bean.getClass().getName());
        return m;
    }

    /** "MsgId" -> "msgId", "URL" -> "url": the leading capitals are lowered, as Firebase names getter properties. */
    private static String propertyName(String s) {
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) c[i] = Character.toLowerCase(c[i]);
        return new String(c);
    }

    // ---------- reading ----------

    /** A fresh plain copy: maps become HashMaps. */
    static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        // The result is always a HashMap, even for a node whose keys are 0, 1, 2 and so on,
        // whereas Firebase's getValue() gives a List for such array-like nodes.
        Map<String, Object> m = new HashMap<>();
        for (Map.Entry<String, Object> e : Repo.cast(node).entrySet()) m.put(e.getKey(), plain(e.getValue()));
        return m;
    }

    static Object convert(Object node, Type type) {
        Class<?> raw = rawClass(type);
        if (node == null) return raw.isPrimitive() ? primitiveDefault(raw) : null;
        if (raw == Object.class) return plain(node);
        if (raw == String.class) {
            // A number or boolean node is returned as its text here, whereas Firebase throws a
            // DatabaseException when any node that is not a string is read into a String.
            if (node instanceof Map) throw fail(node, raw);
            return node.toString();
        }
        if (raw == Boolean.class || raw == boolean.class) {
            if (node instanceof Boolean) return node;
            // The strings "true" and "false" are accepted here, but Firebase converts only a
            // stored boolean.
            if ("true".equals(node) || "false".equals(node)) return Boolean.valueOf((String) node);
            throw fail(node, raw);
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) return number(node, raw);
        if (raw.isEnum()) {
            try {
                return enumValue(raw, node.toString());
            } catch (IllegalArgumentException e) {
                throw fail(node, raw);
            }
        }
        if (Map.class.isAssignableFrom(raw)) {
            if (!(node instanceof Map)) throw fail(node, raw);
            Type valueType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[1] : Object.class;
            Map<String, Object> m = raw.isAssignableFrom(HashMap.class) ? new HashMap<String, Object>() : Repo.cast(newInstance(raw));
            for (Map.Entry<String, Object> e : Repo.cast(node).entrySet()) m.put(e.getKey(), convert(e.getValue(), valueType));
            return m;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            if (!(node instanceof Map)) throw fail(node, raw);
            Type itemType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            List<Object> list = new ArrayList<>();
            for (Object c : Repo.cast(node).values()) list.add(convert(c, itemType));
            return list;
        }
        if (!(node instanceof Map)) throw fail(node, raw);
        return mapToBean(Repo.cast(node), raw);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> raw, String name) {
        return Enum.valueOf((Class) raw, name);
    }

    private static Object number(Object node, Class<?> raw) {
        double d;
        long l;
        if (node instanceof Number) {
            d = ((Number) node).doubleValue();
            l = ((Number) node).longValue();
        } else if (node instanceof String) {
            try {
                d = Double.parseDouble(((String) node).trim());
                l = (long) d;
            } catch (NumberFormatException e) {
                throw fail(node, raw);
            }
        } else {
            throw fail(node, raw);
        }
        if (raw == Double.class || raw == double.class || raw == Number.class) return d;
        if (raw == Float.class || raw == float.class) return (float) d;
        if (raw == Long.class || raw == long.class) return l;
        // A long outside the int range wraps silently here, whereas Firebase throws for a value
        // outside the 32-bit integer range.
        if (raw == Integer.class || raw == int.class) return (int) l;
        if (raw == Short.class || raw == short.class) return (short) l;
        if (raw == Byte.class || raw == byte.class) return (byte) l;
        throw fail(node, raw);
    }

    private static Object primitiveDefault(Class<?> raw) {
        if (raw == boolean.class) return false;
        if (raw == char.class) return '\0';
        return number(0L, raw);
    }

    private static Object mapToBean(Map<String, Object> node, Class<?> cls) {
        Object bean = newInstance(cls);
        try {
            for (Map.Entry<String, Object> e : node.entrySet()) {
                Method setter = null;
                for (Method m : cls.getMethods()) {
                    if (m.getName().startsWith("set") && m.getName().length() > 3 && m.getParameterTypes().length == 1
                            && !Modifier.isStatic(m.getModifiers()) && propertyName(m.getName().substring(3)).equals(e.getKey())) {
                        setter = m;
                        break;
                    }
                }
                if (setter != null) {
                    setter.invoke(bean, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                Field f;
                try {
                    f = cls.getField(e.getKey());
                } catch (NoSuchFieldException ignored) {
                    continue; // Firebase only logs a warning for a key the class has no place for
                }
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || Modifier.isFinal(mod)) continue;
                f.set(bean, convert(e.getValue(), f.getGenericType()));
            }
        } catch (ReflectiveOperationException ex) {
            throw new DatabaseException("Could not deserialize object to " + cls.getName(), ex);
        }
        return bean;
    }

    private static Object newInstance(Class<?> cls) {
        try {
            Constructor<?> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + cls.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not create an instance of " + cls.getName(), e);
        }
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        return Object.class; // wildcards and type variables
    }

    private static DatabaseException fail(Object node, Class<?> to) {
        Class<?> from = node instanceof Map ? HashMap.class : node.getClass();
        return new DatabaseException("Failed to convert value of type " + from.getName() + " to " + to.getSimpleName());
    }
}

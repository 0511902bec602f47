package com.javax.genericclasses;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the classes that a subclass binds to a generic superclass's type parameters.
 */
public class GenericClasses {

    /**
     * @param genericClass a generic superclass of instance's class
     * @return the raw classes bound to genericClass's type parameters, in their declared order, as
     * instance's class binds them (type variables followed down the class chain; an unbound one
     * gives its first bound)
     */
    public static Class<?>[] resolveRawArguments(Class<?> genericClass, Object instance) {
        Map<TypeVariable<?>, Type> bindings = new HashMap<>();
        for (Class<?> c = instance.getClass(); c != genericClass; c = c.getSuperclass()) {
            if (c == null)
                throw new IllegalArgumentException(instance.getClass() + " does not extend " + genericClass);
            Type superclass = c.getGenericSuperclass();
            if (superclass instanceof ParameterizedType) {
                ParameterizedType parameterized = (ParameterizedType) superclass;
                TypeVariable<?>[] parameters = ((Class<?>) parameterized.getRawType()).getTypeParameters();
                Type[] arguments = parameterized.getActualTypeArguments();
                for (int i = 0; i < parameters.length; i++)
                    bindings.put(parameters[i], arguments[i]);
            }
        }

        TypeVariable<?>[] parameters = genericClass.getTypeParameters();
        Class<?>[] ret = new Class<?>[parameters.length];
        for (int i = 0; i < parameters.length; i++)
            ret[i] = getRawClass(parameters[i], bindings);
        return ret;
    }

    private static Class<?> getRawClass(Type type, Map<TypeVariable<?>, Type> bindings) {
        while (type instanceof TypeVariable) {
            Type bound = bindings.get(type);
            type = bound != null ? bound : ((TypeVariable<?>) type).getBounds()[0];
        }
        if (type instanceof ParameterizedType)
            return (Class<?>) ((ParameterizedType) type).getRawType();
        if (type instanceof GenericArrayType)
            return Array.newInstance(getRawClass(((GenericArrayType) type).getGenericComponentType(), bindings), 0).getClass();
        if (type instanceof WildcardType)
            return getRawClass(((WildcardType) type).getUpperBounds()[0], bindings);
        return (Class<?>) type;
    }
}

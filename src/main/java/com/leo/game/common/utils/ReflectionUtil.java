package com.leo.game.common.utils;

import java.lang.reflect.Field;

public class ReflectionUtil {

    /**
     * Sets the named field, public or declared, on obj. A null obj, a missing field or a value of
     * the wrong type (such as null for a primitive) leaves the field as it was.
     */
    public static boolean setField(Object obj, String fieldName, Object value) {
        if (obj == null) {
            return false;
        }
        // Walks up from the runtime class, so private superclass fields are found; the nearest
        // class declaring the name wins.
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(obj, value);
                return true;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}

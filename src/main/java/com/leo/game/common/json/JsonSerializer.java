/*
 * Streams a value's JSON form straight into the Appendable, walking the value recursively. write
 * picks a branch by type, separate puts commas between elements, and member writes a quoted name
 * before its value. Output errors leave serialize as IllegalStateException.
 */
package com.leo.game.common.json;

import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * Writes a value as JSON text: null, strings, numbers, booleans, collections, maps, JsonAware
 * objects, and other objects by their public non-static fields. formatted puts a space after
 * each ':' and ','.
 */
public class JsonSerializer {
    private final Appendable mOut;
    private final boolean mFormatted;

    public JsonSerializer(Appendable out, boolean formatted) {
        mOut = out;
        mFormatted = formatted;
    }

    public void serialize(Object value) {
        try {
            write(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void write(Object value) throws IOException {
        if (value == null) {
            // The checks run in order, so a JsonAware value writes itself even when it is also a
            // collection or a map.
            mOut.append("null");
        } else if (value instanceof JsonAware) {
            ((JsonAware) value).toString(mOut);
        } else if (value instanceof CharSequence || value instanceof Character || value instanceof Enum) {
            // Enums are written as their toString inside quotes, and quote escapes quotes and
            // control characters.
            mOut.append(JSONObject.quote(value.toString()));
        } else if (value instanceof Number || value instanceof Boolean) {
            mOut.append(value.toString());
        } else if (value instanceof Collection) {
            mOut.append('[');
            boolean first = true;
            for (Object item : (Collection<?>) value) {
                first = separate(first);
                write(item);
            }
            mOut.append(']');
        } else if (value instanceof Map) {
            mOut.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                first = separate(first);
                // Keys become text through String.valueOf, so a key of 1 becomes "1" and a null
                // key becomes "null".
                member(String.valueOf(entry.getKey()), entry.getValue());
            }
            mOut.append('}');
        } else {
            mOut.append('{');
            boolean first = true;
            // getFields returns public fields, inherited ones included; static ones are skipped
            // just below.
            for (Field field : value.getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                first = separate(first);
                try {
                    member(field.getName(), field.get(value));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            mOut.append('}');
        }
    }

    /**
     * Writes a separator before every element except the first, and always returns false for the
     * caller's flag; for example, 1 and 2 give "1,2", or "1, 2" when formatted.
     */
    private boolean separate(boolean first) throws IOException {
        if (!first) {
            mOut.append(mFormatted ? ", " : ",");
        }
        return false;
    }

    private void member(String name, Object value) throws IOException {
        mOut.append(JSONObject.quote(name)).append(mFormatted ? ": " : ":");
        write(value);
    }
}

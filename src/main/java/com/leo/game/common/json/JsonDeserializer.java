/*
 * Parses one JSON value with JSONTokener and converts it recursively into Maps, Lists and boxed
 * values, so callers never see org.json types.
 */
package com.leo.game.common.json;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON text into plain Java values: object to Map, array to List, integer to Long,
 * decimal to Double, and String, Boolean and null as they are.
 */
public class JsonDeserializer {

    public Object deserialize(String json) throws Exception {
        // nextValue reads a single value; for example, "[1, 2.5, null]" becomes a List of 1L, 2.5
        // and null.
        return convert(new JSONTokener(json).nextValue());
    }

    private Object convert(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            for (Iterator<String> keys = object.keys(); keys.hasNext();) {
                String key = keys.next();
                map.put(key, convert(object.get(key)));
            }
            return map;
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i)));
            }
            return list;
        } else if (value instanceof Integer || value instanceof Long) {
            return ((Number) value).longValue();
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }
}

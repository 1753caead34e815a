/*
 * Converts objects to JSON text and rebuilds beans from JSON by reflection. toJson hands the value
 * to JsonSerializer writing into a buffer; fromJson parses with JsonDeserializer into a Map tree,
 * then hashMapToJavaBean walks public fields, copying java.lang values directly, rebuilding
 * com.leo.game beans recursively, and delegating List fields to handleList, which recurses for
 * each element map.
 */
package com.leo.game.common.json;

import com.leo.game.common.debug.LogEx;
import com.leo.game.common.utils.ReflectionUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JsonHelper {
    public static String toJson(Object value) {
        StringBuffer sba = new StringBuffer();
        JsonSerializer json = new JsonSerializer(sba, false);
        json.serialize(value);
        return sba.toString();
    }

    @SuppressWarnings("unchecked")
    public static <T> T fromJson(String json, Class<T> clazz) throws Exception {
        // The parsed top-level value is cast to Map, so the JSON must be an object.
        JsonDeserializer reader = new JsonDeserializer();
        Object obj = reader.deserialize(json);
        obj = hashMapToJavaBean((Map) obj, clazz);
        return (T) obj;
    }

    private static Object hashMapToJavaBean(Map obj, Class clazz) {
        // A null map yields null, so JSON nulls for nested beans or list elements become null
        // fields or entries.
        if (obj == null) return null;

        Object co = null;
        try {
            // Needs a no-argument constructor; a failure is only printed.
            co = clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getFields returns public fields only, including inherited ones.
        Field[] fs = clazz.getFields();
        for(int i = 0; i < fs.length; i++) {
            Field f = fs[i];
            int mod = f.getModifiers();
            if(Modifier.isStatic(mod) || Modifier.isFinal(mod))
                continue;

            // Fields without a key keep their constructor value; a key mapped to null still
            // proceeds.
            if(!obj.containsKey(f.getName())) // can't find the field
                continue;

            Object value = obj.get(f.getName());
            Class fieldClazz = f.getType();
            // Primitives, boxed types and String are set to the parsed value as is.
            if(fieldClazz.isPrimitive() || fieldClazz.getName().startsWith("java.lang")) {
                handlePrimitive(co, f, value);
            }else if(fieldClazz.isAssignableFrom(List.class) && value != null && value instanceof List) {
                handleList(co, f, value);
            }else if(fieldClazz.getName().startsWith("com.leo.game") && value != null) { // is bean
                Object nested = hashMapToJavaBean((Map) value, fieldClazz);
                ReflectionUtil.setField(co, f.getName(), nested);
            }
        }

        return co;
    }

    private static void handlePrimitive(Object co, Field field, Object value) {
        Class<?> fieldClazz = field.getType();
        if(fieldClazz.isPrimitive()) {
        }
        ReflectionUtil.setField(co, field.getName(), value);
    }

    private static void handleList(Object co, Field field, Object value) {
        Type fieldType = field.getGenericType();
        if(fieldType == null)
            return;

        Class<?> fieldClazz = field.getType();
        // A raw, unparameterized List field is left unset.
        if(fieldType instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) fieldType;
            // The first type argument picks the element class, e.g. Person for List<Person>.
            Class genericClazz = (Class) pt.getActualTypeArguments()[0];
            if(fieldClazz.isPrimitive() || genericClazz.getName().startsWith("java.lang")){
                ReflectionUtil.setField(co, field.getName(), value);
            }else { // object
                List li = (List) value;
                if(li.size() >= 0) {
                    List objList = new ArrayList();
                    // The new list is stored on the field first and filled afterwards.
                    ReflectionUtil.setField(co, field.getName(), objList);
                    for(int j = 0; j < li.size(); j++) {
                        // Each element must be a map describing one element bean.
                        Map _sub = (Map) li.get(j);
                        Object _co = hashMapToJavaBean(_sub, genericClazz);
                        objList.add(_co);
                    }
                }

            }
        }

    }

    private static class Person {
        Person() {

        }

        Person(String _name, int _age) {
            name = _name;
            age  = _age;
        }

        public String toString() {
            return "Person{name=" + name + ", age=" + age + ", lover=" + lover + ", persons=" + persons + ", ages=" + ages + "}";
        }
        public String name;
        public long age;
        public Person lover;
        public List<Person> persons;
        public List<String> ages;
    }

    /**
     * Round-trips a Person with a lover, two child persons and a string list, logging the JSON and
     * the rebuilt object.
     */
    public static void test() {
        Person person = new Person("name1", 10);
        person.persons  = new ArrayList<Person>();
        person.persons.add(new Person("name2", 11));
        person.lover = new Person("name3", 11);
        person.persons.add(new Person("name4", 12));

        person.ages     = new ArrayList<String>();
        person.ages.add("test");

        String js = toJson(person);
        LogEx.d("test", "js = " + js);

        try {
            Person p1 = fromJson(js, Person.class);
            LogEx.d("test", "js = " + p1.toString());
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}

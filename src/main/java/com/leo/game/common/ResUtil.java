package com.leo.game.common;

import com.leo.game.common.debug.LogEx;

import java.lang.reflect.Field;

public class ResUtil {
    private static final String R_TAG = ".R";

    /**
     * Copies the resource ids of the R class in the given package into the
     * matching static fields of the given R class.
     *
     * @param pkgName package whose R class supplies the ids
     * @param rClazz  R class whose fields are filled
     */
    public static void initRes(String pkgName, Class rClazz) {
        LogEx.enter();
        try {
            // Loads the class named pkgName plus ".R", so "a.b" gives "a.b.R". If that class can't
            // be loaded, the stack trace is printed and no field changes.
            Class<?> skinR = Class.forName(pkgName + R_TAG);
            Class<?>[] classes = skinR.getClasses();

            Class<?>[] rClasses = rClazz.getClasses();

            for (Class clazz : rClasses) {

                String name = clazz.getSimpleName();

                Class<?> desireClass = null;

                // Nested classes are paired by simple name, such as drawable or string. A target
                // nested class with no counterpart keeps its values.
                for (int i = 0; i < classes.length; i++) {
                    if (classes[i].getSimpleName().equals(name)) {
                        desireClass = classes[i];
                        break;
                    }
                }

                if (desireClass != null) {
                    Field[] fields = clazz.getFields();

                    for (Field f : fields) {
                        // A field that is missing from the source, or whose type doesn't match, is
                        // skipped silently and keeps its current value.
                        try {

                            Class<?> clazzType = f.getType();
                            // Array fields are copied as int[] and all other fields are read as
                            // int. f.set(null, ...) only works on static fields.
                            if (clazzType.isArray()) {
                                Field df = desireClass.getField(f.getName());
                                int[] value = (int[]) df.get(desireClass);
                                f.set(null, value);
                            } else {
                                Field df = desireClass.getField(f.getName());
                                int value = df.getInt(desireClass);
                                f.set(null, value);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogEx.leave();
    }
}

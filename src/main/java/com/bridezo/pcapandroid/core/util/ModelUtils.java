package com.bridezo.pcapandroid.core.util;

import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Reflection helpers for the model classes: field-by-field copy and equality, JSON of a model, and
 * validity checks of optional values.
 */
public class ModelUtils {

    /**
     * Receives each field that cloneModelFromFields does not copy itself (lists, maps and other
     * objects without a public clone()), so the model can deep-copy it. The field is accessible.
     */
    public interface CloneModelFromUnhandledFieldDelegate {
        void onCloneModelFromUnhandledField(Object fromModel, Object toModel, Field field);
    }

    /**
     * A model that writes itself as a JSON object.
     */
    public interface JsonizableModel {
        String getJsonString();
    }

    /**
     * Copies the given fields from one model to the other. Static and final fields are skipped;
     * primitives, boxed primitives, strings and enums are copied as they are, dates and models with
     * a public clone() are copied; every other field (lists, maps, ...) is handed to the delegate,
     * or left as it is in toModel when there is no delegate.
     */
    public static void cloneModelFromFields(Object fromModel, Object toModel, Field[] fields, CloneModelFromUnhandledFieldDelegate delegate) {
        if (fromModel == null || toModel == null || fields == null) {
            return;
        }
        for (Field field : fields) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.isSynthetic()) {
                continue;
            }
            try {
                field.setAccessible(true);
                Class<?> type = field.getType();
                Object value = field.get(fromModel);
                if (isValueType(type)) {
                    field.set(toModel, value);
                } else if (type == Date.class) {
                    field.set(toModel, value == null ? null : new Date(((Date) value).getTime()));
                } else if (isCloneableModel(type)) {
                    field.set(toModel, value == null ? null : value.getClass().getMethod("clone").invoke(value));
                } else if (delegate != null) {
                    delegate.onCloneModelFromUnhandledField(fromModel, toModel, field);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A model class that copies itself through a public clone(); collections and maps are left to
     * the delegate.
     */
    private static boolean isCloneableModel(Class<?> type) {
        if (!Cloneable.class.isAssignableFrom(type) || Collection.class.isAssignableFrom(type)
                || Map.class.isAssignableFrom(type) || type.isArray()) {
            return false;
        }
        try {
            return Modifier.isPublic(type.getMethod("clone").getModifiers());
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private static boolean isValueType(Class<?> type) {
        return type.isPrimitive() || type.isEnum() || type == String.class
                || type == Boolean.class || type == Character.class || type == Byte.class
                || type == Short.class || type == Integer.class || type == Long.class
                || type == Float.class || type == Double.class;
    }

    /**
     * True when both objects are of the same class and every instance field (those of the
     * superclasses included) holds equal values.
     */
    public static boolean isEqual(Object model, Object other) {
        return isEqual(model, other, null);
    }

    /**
     * As isEqual(model, other), leaving out the given fields.
     */
    public static boolean isEqual(Object model, Object other, List<Field> excludedFields) {
        if (model == other) {
            return true;
        }
        if (model == null || other == null || model.getClass() != other.getClass()) {
            return false;
        }
        for (Field field : instanceFields(model.getClass())) {
            if (excludedFields != null && excludedFields.contains(field)) {
                continue;
            }
            try {
                field.setAccessible(true);
                if (!Objects.deepEquals(field.get(model), field.get(other))) {
                    return false;
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private static List<Field> instanceFields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * The model's instance fields as a JSON object; null fields are written only when
     * includeNullValues is true.
     */
    public static String getJsonString(Object model, boolean includeNullValues) {
        GsonBuilder builder = new GsonBuilder();
        if (includeNullValues) {
            builder.serializeNulls();
        }
        return builder.create().toJson(model);
    }

    /**
     * A non-null string, and a non-empty one unless allowEmpty.
     */
    public static boolean isStringValid(String string, boolean allowEmpty) {
        return string != null && (allowEmpty || !string.isEmpty());
    }

    /**
     * A non-null, finite number, and a non-zero one unless allowZero.
     */
    public static boolean isNumberValid(Number number, boolean allowZero) {
        if (number == null) {
            return false;
        }
        double value = number.doubleValue();
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return false;
        }
        return allowZero || value != 0;
    }
}

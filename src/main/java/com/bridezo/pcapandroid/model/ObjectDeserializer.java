/*
 * Gson deserializer that turns any JSON tree into plain Java values: null, Boolean, String,
 * Integer, Long or Double, Object[] for arrays and HashMap for objects. Arrays and objects recurse
 * through the context as Object.class, so nested elements reach this class again when it is
 * registered for Object.
 */
package com.bridezo.pcapandroid.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class ObjectDeserializer implements JsonDeserializer<Object> {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json.isJsonNull()) {
            return null;
        }
        else if (json.isJsonPrimitive()) {
            return handlePrimitive(json.getAsJsonPrimitive());
        }
        else if (json.isJsonArray()) {
            return handleArray(json.getAsJsonArray(), context);
        }
        else {
            return handleObject(json.getAsJsonObject(), context);
        }
    }

    public final Object handlePrimitive(JsonPrimitive json) {
        if (json.isBoolean()) {
            return json.getAsBoolean();
        }
        else if (json.isString()) {
            return json.getAsString();
        }
        else {
            // Whole values that fit in int become Integer, such as 5 and also 2.0. Whole values
            // beyond int become Long, such as 3000000000; beyond long range, longValue keeps only
            // the low 64 bits. Fractional values become Double, such as 1.5.
            BigDecimal bigDec = json.getAsBigDecimal();
            // Find out if it is an int type
            try {
                // Throws for any fractional part, which skips straight to the Double result.
                bigDec.toBigIntegerExact();
                try { return bigDec.intValueExact(); } catch(ArithmeticException e) {}
                return bigDec.longValue();
            } catch(ArithmeticException e) {}
            // Just return it as a double
            return bigDec.doubleValue();
        }
    }

    public final Object handleArray(JsonArray json, JsonDeserializationContext context) {
        // Element order is preserved; a JSON null element becomes a null entry.
        Object[] array = new Object[json.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = context.deserialize(json.get(i), Object.class);
        }
        return array;
    }

    public final Object handleObject(JsonObject json, JsonDeserializationContext context) {
        // A HashMap does not keep the JSON key order.
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry: json.entrySet()) {
            map.put(entry.getKey(), context.deserialize(entry.getValue(), Object.class));
        }
        return map;
    }
}

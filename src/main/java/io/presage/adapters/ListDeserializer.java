package io.presage.adapters;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ListDeserializer<E> implements JsonDeserializer {

    private Class<E> elementType;

    public ListDeserializer(Class<E> elementType) {
        this.elementType = elementType;
    }

    // Accepts either an array or a single object, always yielding a list
    @Override
    public List<E> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext jsonContext) {
        List<E> result = new ArrayList<>();
        if (json.isJsonArray()) {
            JsonArray list = json.getAsJsonArray();
            for (JsonElement elem : list) {
                result.add(jsonContext.deserialize(elem, elementType));
            }
        } else if (json.isJsonObject()) {
            result.add(jsonContext.deserialize(json, elementType));
        } else {
            throw new RuntimeException("Unexpected JSON type: " + json.getClass());
        }
        return result;
    }

}

package io.presage.adapters;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import io.presage.model.Param;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ParamListDeserializer implements JsonDeserializer {

    @Override
    public List<Param> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext jsonContext) {
        List<Param> result = new ArrayList<>();

        if (json.isJsonArray()) {
            JsonArray list = json.getAsJsonArray();
            for (JsonElement elem : list) {
                result.add(jsonContext.deserialize(elem, Param.class));
            }
        } else if (json.isJsonObject()) {
            result.add(jsonContext.deserialize(json, Param.class));
        } else {
            throw new RuntimeException("Unexpected JSON type: " + json.getClass());
        }

        return result;
    }

}

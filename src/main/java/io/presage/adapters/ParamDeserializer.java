package io.presage.adapters;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.presage.ads.Ad;
import io.presage.model.Param;
import io.presage.model.Placement;

import java.lang.reflect.Type;
import java.util.List;

public class ParamDeserializer implements JsonDeserializer {

    // Some param names carry typed values; the rest are read as plain params
    @Override
    public Param deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext jsonContext) {
        JsonObject jsonObject = json.getAsJsonObject();
        String typeString = jsonObject.get("name").getAsString();
        JsonElement valueJson = jsonObject.get("value");
        Param param;
        if ("zones".equals(typeString)) {
            param = new Param(typeString, new Gson().fromJson(valueJson, new TypeToken<List<Placement>>() {
            }.getType()));
        } else if ("frame".equals(typeString)) {
            param = new Param(typeString, new Gson().fromJson(valueJson, Placement.class));
        } else if ("ad".equals(typeString)) {
            param = new Param(typeString, new Gson().fromJson(valueJson, Ad.class));
        } else {
            param = new Gson().fromJson(jsonObject, typeOfT);
        }

        return param;
    }

}

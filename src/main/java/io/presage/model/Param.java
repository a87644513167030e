package io.presage.model;

import com.google.gson.annotations.SerializedName;

public class Param {

    @SerializedName("name")
    private String name;

    @SerializedName("value")
    private Object value;

    public Param(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public <T> T valueAs(Class<T> cls) {
        return (T) value;
    }

    public String getValueAsString() {
        return String.valueOf(value);
    }

    public Boolean getValueAsBoolean() {
        return (Boolean) value;
    }

}

package io.presage.model;

import com.google.gson.annotations.SerializedName;

public class IdRef {

    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }

}

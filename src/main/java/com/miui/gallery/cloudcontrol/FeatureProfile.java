package com.miui.gallery.cloudcontrol;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * A feature's switch in the cloud-controlled configuration: its name, its status and the rule's strategy (a JSON
 * string), as a rule row of the cloud-control database holds them.
 */
public class FeatureProfile {
    public enum Status {
        ENABLE("enable"),
        DISABLE("disable"),
        REMOVE("remove");

        private final String mValue;

        Status(String value) {
            mValue = value;
        }

        /** The status as the configuration writes it. */
        public String getValue() {
            return mValue;
        }

        /** The status that the configuration wrote; null for one this build does not know. */
        public static Status fromValue(String value) {
            for (Status status : values()) {
                if (status.mValue.equals(value)) {
                    return status;
                }
            }
            return null;
        }
    }

    private String mName;
    private Status mStatus;
    private String mStrategy;

    public String getName() {
        return mName;
    }

    public Status getStatus() {
        return mStatus;
    }

    public String getStrategy() {
        return mStrategy;
    }

    /** Reads a rule's content: {"name": .., "status": "enable"|"disable"|"remove", "strategy": {..}}. */
    public static class Deserializer implements JsonDeserializer<FeatureProfile> {
        @Override
        public FeatureProfile deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            if (json == null || !json.isJsonObject()) {
                throw new JsonParseException("A feature profile is an object: " + json);
            }
            JsonObject object = json.getAsJsonObject();
            FeatureProfile profile = new FeatureProfile();
            profile.mName = object.has("name") ? object.get("name").getAsString() : null;
            profile.mStatus = object.has("status") ? Status.fromValue(object.get("status").getAsString()) : null;
            JsonElement strategy = object.get("strategy");
            profile.mStrategy = strategy == null || strategy.isJsonNull() ? null
                    : strategy.isJsonPrimitive() ? strategy.getAsString() : strategy.toString();
            return profile;
        }
    }
}

package com.miui.gallery.assistant.library;

import android.os.Build;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * One dynamic feature module of raw/feature_so_map: its name, the algorithm library it holds and that library's
 * files for this device's ABI. An entry reads
 * {"featureName": "...", "libraryId": 1, "abis": {"arm64-v8a": ["libx.so", ...], ...}}; the first of the device's
 * supported ABIs that the entry lists is taken.
 */
public class FeatureStrategy {
    private String mFeatureName;
    private long mLibraryId;
    private AbiItemList mAbiItemList;

    public String getFeatureName() {
        return mFeatureName;
    }

    public long getLibraryId() {
        return mLibraryId;
    }

    /** Null when the entry lists none of the device's ABIs. */
    public AbiItemList getAbiItemList() {
        return mAbiItemList;
    }

    /** The library's files for one ABI. */
    public static class AbiItemList {
        private final String mAbi;
        private final List<AlgorithmStrategy.LibraryItemStrategy> mItemInfoList;

        public AbiItemList(String abi, List<AlgorithmStrategy.LibraryItemStrategy> itemInfoList) {
            mAbi = abi;
            mItemInfoList = itemInfoList;
        }

        public String getAbi() {
            return mAbi;
        }

        public List<AlgorithmStrategy.LibraryItemStrategy> getItemInfoList() {
            return mItemInfoList;
        }
    }

    public static class Deserializer implements JsonDeserializer<FeatureStrategy> {
        @Override
        public FeatureStrategy deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            JsonObject object = json.getAsJsonObject();
            FeatureStrategy strategy = new FeatureStrategy();
            strategy.mFeatureName = object.has("featureName") ? object.get("featureName").getAsString() : null;
            strategy.mLibraryId = object.has("libraryId") ? object.get("libraryId").getAsLong() : 0;
            JsonObject abis = object.has("abis") ? object.getAsJsonObject("abis") : null;
            if (abis != null && Build.SUPPORTED_ABIS != null) {
                for (String abi : Build.SUPPORTED_ABIS) {
                    if (!abis.has(abi)) {
                        continue;
                    }
                    List<AlgorithmStrategy.LibraryItemStrategy> items = new ArrayList<>();
                    JsonArray names = abis.getAsJsonArray(abi);
                    for (JsonElement name : names) {
                        items.add(new AlgorithmStrategy.LibraryItemStrategy(name.getAsString()));
                    }
                    strategy.mAbiItemList = new AbiItemList(abi, items);
                    break;
                }
            }
            return strategy;
        }
    }
}

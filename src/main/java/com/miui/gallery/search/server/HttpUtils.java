/*
 * Holds the search server's path segments, request parameter names and JSON field names. It also
 * builds Gson instances that read and write SectionType as its name string. One static builder,
 * with the SectionType adapter registered at class load, is shared by every createGson call.
 */
package com.miui.gallery.search.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.miui.gallery.search.SearchConstants;

import java.io.IOException;

public class HttpUtils {
    public static final String SERVER_HOST = "http://search-api.example";
    /**
     * The search path is formed by appending a fixed path to SERVER_HOST, so changing the host
     * also moves this path.
     */
    public static final String SERVER_SEARCH_PATH = SERVER_HOST + "/mic/gallery/search/v1";
    public static final String SERVER_ANONYMOUS_USER_PATH = "anonymous";
    public static final String SERVER_GET_HINT_PATH = "hint";
    public static final String SERVER_GET_NAVIGATION_PATH = "navigation";
    public static final String SERVER_GET_SUGGESTION_PATH = "suggestion";
    public static final String SERVER_GET_SEARCH_SUGGESTION_PATH = "search";
    public static final String SERVER_GET_DATA_LIST_PATH = "list";
    public static final String SERVER_GET_RESULT_PATH = "result";

    public static final String PARAM_USER_ID = "userId";
    public static final String PARAM_LANGUAGE = "language";
    public static final String PARAM_QUERY_CONTENT = "query";
    public static final String PARAM_LOCATION = "type";
    public static final String PARAM_TAG = "tag";
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_CLIENT_VERSION = "clientVersion";

    public static final String JSON_TAG_HINTS = "hints";
    public static final String JSON_TAG_HINT_TEXT = "text";
    public static final String JSON_TAG_HINT_DISPLAY_DURATION = "durationMs";
    public static final String JSON_TAG_HINT_QUERY_TEXT = "query";
    public static final String JSON_TAG_EXTRA = "extra";
    public static final String JSON_TAG_ACTION_URL = "url";
    public static final String JSON_TAG_RESULT = "result";
    public static final String JSON_TAG_ICON = "icon";
    public static final String JSON_TAG_DATA = "data";
    public static final String JSON_TAG_SECTIONS = "sections";
    public static final String JSON_TAG_SECTION_DATA_URL = "dataUrl";
    public static final String JSON_TAG_SECTION_ITEMS = "items";
    public static final String JSON_TAG_SECTION_MORE = "more";
    public static final String JSON_TAG_SECTION_TYPE = "type";
    public static final String JSON_TAG_TITLE = "title";
    public static final String JSON_TAG_INDEX_HASH = "indexHash";
    public static final String JSON_TAG_ITEM_COUNT = "count";
    public static final String JSON_TAG_IS_LAST_PAGE = "isLastPage";
    public static final String JSON_TAG_NEXT_POS = "nextPos";
    public static final String JSON_TAG_RESPONSE_EXPIRE_MS = "expireMs";
    public static final String JSON_RESULT_OK = "ok";

    /**
     * The builder is configured once in the static initializer, before any createGson call can
     * run.
     */
    private static GsonBuilder sGsonBuilder;
    private static final String TAG = "HttpUtils";

    static {
        sGsonBuilder = new GsonBuilder();
        sGsonBuilder.registerTypeAdapter(SearchConstants.SectionType.class, new SectionTypeAdapter());
    }

    /**
     * Each call creates a new Gson from the shared builder, so every instance gets the same
     * SectionType adapter.
     */
    public static Gson createGson() {
        return sGsonBuilder.create();
    }

    /**
     * Serializes SectionType through its getName string instead of Gson's default enum handling.
     */
    public static class SectionTypeAdapter extends TypeAdapter<SearchConstants.SectionType> {

        @Override
        public void write(JsonWriter out, SearchConstants.SectionType value) throws IOException {
            // A null value is written as a JSON null.
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value.getName());
            }
        }

        @Override
        public SearchConstants.SectionType read(JsonReader in) throws IOException {
            SearchConstants.SectionType type;
            // A JSON null must be consumed with nextNull, or the reader stays on that token. It
            // maps to SECTION_TYPE_DEFAULT rather than null, so a null written by write reads back
            // as the default.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                type = SearchConstants.SectionType.SECTION_TYPE_DEFAULT;
            } else {
                // Any other token goes through nextString, which accepts strings and numbers;
                // JsonReader throws IllegalStateException for objects or arrays.
                type = SearchConstants.SectionType.fromName(in.nextString());
            }
            return type;
        }
    }
}

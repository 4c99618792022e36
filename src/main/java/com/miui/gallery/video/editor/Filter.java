/*
 * Describes a video editor filter or template entry and builds the full selectable list off the
 * main thread. loadAllFilters reads JSON descriptors from the asset folder "filters" through
 * ResourceManager and turns each into a Filter with paraseJsonObject. It then builds an ordered
 * list: the NONE entry, any template entries followed by DIVIDER, any parsed plain filters, and
 * finally the built-in STATIC_FILTERS. Template entries carry two template IDs, one per display
 * aspect ratio, and may take their name and icon from another package. The finished list is
 * delivered once to a FilterLoadListener.
 */
package com.miui.gallery.video.editor;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.miui.gallery.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Filter {
    /**
     * filterType values: 0 for ordinary effects, 1 for templates holding per-ratio template IDs,
     * and -1 only for the DIVIDER entry that separates templates from the other filters.
     */
    public static final int FILTER_TYPE_FILTER = 0;
    public static final int FILTER_TYPE_TEMPLATE = 1;
    public static final int FILTER_TYPE_NO_FUNCTION_DIVIDER = -1;
    /**
     * Defaults to FILTER_TYPE_FILTER, so entries built with the three-argument constructor, such
     * as NONE and every STATIC_FILTERS item, are plain filters.
     */
    private int filterType = FILTER_TYPE_FILTER;
    /**
     * Template paths for the two aspect ratios, read from path_16v9 and path_9v16; null for plain
     * filters and for DIVIDER.
     */
    private String templateID16V9;
    private String templateID9V16;
    private String filterId;
    /**
     * Android resource IDs; 0 for DIVIDER and for a template whose named resource was absent or
     * could not be resolved.
     */
    private int filterNameResId;
    private int filterIcon;
    /**
     * Set from the optional JSON flag "extra"; false when the entry omits it or was built without
     * it.
     */
    private boolean extra;

    public Filter(String filterId, int filterNameResId, int filterIcon) {
        this.filterId = filterId;
        this.filterNameResId = filterNameResId;
        this.filterIcon = filterIcon;
    }

    /**
     * Used for DIVIDER; leaves extra false.
     */
    public Filter(String filterId, int filterNameResId, int filterIcon, int type, String templeateID16V9, String templeateID9V16) {
        this(filterId, filterNameResId, filterIcon);
        filterType = type;
        this.templateID16V9 = templeateID16V9;
        this.templateID9V16 = templeateID9V16;

    }

    public Filter(String filterId, int filterNameResId, int filterIcon, int type, String templeateID16V9, String templeateID9V16, boolean extra) {
        this(filterId, filterNameResId, filterIcon);
        filterType = type;
        this.templateID16V9 = templeateID16V9;
        this.templateID9V16 = templeateID9V16;
        this.extra = extra;
    }

    public int getFilterType() {
        return filterType;
    }

    public String getTemplateID16V9() {
        return templateID16V9;
    }

    public String getTemplateID9V16() {
        return templateID9V16;
    }

    public String getFilterId() {
        return filterId;
    }

    public int getFilterNameResId() {
        return filterNameResId;
    }

    public int getFilterIcon() {
        return filterIcon;
    }

    public interface FilterLoadListener {
        public void onLoadSuccess(List<Filter> filters);
    }

    /**
     * Runs the assembly on AsyncTask's shared thread pool, so several loads can run in parallel,
     * and hands the list to the listener from onPostExecute on the main thread. Example: two
     * template assets give NONE, T1, T2, DIVIDER, then the ten static filters, 14 entries in all.
     */
    public static void loadAllFilters(final Context context, final FilterLoadListener listener) {
        new AsyncTask<Void, Void, ArrayList<Filter>>() {
            @Override
            protected ArrayList<Filter> doInBackground(Void... params) {
                ArrayList<Filter> filters = new ArrayList<Filter>();
                filters.add(NONE);//将“无”添加到最开始
                ResourceManager manager = new ResourceManager();
                ArrayList<JSONObject> jsonObjects = manager.loadAllResourceFromAssets(context.getAssets(), "filters");
                // Created lazily so DIVIDER is appended only when at least one template was
                // parsed.
                ArrayList<Filter> extraTemplate = null;
                ArrayList<Filter> extraFilter = null;
                // A null or empty asset scan skips parsing, leaving NONE followed by the static
                // filters.
                if (jsonObjects != null && !jsonObjects.isEmpty()) {
                    for (JSONObject jsonObject : jsonObjects) {
                        Filter filter = paraseJsonObject(context, jsonObject);
                        // Null results from paraseJsonObject, and entries of any type other than 0
                        // or 1, are dropped here.
                        if (filter != null) {
                            if(filter.getFilterType() == FILTER_TYPE_TEMPLATE) {
                                if(extraTemplate == null) {
                                    extraTemplate = new ArrayList<Filter>();
                                }
                                extraTemplate.add(filter);
                            } else if (filter.getFilterType() == FILTER_TYPE_FILTER){
                                if(extraFilter == null) {
                                    extraFilter = new ArrayList<Filter>();
                                }
                                extraFilter.add(filter);
                            }
                        }
                    }
                }
                if(extraTemplate != null) {
                    filters.addAll(extraTemplate);
                    filters.add(DIVIDER);
                }
                if(extraFilter != null) {
                    filters.addAll(extraFilter);
                }
                // Static filters always come last, after any template and parsed entries.
                filters.addAll(Arrays.asList(STATIC_FILTERS));
                return filters;
            }

            @Override
            protected void onPostExecute(ArrayList<Filter> filters) {
                super.onPostExecute(filters);
                // listener must not be null, since it is invoked without a check.
                listener.onLoadSuccess(filters);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns a Filter only for template entries (filterType 1); type 0, any other type, or a
     * JSONException from a missing required key (filterType, package, path_16v9, path_9v16,
     * filterId) yields null.
     */
    private static Filter paraseJsonObject(Context context, JSONObject jsonObject) {
        try {
            int filterType = jsonObject.getInt("filterType");
            if(filterType == FILTER_TYPE_FILTER) {
                // plain filters are not loaded from assets
            } else if(filterType == FILTER_TYPE_TEMPLATE) {
                String filterPackage = jsonObject.getString("package");
                String filterPath16V9 = jsonObject.getString("path_16v9");
                String filterPath9V16 = jsonObject.getString("path_9v16");
                String filterId = jsonObject.getString("filterId");
                // iconRes, nameRes and extra are optional; when a key is absent the resource
                // lookup below is skipped and extra is false.
                String filterIconRes = jsonObject.optString("iconRes");
                boolean extra = jsonObject.optBoolean("extra");
                int filterIcon = 0;
                if (!TextUtils.isEmpty(filterIconRes)) {
                    Log.d("Filter",filterIconRes);
                    // Looks up the drawable by name in the package named by the entry;
                    // getIdentifier returns 0 when no such resource exists.
                    int id = context.getResources().getIdentifier(filterIconRes, "drawable", filterPackage);
                    filterIcon = id;
                }
                int filterNameResId = 0;
                String filterNameRes = jsonObject.optString("nameRes");
                if (!TextUtils.isEmpty(filterNameRes)) {
                    int id = context.getResources().getIdentifier(filterNameRes, "string", filterPackage);
                    filterNameResId = id;
                }
                return new Filter(filterId, filterNameResId, filterIcon, filterType, filterPath16V9, filterPath9V16, extra);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Always the first item of every loaded list.
     */
    private static final Filter NONE = new Filter("NONE", R.string.video_editor_filter_none,
            R.drawable.video_editor_icon_filter_none);
    private static final Filter DIVIDER = new Filter("divider", 0, 0, FILTER_TYPE_NO_FUNCTION_DIVIDER, null, null);
    private static final Filter[] STATIC_FILTERS = {
            new Filter("disney", R.string.video_editor_filter_cloud,
                    R.drawable.video_editor_icon_filter_yunduan),
            new Filter("ORANGE", R.string.video_editor_filter_old,
                    R.drawable.video_editor_icon_filter_fugu),
            new Filter("COOL", R.string.video_editor_filter_blue,
                    R.drawable.video_editor_icon_filter_landiao),
            new Filter("ROUGE", R.string.video_editor_filter_rouge,
                    R.drawable.video_editor_icon_filter_yanzhi),
            new Filter("BLACK_AND_WHITE", R.string.video_editor_filter_black_and_white,
                    R.drawable.video_editor_icon_filter_heibai),
            new Filter("SUNNY", R.string.video_editor_filter_sunny,
                    R.drawable.video_editor_icon_filter_danya),
            new Filter("SUMMER", R.string.video_editor_filter_gothic,
                    R.drawable.video_editor_icon_filter_getefeng),
            new Filter("PURPLE", R.string.video_editor_filter_purple,
                    R.drawable.video_editor_icon_filter_xunyicao),
            new Filter("PASTEL", R.string.video_editor_filter_moon,
                    R.drawable.video_editor_icon_filter_yueguang),
            new Filter("rainy", R.string.video_editor_filter_rainy,
                    R.drawable.video_editor_icon_filter_yutian),
    };

    public boolean isExtra() {
        return extra;
    }
}

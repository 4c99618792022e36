package com.miui.gallery.search;

import com.miui.gallery.activity.BaseActivity;

/**
 * The search page (GalleryContract.Search.URI_SEARCH_PAGE). Only the class that the home pager starts is here;
 * the search part brings its pages.
 */
public class SearchActivity extends BaseActivity {
}

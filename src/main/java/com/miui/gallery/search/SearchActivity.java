/*
 * Keeps both search pages alive in one container and switches between them by view visibility,
 * never by fragment transactions. Every edit of the search bar restarts a 300 ms timer on a
 * main-thread handler; when it fires, runQuery trims the text, picks the page and hands a changed
 * query to the result page. The search key, the enter key and a tapped guide word cancel the timer
 * and run the query at once. mShowingResult remembers the last page shown, so that coming back to
 * the navigation page reloads it.
 */
package com.miui.gallery.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.miui.gallery.R;
import com.miui.gallery.activity.BaseActivity;
import com.miui.gallery.search.navigationpage.NavigationFragment;
import com.miui.gallery.search.suggestionpage.SuggestionFragment;
import com.miui.gallery.search.utils.SearchSessionIdCreator;

/**
 * The search page (GalleryContract.Search.URI_SEARCH_PAGE), started by the home's search icon:
 * the search bar over the navigation page while the query is empty, and over the result page
 * (SuggestionFragment) once something is typed. A tapped guide word or history item becomes the
 * query. An intent may carry the query as the extra "query".
 */
public class SearchActivity extends BaseActivity implements NavigationFragment.OnSearchWordListener {
    /**
     * Tags under which both fragments are added, so that the getters can find them again,
     * including after recreation, when the fragment manager restores them.
     */
    private static final String TAG_NAVIGATION = "navigation";
    private static final String TAG_SUGGESTION = "suggestion";
    /** The pause after the last key before the query runs. */
    private static final long QUERY_DELAY = 300;

    /**
     * Posts on the main looper, so the delayed query runs on the UI thread where it may touch the
     * views; onDestroy drops whatever is still pending.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private EditText mSearchInput;
    /**
     * The page that showPage last chose; it starts false, so the first showPage(false) does not
     * reload the navigation page.
     */
    private boolean mShowingResult;
    /**
     * One shared instance, so that removeCallbacks cancels exactly the runnable that postDelayed
     * queued.
     */
    private final Runnable mQueryRunnable = this::runQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SearchSessionIdCreator.INSTANCE.init(this);
        setContentView(R.layout.search_activity);
        mSearchInput = findViewById(R.id.search_view_input);
        findViewById(R.id.search_btn_cancel).setOnClickListener(v -> finish());
        mSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Restarting the timer on each edit means only the last key of a burst queries:
                // typing "cat" quickly runs one query 300 ms after the "t", not three.
                mHandler.removeCallbacks(mQueryRunnable);
                mHandler.postDelayed(mQueryRunnable, QUERY_DELAY);
            }
        });
        mSearchInput.setOnEditorActionListener((v, actionId, event) -> {
            // The event may be null, so it is checked before its key code is read.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                // Drops the pending timed run so that it does not fire again after this immediate
                // one.
                mHandler.removeCallbacks(mQueryRunnable);
                runQuery();
                return true;
            }
            return false;
        });
        // Only on a fresh start: after recreation both fragments come back by their tags, and
        // adding them again would stack duplicates. commitNow makes them findable at once.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.search_fragment, new NavigationFragment(), TAG_NAVIGATION)
                    .add(R.id.search_fragment, new SuggestionFragment(), TAG_SUGGESTION)
                    .commitNow();
        }
        // Setting the text fires the watcher, so the query from the extra goes through the same
        // 300 ms timer.
        String query = getIntent().getStringExtra("query");
        if (!TextUtils.isEmpty(query)) {
            mSearchInput.setText(query);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The pages' views exist from here on: show the one that the query asks for.
        showPage(!TextUtils.isEmpty(mSearchInput.getText().toString().trim()));
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.search_fragment;
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public EditText getSearchInput() {
        return mSearchInput;
    }

    public NavigationFragment getNavigationFragment() {
        return (NavigationFragment) getSupportFragmentManager().findFragmentByTag(TAG_NAVIGATION);
    }

    public SuggestionFragment getSuggestionFragment() {
        return (SuggestionFragment) getSupportFragmentManager().findFragmentByTag(TAG_SUGGESTION);
    }

    /** Searches for what the search bar holds; an empty bar shows the navigation page. */
    public void runQuery() {
        String text = mSearchInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            showPage(false);
            return;
        }
        showPage(true);
        SuggestionFragment suggestion = getSuggestionFragment();
        // Skips the query when the result page already holds this text, for example when a timed
        // run follows one the search key already made.
        if (suggestion != null && !text.equals(suggestion.getQueryText())) {
            suggestion.query(text);
        }
    }

    @Override
    public void onSearchWord(SearchGuideWord guideWord) {
        // The shown name is preferred and the word name is the fallback; if both are empty,
        // nothing changes.
        String text = guideWord.getShowWordName();
        if (TextUtils.isEmpty(text)) {
            text = guideWord.getWordName();
        }
        if (!TextUtils.isEmpty(text)) {
            mSearchInput.setText(text);
            mSearchInput.setSelection(text.length());
            // setText above has just queued a timed run through the watcher; cancelling it and
            // running now shows the result without the delay.
            mHandler.removeCallbacks(mQueryRunnable);
            runQuery();
        }
    }

    private void showPage(boolean result) {
        Fragment navigation = getNavigationFragment();
        Fragment suggestion = getSuggestionFragment();
        // Until both fragments exist nothing changes; views still missing are skipped below, and
        // onStart calls again once they exist.
        if (navigation == null || suggestion == null) {
            return;
        }
        if (navigation.getView() != null) {
            navigation.getView().setVisibility(result ? View.GONE : View.VISIBLE);
        }
        if (suggestion.getView() != null) {
            suggestion.getView().setVisibility(result ? View.VISIBLE : View.GONE);
        }
        // Back from the results, the navigation page reads its sections again (the history grew).
        if (!result && mShowingResult) {
            ((NavigationFragment) navigation).load();
        }
        mShowingResult = result;
    }
}

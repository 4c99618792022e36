package miuix.navigator.app;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import miuix.appcompat.app.AppCompatActivity;
import miuix.navigator.Navigator;

/**
 * Stand-in for the vendor UI SDK's navigation activity: an activity whose window holds the content area of its
 * {@link Navigator} ("miuix.content"); the secondary content area shares it. The side navigation pane is the
 * vendor's view and is not drawn.
 */
public class NavigatorActivity extends AppCompatActivity {
    private Navigator mNavigator;
    private FrameLayout mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContent = new FrameLayout(this);
        mContent.setId(android.R.id.custom);
        setContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mNavigator = new Navigator("miuix.navigation", getSupportFragmentManager(), mContent.getId(), null);
        new Navigator(Navigator.TAG_CONTENT, getSupportFragmentManager(), mContent.getId(), mNavigator).requestFocus(true);
        new Navigator(Navigator.TAG_SECONDARY_CONTENT, getSupportFragmentManager(), mContent.getId(), mNavigator);
    }

    public Navigator getNavigator() {
        return mNavigator;
    }

    /**
     * The fragment that fills the content area, or null before one is there.
     */
    public Fragment getNavHostFragment() {
        return mContent == null ? null : getSupportFragmentManager().findFragmentById(mContent.getId());
    }
}

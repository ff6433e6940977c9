package com.syletra.black.sad.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the gallery and photo screens. onCreate applies the detail style of photo screens, lets
 * the subclass set its layout, and makes the layout's toolbar the action bar, with an up arrow
 * that opens the first parent class and closes this screen.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Tells whether the up arrow is shown: a screen is reachable from its parent when it names
     * one.
     */
    public static class ParentReachability {
        public boolean isReachable(AndromoActivity activity, String style) {
            return activity.getParentClassNamesArray().length > 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        if (isToolbarEnabled()) {
            setSupportActionBar(findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            try {
                Intent parent = new Intent(this, Class.forName(getParentClassNamesArray()[0]));
                parent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityLauncher.launch(this, parent);
                finish();
            } catch (ClassNotFoundException e) {
                // no parent screen: stay here
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    /** The app's detail style; photo screens map it to its pinned twin. */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    public void onDelayedAdLoad() {
    }

    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();
}

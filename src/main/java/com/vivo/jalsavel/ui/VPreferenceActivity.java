/*
 * Hosts an androidx preference fragment under a VToolbar and ties list scrolling to a fast-scroll
 * thumb and to the toolbar divider. onCreate reads the display mode from the intent, saves it and
 * inflates vpreference_activity; subclasses then call attachPreferenceFragment and bindToolbar.
 * The first onResume wires scroll handling once. Every onResume saves the mode again and rebinds
 * the preference rows. The divider shows once the list is scrolled more than 30 px; below that it
 * follows the sign of the nested-scroll offset.
 */
package com.vivo.jalsavel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.recyclerview.VRecyclerView;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.common.BbkTitleView;
import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;
import com.vivo.jalsavel.R;

import nestedscroll.NestedScrollListener;
import fastscroll.FastScroller;
import fastscroll.FastScrollerBuilder;

public class VPreferenceActivity extends FragmentActivity {
    /**
     * Null until bindToolbar receives a VToolbar; until then setTitleDividerVisible does nothing.
     */
    private VToolbar toolbar;

    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Set true on the first onResume even when no list exists yet. attachPreferenceFragment must
     * therefore have run before that point, or scroll handling is never installed.
     */
    private boolean scrollListenerAttached = false;

    /**
     * Stays 0 when the activity has no intent, and is saved again on every resume.
     */
    private int displayMode = 0;
    /**
     * Written by the list's onScrolled and read by the nested offset listener, so the scroll
     * position overrides the offset rule.
     */
    private boolean isScrolledPastThreshold;

    private PreferenceHostFragment preferenceFragment;

    /**
     * Builds its preferences from the XML id that attachPreferenceFragment passes as an argument.
     */
    public static class PreferenceHostFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            if (getArguments() != null) {
                // Reads the XML id stored under "preferences_xml"; a fragment without arguments
                // shows no preferences.
                setPreferencesFromResource(getArguments().getInt("preferences_xml"), rootKey);
            }
        }
    }

    private FastScroller createScrollController(RecyclerView recyclerView) {
        return new FastScrollerBuilder(recyclerView).setPadding(0, 0, 0, 0).build();
    }

    /**
     * Returns without any setup if either the nested scroll layout or the list is missing.
     */
    private void setupScrollHandling() {
        NestedScrollLayout nestedScrollLayout = findViewById(R.id.nested_scroll);
        VRecyclerView recyclerView = getRecyclerView();
        if (recyclerView == null || nestedScrollLayout == null) {
            return;
        }
        // Overscroll and the platform scrollbar are turned off; the thumb comes from the
        // FastScroller built next.
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setVerticalScrollBarEnabled(false);

        final FastScroller scrollController = createScrollController(recyclerView);

        // Posted runnables run later on the UI thread in queue order, so the scrollbar is enabled
        // and its thumb updated before the second runnable shows it.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (scrollController != null) {
                    scrollController.setScrollBarEnabled(true);
                    scrollController.updateThumb();
                }
            }
        });

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (scrollController != null) {
                    scrollController.setScrollBarShow(true);
                }
            }
        });

        nestedScrollLayout.setNestedListener(new NestedScrollListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onScrollChanged(View view, int x, int y, int oldX, int oldY) {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onCancel() {
            }

            // The thumb moves by the offset cast to int, which truncates toward zero: 12.7 becomes
            // 12 and -3.9 becomes -3.
            @Override
            public void onOffsetChanged(float dy) {
                if (scrollController != null) {
                    scrollController.offsetThumb((int) dy);
                }

                // the divider follows the offset only while the list sits near its top
                if (!isScrolledPastThreshold) {
                    // A non-negative offset, including 0, hides the divider; a negative offset
                    // shows it.
                    if (dy >= 0) {
                        setTitleDividerVisible(false);
                    } else {
                        setTitleDividerVisible(true);
                    }
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView != null) {
                    // The offset is compared in pixels. An offset of 31 sets the flag and shows
                    // the divider, while 30 or less clears the flag and hides it.
                    if (recyclerView.computeVerticalScrollOffset() > 30) {
                        isScrolledPastThreshold = true;
                        setTitleDividerVisible(true);
                    } else {
                        isScrolledPastThreshold = false;
                        setTitleDividerVisible(false);
                    }
                } else {
                    // A null list counts as being at the top.
                    isScrolledPastThreshold = false;
                    setTitleDividerVisible(false);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * A new fragment is added at once (commitNow), so its preferences from preferencesXml are in
     * getPreferenceScreen() when this returns. When useExisting is true the restored fragment is
     * looked up by tag; if none has that tag, preferenceFragment becomes null and the getters below
     * return null.
     */
    protected void attachPreferenceFragment(boolean useExisting, String tag, int preferencesXml) {
        if (useExisting) {
            // The cast throws ClassCastException if the fragment found under this tag has another
            // type.
            preferenceFragment = (PreferenceHostFragment) getSupportFragmentManager().findFragmentByTag(tag);
        } else {
            preferenceFragment = new PreferenceHostFragment();
            Bundle args = new Bundle();
            args.putInt("preferences_xml", preferencesXml);
            preferenceFragment.setArguments(args);
            // R.id.preference_container has to exist in the inflated layout for the add to
            // succeed.
            getSupportFragmentManager().beginTransaction().add(R.id.preference_container, preferenceFragment, tag).commitNow();
        }
    }

    protected VRecyclerView getRecyclerView() {
        if (preferenceFragment == null) {
            return null;
        }
        // The list view must be a VRecyclerView, or this cast throws.
        return (VRecyclerView) preferenceFragment.getListView();
    }

    protected PreferenceScreen getPreferenceScreen() {
        if (preferenceFragment == null) {
            return null;
        }
        return preferenceFragment.getPreferenceScreen();
    }

    /**
     * Stores the mode, then selects theme colour 1 for mode 1 and 2 for any other value; for
     * example, mode 0 gives 2.
     */
    public void saveDisplayMode(int mode) {
        JalsaVelUtils.setMode(mode);
        if (mode == 1) {
            JalsaVelUtils.setThemeColor(getApplicationContext(), 1);
        } else {
            JalsaVelUtils.setThemeColor(getApplicationContext(), 2);
        }
    }

    /**
     * A view that is not a VToolbar is ignored and leaves any previously bound toolbar in place.
     */
    protected void bindToolbar(View toolbarView) {
        if (toolbarView instanceof VToolbar) {
            toolbar = (VToolbar) toolbarView;
        }
    }

    protected void setTitleDividerVisible(boolean visible) {
        if (toolbar != null) {
            toolbar.setTitleDividerVisibility(visible);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            displayMode = JalsaVelUtils.getCurThemeColor(intent);
            saveDisplayMode(displayMode);
        }
        // The layout is inflated after the display mode has been saved.
        setContentView(R.layout.vpreference_activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!scrollListenerAttached) {
            scrollListenerAttached = true;
            if (scrollListener != null) {
                RecyclerView recyclerView = getRecyclerView();
                if (recyclerView != null) {
                    recyclerView.setOnScrollListener(scrollListener);
                }
            }
            setupScrollHandling();
        }
        saveDisplayMode(displayMode);
        if (getRecyclerView() != null) {
            // The adapter is cast to PreferenceGroupAdapter, so a different adapter type throws
            // here. A null adapter passes the cast and is skipped.
            RecyclerView.Adapter adapter = (PreferenceGroupAdapter) getRecyclerView().getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only a BbkTitleView is acted on; any other view is ignored.
     */
    public void showTitleLeftButton(View leftButton) {
        if (leftButton instanceof BbkTitleView) {
            ((BbkTitleView) leftButton).showLeftButton();
        }
    }
}

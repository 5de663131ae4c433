/*
 * Abstract base for screens that pick receivers from a searchable list. onCreateView inflates the
 * picker layout and keeps its loading bar and text, which setProgressVisibility later shows or
 * hides. The search menu item sends every typed or submitted query to the recycleAdapter's filter.
 * The host's navigation is hidden in onCreate and onResume and shown again in onStop, so it stays
 * hidden only while this screen is in front. Subclasses are expected to assign recycleAdapter and
 * the other view fields, which this class never sets.
 */
package dk.velberel.nemfoto.contentreceivers;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.viewmodel.CreationExtras;

import dk.velberel.nemfoto.BaseFragment;
import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.views.CustomTabLayout;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.TreeSet;

public abstract class ReceiverFragment extends BaseFragment {

    protected static final int TAB_COUNT_FIXED = 2;

    protected View mainView;
    protected CustomTabLayout tlListFilterLayout;
    protected LinearLayout previevMediaContainer;
    protected ProgressBar loadingProgressBar;
    protected TextView loadingProgressText;
    protected IndexFastScrollRecyclerView recyclerView;
    protected ReceiverItemRecycleAdapter recycleAdapter;
    protected SearchView searchView;
    /**
     * TreeSet keeps the names sorted and drops duplicates; neither set is filled in this class.
     */
    protected TreeSet<String> categoryNameSet;
    protected TreeSet<String> subcategoryNameSet;

    @NonNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return super.getDefaultViewModelCreationExtras();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hidden here and again in onResume, since onStop shows it when the fragment is left.
        setNavigationVisibility(false);

    }

    /**
     * Inflates the search menu and connects its SearchView to the activity's searchable
     * configuration and to the adapter filter.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // While the fragment is detached getActivity() is null, and then none of the search wiring
        // happens.
        if (getActivity() != null) {
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            if (searchItem != null) {
                searchView = (SearchView) searchItem.getActionView();
            }
            if (searchView != null && searchManager != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            }
            // Both callbacks return false, so the SearchView still runs its own default handling
            // after the list is filtered.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // If no adapter has been set yet, the query is dropped and is not replayed
                    // later.
                    if (recycleAdapter != null) {
                        recycleAdapter.getFilter().filter(query);
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (recycleAdapter != null) {
                        recycleAdapter.getFilter().filter(newText);
                    }
                    return false;
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mainView = inflater.inflate(R.layout.fragment_receiver_picker, container, false);
        loadingProgressBar = mainView.findViewById(R.id.progressbar_receiver_load);
        loadingProgressText = mainView.findViewById(R.id.textview_receiver_load);

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setNavigationVisibility(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        setNavigationVisibility(true);
    }


    /**
     * Forwards to the host through activityCallback, which onCreate, onResume and onStop all call.
     */
    public void setNavigationVisibility(boolean shouldBeVisible) {
        activityCallback.setNavigationVisibility(shouldBeVisible);
    }

    /**
     * Needs onCreateView to have run first, since the two views are null before that. The text is
     * set even when hiding, and both views always get the same visibility; GONE also frees their
     * layout space.
     */
    public void setProgressVisibility(String progressText, boolean shouldBeVisible) {
        loadingProgressText.setText(progressText);
        loadingProgressBar.setVisibility(shouldBeVisible ? View.VISIBLE : View.GONE);
        loadingProgressText.setVisibility(shouldBeVisible ? View.VISIBLE : View.GONE);
    }
}

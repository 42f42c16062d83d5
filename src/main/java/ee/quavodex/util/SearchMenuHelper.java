package ee.quavodex.util;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.SearchView;

/**
 * This class helps to configure the search view of the currently running activity.
 *
 */
public class SearchMenuHelper {

    /**
     * Try to configure the search view.
     *
     * @param activity Current activity.
     * @param searchMenuItem Search menu item.
     * @param noLeadingWhiteSpaceOrText Initial search query.
     * @param expandSearchIcon Should the search icon be expanded before configuration?
     * @param holdActivateSearchViewOnPause Should the search view request focus after
     *                                      configuration?
     * @param hint Search hint.
     * @param useSearchAction Optional hint to use search action in soft keyboards.
     * @param submitButtonEnabled Show the submit button (only together with useSearchAction).
     * @param queryListener Needed to hear when the query is submitted.
     * @param expandListener Optional expansion/collapse listener.
     */
    public static void configureSearchView(
            Activity activity,
            final MenuItem searchMenuItem,
            final String noLeadingWhiteSpaceOrText,
            boolean expandSearchIcon,
            boolean holdActivateSearchViewOnPause,
            String hint, boolean useSearchAction, boolean submitButtonEnabled,
            SearchView.OnQueryTextListener queryListener,
            final MenuItem.OnActionExpandListener expandListener) {

        // Find the search manager service and configure the searchView ..
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        // Assumes the menu item's action view is an androidx SearchView; another type throws
        // ClassCastException.
        final SearchView searchView = (SearchView)searchMenuItem.getActionView();
        searchView.setIconifiedByDefault(true);
        // Capitalize words in keyboard input ..
        searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        // Show action button ..
        searchView.setSubmitButtonEnabled(useSearchAction && submitButtonEnabled);
        // Hint to use search or done or what action to use in the soft keyboard ..
        searchView.setImeOptions(useSearchAction ? EditorInfo.IME_ACTION_SEARCH : EditorInfo.IME_ACTION_DONE);
        // We are anyway using this as the prompt over the search box ..
        searchView.setQueryHint(hint);
        // Get searching to match activity and search results ..
        searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));

        if(expandSearchIcon) {
            searchMenuItem.expandActionView();
        }

        // Set the initial query text ..
        if(TextUtils.isEmpty(noLeadingWhiteSpaceOrText)) {
            // Null is passed as empty text so the previous query is cleared.
            searchView.setQuery("", false);
        } else {
            searchView.setQuery(noLeadingWhiteSpaceOrText, false);
        }

        // Remove focus from text box and minimize the keyboard first time the screen
        // with this view is opened ..
        searchView.clearFocus();

        // Set the query text listener ..
        searchView.setOnQueryTextListener(queryListener);
        // Replaces any expand listener already set on the item; the passed listener is wrapped so
        // its return value still decides.
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            //This is the listener when we push the search button
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return (expandListener == null || expandListener.onMenuItemActionExpand(item));
            }

            //This is the listener when we push the back button
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Clearing the query on collapse means reopening the search starts empty.
                searchView.setQuery("", false);
                return (expandListener == null || expandListener.onMenuItemActionCollapse(item));
            }
        });

        // If the search query is provided and the query listener is set we should actively fire
        // the search event now ..
        if(!TextUtils.isEmpty(noLeadingWhiteSpaceOrText) && queryListener != null) {
            // The query is submitted right away so results for a given initial query show without
            // user action.
            queryListener.onQueryTextSubmit(noLeadingWhiteSpaceOrText);
        }

        if(holdActivateSearchViewOnPause) {
            // Now put the focus back on the search view ..
            searchView.requestFocus();
        }
    }
}

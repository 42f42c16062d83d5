/*
 * Shows stores and cinemas on a map, with one tab per location type. initTabsAndMap builds both
 * tabs, requests the map asynchronously and starts a load, and onLocationsUpdated stores the two
 * lists. updateMapContent is the single redraw point: it waits until the map, both lists and the
 * tab layout exist, drops empty tabs, reselects the remembered tab and places that tab's markers.
 * For each tab the fragment remembers a camera position and the last tapped marker, and saves them
 * in the instance state so they survive recreation. The refreshing and visibleToUser flags gate
 * loading, and a failed first load offers a retry dialog.
 */
package ee.quavodex.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.tabs.TabLayout;

import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.network.api.magento.dto.BusinessLocation;
import ee.syrenor.network.api.magento.dto.StoreAndCinemaLocationsResp;
import ee.quavodex.R;
import ee.quavodex.activity.MainActivity;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.dto.FragmentVisibilitySubscriber;
import ee.quavodex.dialog.ProgressDialogFragment;
import ee.quavodex.util.AppUtils;

import java.util.ArrayList;

public class ShopsCinemasFragment extends BaseFragment implements OnMapReadyCallback, FragmentVisibilitySubscriber {

    /**
     * Tab tags; they also prefix remembered marker ids, e.g. TAB_STORE followed by the marker
     * position's toString.
     */
    private static final String TAB_STORE = "ee.quavodex.TAB_STORE";
    private static final String TAB_CINEMA = "ee.quavodex.TAB_CINEMA";
    /**
     * Shared by the progress dialog and the data request, so the response and error handlers can
     * both match the request and dismiss the dialog.
     */
    private static final String TAG_REQUEST_UPDATE_LOCATIONS = "ee.quavodex.ShopsCinemasFragment.TAG_REQUEST_UPDATE_LOCATIONS";
    private static final String FAIL_GET_MAP = "ee.quavodex.FAIL_GET_MAP";
    private static final String STATE_IS_REFRESHING = "ee.quavodex.STATE_IS_REFRESHING";
    private static final String CURRENT_TAB = "ee.quavodex.CURRENT_TAB";
    private static final String STORE_BASELOCATION = "ee.quavodex.STORE_BASELOCATION";
    private static final String CINEMA_BASELOCATION = "ee.quavodex.CINEMA_BASELOCATION";
    private static final String LAST_STORE_MARKER_ID = "ee.quavodex.LAST_STORE_MARKER_ID";
    private static final String LAST_CINEMA_MARKER_ID = "ee.quavodex.LAST_CINEMA_MARKER_ID";

    /**
     * Null until onMapReady; updateMapContent returns early until then.
     */
    private GoogleMap googleMap;
    /**
     * Null means not loaded yet. After a response both lists are non-null, possibly empty, which
     * startDataLoad and onRequestFailed use to tell whether data is already on screen.
     */
    private ArrayList<BusinessLocation> stores;
    private ArrayList<BusinessLocation> cinemas;
    /**
     * Set at the end of initTabsAndMap so onResume starts no load before the tabs and map are set
     * up.
     */
    private boolean ready;
    private TabLayout tabLayout;
    /**
     * Tag of the tab whose markers are shown; restored from saved state and used to pick the list,
     * the camera state and the marker memory.
     */
    private String currentTab;

    /**
     * Last camera position per tab, so switching back to a tab returns its map to where the user
     * left it.
     */
    private CameraState storeBaseLocation;
    private CameraState cinemaBaseLocation;
    /**
     * Ids have the form tab tag plus LatLng.toString(); an empty string means nothing is
     * remembered.
     */
    private String lastStoreMarkerId;
    private String lastCinemaMarkerId;
    /**
     * Last tapped marker on any tab; only onMarkerClick sets it, so a tab change does not reset
     * it.
     */
    private Marker selectedMarker;

    /**
     * True while a request is pending; blocks duplicate loads and is cleared only by the response
     * or error for TAG_REQUEST_UPDATE_LOCATIONS.
     */
    private boolean refreshing;
    private boolean visibleToUser;
    /**
     * Created on the first marker and reused for every later marker.
     */
    private BitmapDescriptor markerIcon;

    /**
     * With a null target the current tab's memory is always cleared. With a target, it is cleared
     * only when selectedMarker is null or sits exactly at that target; e.g. a selected marker at
     * (59.43, 24.75) and a target of (59.44, 24.75) keep the memory.
     */
    private void clearLastMarkerIfMoved(LatLng target) {

        if (target != null) {

            // Keep the memory unless the selected marker is at the given position
            if (selectedMarker != null && (selectedMarker.getPosition() == null
                    || selectedMarker.getPosition().latitude != target.latitude || selectedMarker.getPosition().longitude != target.longitude)) {

                return;
            }
        }

        // Forget the remembered marker of the current tab
        if (AppUtils.equalsText(getCurrentTabTag(), TAB_STORE)) {
            lastStoreMarkerId = "";
        } else if (AppUtils.equalsText(getCurrentTabTag(), TAB_CINEMA)) {
            lastCinemaMarkerId = "";
        }
    }

    /**
     * A tap on empty map counts as deselection, so the remembered marker of the current tab is
     * dropped unconditionally.
     */
    private void onMapClick(LatLng target) {

        clearLastMarkerIfMoved(null);
    }

    /**
     * Runs on info-window clicks: it closes the window and forgets the marker when it matches the
     * selected one.
     */
    private void onClusterClicked(Marker marker) {

        if (marker == null) {

            return;
        }

        marker.hideInfoWindow();

        clearLastMarkerIfMoved(marker.getPosition());
    }

    /**
     * Returns the saved camera center for the current tab, otherwise the center of all included
     * coordinates. builder.build() throws IllegalStateException when nothing was included, and
     * addMarkers catches that.
     */
    private LatLng getCameraTarget(LatLngBounds.Builder builder) {

        if (TextUtils.equals(currentTab, TAB_STORE)) {

            return storeBaseLocation != null ? new LatLng(storeBaseLocation.getLatitude(), storeBaseLocation.getLongitude()) : builder.build().getCenter();

        } else if (TextUtils.equals(currentTab, TAB_CINEMA)) {

            return cinemaBaseLocation != null ? new LatLng(cinemaBaseLocation.getLatitude(), cinemaBaseLocation.getLongitude()) : builder.build().getCenter();

        } else {

            return builder.build().getCenter();
        }
    }

    /**
     * Zoom 7 is used whenever the current tab has no saved camera state.
     */
    private float getCameraZoom() {

        if (TextUtils.equals(currentTab, TAB_STORE)) {

            return storeBaseLocation != null ? storeBaseLocation.getZoom() : 7f;

        } else if (TextUtils.equals(currentTab, TAB_CINEMA)) {

            return cinemaBaseLocation != null ? cinemaBaseLocation.getZoom() : 7f;

        } else {

            return 7f;
        }
    }

    /**
     * Reopens the info window of the marker whose id equals the remembered one, so a redraw keeps
     * the user's selection visible.
     */
    private void selectMarkerIfMatch(Marker m, String tabName, String lastMarkerId) {

        if (AppUtils.equalsText(tabName + m.getPosition().toString(), lastMarkerId)) {

            if (!m.isInfoWindowShown()) {

                m.showInfoWindow();
            }
        }
    }

    /**
     * Returns null when there is no tab layout, no selected tab, or the selected position yields
     * no tab.
     */
    private String getCurrentTabTag() {

        if (tabLayout == null || tabLayout.getSelectedTabPosition() == TabLayout.Tab.INVALID_POSITION) {

            return null;
        }

        TabLayout.Tab selected = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());

        return selected == null ? null : (String) selected.getTag();
    }

    /**
     * Clears the map, then adds one marker per location with parseable coordinates; entries with a
     * null or non-numeric latitude or longitude are skipped. The snippet holds the address and,
     * when present, a newline plus the opening text. Afterwards the camera moves to the tab's
     * saved position or the computed one.
     */
    private void addMarkers(ArrayList<? extends BusinessLocation> locations) {


        googleMap.clear();

        googleMap.setOnInfoWindowClickListener(marker -> onClusterClicked(marker));

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        if (googleMap != null && locations != null && locations.size() != 0) {

            for (BusinessLocation location : locations) {

                if (location.getLatitude() != null && location.getLongitude() != null) {

                    try {

                        double lng = Double.parseDouble(location.getLongitude());
                        double lat = Double.parseDouble(location.getLatitude());

                        builder.include(new LatLng(lat, lng));

                        StringBuilder title = new StringBuilder();

                        title.append((TextUtils.isEmpty(location.getName())) ? "" : location.getName());

                        StringBuilder text = new StringBuilder();

                        text.append((TextUtils.isEmpty(location.getAddress())) ? "" : location.getAddress());

                        // The newline is the separator that getInfoContents splits on to fill the
                        // address and opening views.
                        if (!TextUtils.isEmpty(location.getOpenDesc())) {

                            text.append("\n");
                            text.append(getContext().getString(R.string.text_open_x, location.getOpenDesc()));
                        }

                        if (markerIcon == null) {

                            markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_marker);
                        }

                        Marker marker = googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(lat, lng))
                            .title(title.toString())
                            .snippet(text.toString())
                            .icon(markerIcon));

                        // Uses the tab layout's current selection to decide which remembered id to
                        // compare against.
                        if (AppUtils.equalsText(getCurrentTabTag(), TAB_CINEMA)) {

                            selectMarkerIfMatch(marker, TAB_CINEMA, lastCinemaMarkerId);

                        } else if (AppUtils.equalsText(getCurrentTabTag(), TAB_STORE)) {

                            selectMarkerIfMatch(marker, TAB_STORE, lastStoreMarkerId);
                        }

                    } catch (NumberFormatException e) {
                        log.debug("onCoordinateParse: " + e.getMessage());
                    }
                }
            }

            LatLng target;

            // builder.build() throws when no coordinate was included, e.g. when every entry failed
            // to parse; the camera is then left where it was.
            try {

                target = getCameraTarget(builder);

            } catch (IllegalStateException e) {

                log.debug("addMarkers: no valid coordinates: " + e.getMessage());
                return;
            }

            CameraPosition.Builder positionBuilder = new CameraPosition.Builder();
            positionBuilder.target(target);
            positionBuilder.zoom(getCameraZoom());

            CameraPosition targetPosition = positionBuilder.build();

            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(targetPosition));

            // Reopens the tapped marker's window so it stays on screen after the camera move.
            if (selectedMarker != null && selectedMarker.isInfoWindowShown()) {

                selectedMarker.showInfoWindow();
            }
        }
    }

    // Removes the tab of a location type that has no entries
    private void removeTabIfEmpty(ArrayList<BusinessLocation> businessTypeList, String tabName) {

        // Null lists are treated the same as empty ones.
        if (businessTypeList == null || businessTypeList.size() == 0) {

            TabLayout.Tab tab = findTabByTag(tabName);

            if (tabLayout != null && tab != null) {

                tabLayout.removeTab(tab);
            }
        }
    }

    /**
     * Returns until all four pieces exist. It runs from onMapReady, onLocationsUpdated, tab
     * selection and retry, so whichever of these arrives last draws the map.
     */
    private void updateMapContent() {

        if (googleMap == null || stores == null || cinemas == null || tabLayout == null) {

            return;
        }

        // remove tabs with empty data of certain type so user doesn't end up with empty map
        removeTabIfEmpty(stores, TAB_STORE);
        removeTabIfEmpty(cinemas, TAB_CINEMA);

        // if there are now less than 2 tabs, hide the tab layout as there is nothing to choose then
        tabLayout.setVisibility(tabLayout.getTabCount() < 2 ? View.GONE : View.VISIBLE);

        log.debug("ShopCinemas display");

        // Removes the old listener first, so tab.select() below does not fire onTabSelected and
        // recurse into this method, and listeners do not pile up; a fresh one is added afterwards.
        tabLayout.clearOnTabSelectedListeners();

        // Reselect the remembered tab
        TabLayout.Tab tab = findTabByTag(currentTab);

        if (tab != null) {

            tab.select();

        } else {

            // nothing remembered yet, take the currently selected one
            currentTab = getCurrentTabTag();
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

                log.debug("onTabReselected: " + tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                log.debug("onTabUnselected: " + tab.getTag());
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                log.debug("onTabSelected: " + tab.getTag());
                // updateMapContent removes and re-adds this listener before redrawing with the new
                // tab.
                currentTab = (String) tab.getTag();

                updateMapContent();
            }
        });

        // Any tab other than the store tab, including a null currentTab, shows cinemas.
        ArrayList<? extends BusinessLocation> locations = TextUtils.equals(currentTab, TAB_STORE) ? stores : cinemas;
        addMarkers(locations);
    }

    /**
     * Compares tag strings; returns null for an empty tag or when there are no tabs.
     */
    private TabLayout.Tab findTabByTag(String tag) {

        if (TextUtils.isEmpty(tag)) {

            return null;
        }

        if (tabLayout == null || tabLayout.getTabCount() == 0) {

            return null;
        }

        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            if (TextUtils.equals(tabLayout.getTabAt(i).getTag().toString(), tag)) {

                return tabLayout.getTabAt(i);
            }
        }

        return null;
    }

    public static ShopsCinemasFragment newInstance() {

        return new ShopsCinemasFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Restores what onSaveInstanceState wrote; the camera states come back through
        // Serializable.
        if (savedInstanceState != null) {

            refreshing = savedInstanceState.getBoolean(STATE_IS_REFRESHING);
            currentTab = savedInstanceState.getString(CURRENT_TAB);

            // need to restore so that screen rotation doesn't lose and reset the position of the camera
            storeBaseLocation = (CameraState) savedInstanceState.getSerializable("ee.quavodex.STORE_BASELOCATION");
            cinemaBaseLocation = (CameraState) savedInstanceState.getSerializable("ee.quavodex.CINEMA_BASELOCATION");

            lastStoreMarkerId = savedInstanceState.getString(LAST_STORE_MARKER_ID);
            lastCinemaMarkerId = savedInstanceState.getString(LAST_CINEMA_MARKER_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.shops_cinemas_fragment_layout, container, false);

        tabLayout = view.findViewById(R.id.tab_stores_cinemas);

        // On first creation the setup is posted to run after the view is attached; on recreation
        // it runs at once.
        if (savedInstanceState == null) {

            view.post(() -> initTabsAndMap());

        } else {

            initTabsAndMap();
        }

        return view;
    }

    private void initTabsAndMap() {

        // Cinemas is added first, so TabLayout selects it by default unless a remembered tab is
        // reselected later.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        TabLayout.Tab cinemas = tabLayout.newTab();
        cinemas.setText(R.string.shops_cinema_cinema);
        cinemas.setTag(TAB_CINEMA);
        tabLayout.addTab(cinemas);

        TabLayout.Tab stores = tabLayout.newTab();
        stores.setText(R.string.shops_cinema_stores);
        stores.setTag(TAB_STORE);
        tabLayout.addTab(stores);

        // Looks the map up among child fragments by its layout id; onMapReady is called back later
        // with the map.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment_stores_cinemas_mapview);

        if (mapFragment != null) {

            mapFragment.getMapAsync(this);
        }

        ApolloDataManager.subscribeFragment(this);

        updateMapContent();

        // Treated as visible at setup so this first load is not skipped.
        visibleToUser = true;
        startDataLoad(false);

        ready = true;
    }

    /**
     * Skips when a request is pending, or when the fragment is hidden and force is false. It also
     * skips when the manager reports fresh locations, both lists are loaded and force is false; a
     * retry passes force=true and always loads. Otherwise it shows the progress dialog and
     * requests content under the shared tag.
     */
    private void startDataLoad(boolean force) {

        if (this.refreshing) {

            log.debug("startDataLoadIfNeeded - no need, already refreshing ..");
            return;
        }

        if (!this.visibleToUser && !force) {

            log.debug("startDataLoadIfNeeded - no need, not visible ..");
            return;
        } else if (!this.visibleToUser && force) {

            log.debug("startDataLoadIfNeeded - not visible but needed forceUpdate ..");
        }

        if (ApolloDataManager.getInstance(getActivity()).isLocationsFresh(true) && !force & (stores != null && cinemas != null)) {

            log.debug("startDataLoadIfNeeded - no need, we have up to date in Model ..");
            return;
        }

        log.debug("startDataLoadIfNeeded - loading data for locations");

        this.refreshing = true;
        DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), TAG_REQUEST_UPDATE_LOCATIONS);
        ApolloDataManager.getInstance(getActivity()).requestContent(TAG_REQUEST_UPDATE_LOCATIONS);
    }

    /**
     * Creates the current tab's state on first use, then overwrites it with the new target and
     * zoom; with no current tab nothing is saved.
     */
    public void saveCameraPosition(CameraPosition position) {

        if (TextUtils.equals(currentTab, TAB_STORE)) {

            if (storeBaseLocation == null) {

                storeBaseLocation = new CameraState(position);
            }

            storeBaseLocation.setPosition(position.target.latitude, position.target.longitude, position.zoom);

        } else if (TextUtils.equals(currentTab, TAB_CINEMA)) {

            if (cinemaBaseLocation == null) {

                cinemaBaseLocation = new CameraState(position);
            }

            cinemaBaseLocation.setPosition(position.target.latitude, position.target.longitude, position.zoom);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) { // Map is ready
        // Kept before the listeners are set, so updateMapContent at the end can draw.
        this.googleMap = googleMap;

        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);

        // Each camera change is stored for the current tab; getCameraTarget and getCameraZoom read
        // it back on the next redraw.
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

                if (cameraPosition == null) {
                    return;
                }

                saveCameraPosition(cameraPosition);
            }
        });

        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            // Fills the custom layout. A snippet without a newline goes entirely to the address
            // view and hides the opening view; otherwise the first two parts fill address and
            // opening.
            @Override
            public View getInfoContents(Marker marker) {

                View sunshine_view = getActivity().getLayoutInflater().inflate(R.layout.map_fragment_description, null);

                TextView title = (TextView) sunshine_view.findViewById(R.id.map_frag_pos_title);
                TextView address = (TextView) sunshine_view.findViewById(R.id.map_frag_pos_address);
                TextView open = (TextView) sunshine_view.findViewById(R.id.map_frag_pos_open);

                String desc = marker.getSnippet();

                title.setText((TextUtils.isEmpty(marker.getTitle())) ? "" : marker.getTitle());

                if (!TextUtils.isEmpty(desc)) {

                    if (TextUtils.indexOf(marker.getSnippet(), "\n") == -1) {

                        address.setText(desc);
                        open.setVisibility(View.GONE);

                    } else {

                        String[] descArray = desc.split("\n");
                        address.setText(descArray[0]);
                        open.setText(descArray[1]);
                    }
                }

                return sunshine_view;
            }
        });

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                // Remembers the marker as tab tag plus position string, the same form
                // selectMarkerIfMatch compares.
                selectedMarker = marker;

                log.debug("onMarkerClick " + getCurrentTabTag() + " " + marker.getPosition().toString());

                if (AppUtils.equalsText(getCurrentTabTag(), TAB_CINEMA)) {

                    lastCinemaMarkerId = TAB_CINEMA + marker.getPosition();

                } else if (AppUtils.equalsText(getCurrentTabTag(), TAB_STORE)) {

                    lastStoreMarkerId = TAB_STORE + marker.getPosition();
                }

                // Returning false keeps the map's default click handling.
                return false;
            }
        });

        googleMap.setOnMapClickListener((LatLng latLng) -> onMapClick(latLng));

        // Draws at once if the data has already arrived.
        updateMapContent();
    }

    @Override
    public void onResume() {

        super.onResume();

        log.debug("onResume ");

        // Only after setup, so a resume before initTabsAndMap starts no load.
        if (ready) {

            startDataLoad(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putBoolean(STATE_IS_REFRESHING, refreshing);
        outState.putString(CURRENT_TAB, currentTab);
        outState.putSerializable(STORE_BASELOCATION, storeBaseLocation);
        outState.putSerializable(CINEMA_BASELOCATION, cinemaBaseLocation);

        outState.putString(LAST_CINEMA_MARKER_ID, lastCinemaMarkerId);
        outState.putString(LAST_STORE_MARKER_ID, lastStoreMarkerId);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        ApolloDataManager.unsubscribeFragment(this);
    }

    @Subscribe
    public void onLocationsUpdated(StoreAndCinemaLocationsResp resp) {

        log.debug("onLocationsUpdated: " + resp);

        // Only this fragment's own request dismisses the progress dialog and clears refreshing;
        // responses with other tags still replace the lists.
        if (resp.isFor(TAG_REQUEST_UPDATE_LOCATIONS)) {

            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_UPDATE_LOCATIONS);
            refreshing = false;
        }

        stores = resp.getStores();
        // Null lists become empty ones, so updateMapContent's null check passes and the matching
        // tab is removed.
        stores = stores == null ? new ArrayList<BusinessLocation>() : stores;

        cinemas = resp.getCinemas();
        cinemas = cinemas == null ? new ArrayList<BusinessLocation>() : cinemas;

        updateMapContent();
    }

    @Subscribe
    public void onRequestFailed(ErrorResponse e) {

        log.error("onRequestFailed: " + e);

        if (e.isFor(TAG_REQUEST_UPDATE_LOCATIONS)) {

            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_UPDATE_LOCATIONS);
            refreshing = false;

            // Existing data stays on screen; the error dialog appears only when nothing has been
            // loaded yet.
            if (stores != null && cinemas != null) {

                // Do nothing, data is already shown
                return;
            }

            if (googleMap != null) {

                googleMap.clear();
            }

            setEmptyViewVisible(false);
            // Marked not visible, so startDataLoad calls without force do nothing while the dialog
            // is open.
            visibleToUser = false;

            String title = getString(R.string.title_failed_to_load_data);
            String msg = getModel().formatErrorResponse(getContext(), getString(R.string.err_unable_to_get_locations), e);

            MessageDialogFragment dFrag = MessageDialogFragment.newInstance(title, msg, getString(R.string.btn_retry), getString(R.string.btn_cancel), null);
            DialogUtil.showDialogFragment(this, dFrag, FAIL_GET_MAP);
        }
    }

    @Subscribe
    public void onDialogEvent(DialogEvent evt) {

        // Button 0 retries with force and redraws; buttons 1 and 3 switch the host to drawer page
        // 1 instead.
        if (evt.isFor(FAIL_GET_MAP, 0)) { // retry
            setEmptyViewVisible(true);

            startDataLoad(true);
            updateMapContent();

        } else if (evt.isFor(FAIL_GET_MAP, 1) && getActivity() != null ||
                   evt.isFor(FAIL_GET_MAP, 3) && getActivity() != null) {

            ((MainActivity) getActivity()).showDrawerPage(1);
        }
    }

    /**
     * Called as the page is shown or hidden; becoming visible may start a load under
     * startDataLoad's rules.
     */
    @Override
    public void onFragmentVisibilityChanged(boolean visible) {

        log.debug("onDrawerPageVisibilityChanged " + visible);

        this.visibleToUser = visible;

        if (!visible) {
            return;
        }

        startDataLoad(false);
    }

}

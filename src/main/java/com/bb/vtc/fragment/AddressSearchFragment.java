/*
 * Lets the user choose a pickup ("from") and a destination ("to") address, either from tabbed
 * saved lists or by typing into either field to run a Google Maps address search. Tab pages,
 * search results and the current-location row all end in onSelectAddress. That method fills
 * whichever field selectFrom points at and, if the other field is still empty, moves to it. Once
 * both fields hold valid addresses, it checks the distance against a stored maximum, then
 * dismisses and passes both addresses to the control panel handler. setFromAddress, setToAddress
 * and setSelectFrom set the state that the view shows when it is created.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.bb.corelib.adapter.BaseOwnBackstackTabAdapter;
import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.fragment.v4.BaseTabFragment;
import com.bb.corelib.map.GoogleMapService;
import com.bb.corelib.map.IGoogleMapServiceHandler;
import com.bb.corelib.object.TabFragment;
import com.bb.corelib.util.CollectionUtil;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.LocationUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.corelib.widget.ClearableEditText;
import com.bb.vtc.R;
import com.bb.vtc.adapter.AddressAdapter;
import com.bb.vtc.adapter.AddressBookAdapter;
import com.bb.vtc.handler.IAddressBookHandler;
import com.bb.vtc.handler.IAddressHandler;
import com.bb.vtc.handler.IControlPanelHandler;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.util.Configuration;
import com.bb.vtc.util.Constant;
import com.bb.vtc.util.DataUtil;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the address handler for every tab page and as the address book handler for the book
 * page, so any choice made in a child page comes back to onSelectAddress or onEditAddress here.
 */
public class AddressSearchFragment extends BaseTabFragment implements IAddressHandler, IAddressBookHandler {

    /**
     * One tab page that lists addresses and forwards a click to its handlers. Pages of type
     * ADDRESS_OTHER show the list passed to setAddressList. ADDRESS_BOOK pages ignore that list
     * and reload the book from BundleService when their view is made. Only the address book tab
     * sets addressBookHandler.
     */
    public static class AddressListFragment extends BaseFragment {
        /**
         * addressType starts at 0, so a page whose setAddressType is never called is an
         * ADDRESS_OTHER page.
         */
        static final int ADDRESS_OTHER = 0;
        static final int ADDRESS_BOOK = 1;

        AddressAdapter adapter;
        /**
         * Starts as an empty list so the adapter built in onActivityCreated has data even if
         * setAddressList was never called.
         */
        List<JSONObject> addressList = new ArrayList<>();
        int addressType;
        IAddressHandler addressHandler;
        IAddressBookHandler addressBookHandler;

        public void setAddressType(int addressType) {
            this.addressType = addressType;
        }

        public void setAddressHandler(IAddressHandler addressHandler) {
            this.addressHandler = addressHandler;
        }

        public void setAddressBookHandler(IAddressBookHandler addressBookHandler) {
            this.addressBookHandler = addressBookHandler;
        }

        /**
         * Before the view exists the adapter is still null, so only the field changes and
         * onActivityCreated later builds the adapter from it.
         */
        public void setAddressList(List<JSONObject> addressList) {
            this.addressList = addressList;

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }



        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            view = inflater.inflate(R.layout.fragment_address_list, container, false);
            return view;
        }



        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Keeps the soft keyboard hidden while a list page is showing.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            if (addressType == ADDRESS_OTHER) {
                adapter = new AddressAdapter(context, addressList);
            }
            else {
                // The page outlives its view, so the book saved by AddressBookPickFragment is read
                // again each time the view is made.
                addressList = new BundleService(context).loadLocations(Constant.LOCATION_ADDRESS_BOOK);
                adapter = new AddressBookAdapter(context, addressList, addressBookHandler);
            }

            ListView listView = view.findViewById(R.id.list_view);
            listView.setAdapter(adapter);
            // Reads addressList by position; for the book page this is the freshly loaded list,
            // the same one the adapter was given.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    JSONObject data = addressList.get(position);
                    String address = JSONUtil.getString(data, "address");
                    // Entries without an address must be completed in the address book first
                    if (StringUtil.isNullOrEmpty(address)) {
                        addressBookHandler.onEditAddress(data);
                    }
                    else {
                        addressHandler.onSelectAddress(data);
                    }
                }
            });
        }



        /**
         * A tab page leaves the toolbar as the parent set it.
         */
        @Override
        public void updateToolbar() {
        }
    }



    /**
     * Callback for searchPlaceById; it receives the place details object, which carries "error"
     * set to true when the lookup failed.
     */
    interface ISearchAddressHandler {
        void onCompleted(JSONObject data);
    }



    /**
     * addressAdapter and addressList hold the current search results shown in listView; each
     * search response replaces both.
     */
    AddressAdapter addressAdapter;
    ClearableEditText edtFrom, edtTo, edtReturn;
    ImageView imvFrom, imvTo;
    GoogleMapService service;
    ListView listView;
    List<JSONObject> addressList;
    AddressListFragment addressBookFragment;
    JSONObject fromAddress, toAddress, returnAddress;
    /**
     * selectFrom decides which field receives the next chosen address; alreadyEnteredFrom and
     * alreadyEnteredTo are true only when that field holds an address without the "error" flag.
     */
    boolean selectFrom, alreadyEnteredFrom, alreadyEnteredTo;
    ClearableEditText.TextChangedListener fromTextWatcher, toTextWatcher;
    View viewSearch, viewList;
    IControlPanelHandler controlPanelHandler;

    final int MODE_SEARCH = 1;
    final int MODE_LIST = 2;

    /**
     * Starts in list mode, which matches the visibility set in onCreateView; the search result
     * click handler reads mode to decide whether to resolve a place first.
     */
    int mode = MODE_LIST;



    /**
     * Reverse-geocodes the stored current location and selects it as an address. The lat and lng
     * of the stored location are always put; on failure the error text takes the place of both
     * address and name.
     */
    private void showCurrentLocation() {
        BundleService bundleService = new BundleService(context);
        final LatLng currentLocation = bundleService.loadCurrentLocation();

        // A separate service is built here with the Maps API key, while the field service uses the
        // Places API key.
        GoogleMapService service = new GoogleMapService(context, Configuration.getInstance(context).getGoogleMapApiKey());
        service.getAddress(currentLocation, new IGoogleMapServiceHandler() {
            @Override
            public void handleGetPolyline(List<LatLng> list, JSONObject distance, JSONObject duration, Error error) {

            }



            @Override
            public void handleSearchAddress(List<JSONObject> predictions, Error error) {

            }



            @Override
            public void handleSearchPlace(JSONObject data, Error error) {

            }



            @Override
            public void handleGetAddress(String address, Error error) {
                JSONObject data = new JSONObject();
                JSONUtil.put(data, "lat", String.valueOf(currentLocation.latitude));
                JSONUtil.put(data, "lng", String.valueOf(currentLocation.longitude));

                if (error == null) {
                    JSONUtil.put(data, "address", String.valueOf(address));
                    JSONUtil.put(data, "name", String.valueOf(address));
                }
                else {
                    JSONUtil.put(data, "address", error.toString());
                    JSONUtil.put(data, "name", error.toString());
                }
                onSelectAddress(data);
            }
        });
    }



    /**
     * The base tab fragment's onCreateView has to run first, because it provides view, which every
     * lookup below reads.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        addressList = new ArrayList<>();

        View viewCurrentLocation = view.findViewById(R.id.lay_current_location);
        viewCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCurrentLocation();
            }
        });



        imvFrom = view.findViewById(R.id.imv_from);
        imvFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the active field's icon is clickable (see configureSelection), and it shows
                // a back arrow that closes the embedded dialog.
                embeddedDialogHandler.dismiss(false);
            }
        });
        imvTo = view.findViewById(R.id.imv_to);
        imvTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                embeddedDialogHandler.dismiss(false);
            }
        });
        viewSearch = view.findViewById(R.id.view_search);
        viewList = view.findViewById(R.id.view_list);
        viewSearch.setVisibility(View.GONE);
        viewList.setVisibility(View.VISIBLE);

        listView = view.findViewById(R.id.list_view);

        edtFrom = view.findViewById(R.id.edt_from);
        // The text is set before createTextWatcher attaches the watcher, so filling in an existing
        // address does not start a search.
        edtFrom.setText(JSONUtil.getString(fromAddress, "address"));
        edtFrom.setOnClickListener(new ClearableEditText.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFrom = true;
                configureSelection();
            }
        });
        // Touching the field marks it as the active one; returning false lets the edit text still
        // get the touch for focus and cursor placement.
        edtFrom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectFrom = true;
                configureSelection();
                return false;
            }
        });

        // createTextWatcher also registers the watcher on the field; the returned reference lets
        // displayFromAddress re-add it after changing the text.
        fromTextWatcher = createTextWatcher(edtFrom);

        edtTo = view.findViewById(R.id.edt_to);
        edtTo.setOnKeyListener(null);
        edtTo.setText(JSONUtil.getString(toAddress, "address"));
        edtTo.setOnClickListener(new ClearableEditText.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFrom = false;
                configureSelection();
            }
        });
        edtTo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectFrom = false;
                configureSelection();
                return false;
            }
        });

        toTextWatcher = createTextWatcher(edtTo);

        // Switching tab pages hides the keyboard so it does not cover the list.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }



            @Override
            public void onPageSelected(int position) {
                hideSoftKeyboard();
            }



            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });



        // Focuses the field chosen through setSelectFrom before the view was created.
        if (selectFrom) {
            edtFrom.requestFocus();
        }
        else {
            edtTo.requestFocus();
        }

        return view;
    }



    /**
     * Opens AddressBookPickFragment in the dialog for an address book entry, with this fragment as
     * its handler.
     */
    @Override
    public void onEditAddress(JSONObject data) {
        AddressBookPickFragment fragment = new AddressBookPickFragment();
        fragment.setAddressBookHandler(this);
        fragment.setAddress(data);

        addFragmentOnDialog(fragment);
    }



    @Override
    public void onAddressEdited(JSONObject data) {
    }



    /**
     * Swaps between the tab pages and the search result list and records the visible one in mode.
     */
    private void showSearchView(boolean show) {
        if (show) {
            mode = MODE_SEARCH;
            viewList.setVisibility(View.GONE);
            viewSearch.setVisibility(View.VISIBLE);
        }
        else {
            mode = MODE_LIST;
            viewList.setVisibility(View.VISIBLE);
            viewSearch.setVisibility(View.GONE);
        }
    }



    /**
     * Builds a watcher that runs an address search as the user types. A change that adds no
     * characters (count 0), or an empty field, returns to the tab list. Text shorter than the
     * configured minimum returns without changing the view. For example, with a minimum of 3,
     * typing "ab" does nothing and "abc" shows the result list and starts a search. Each later
     * keystroke at or above the minimum starts another search.
     */
    private ClearableEditText.TextChangedListener createTextWatcher(final ClearableEditText editText) {
        ClearableEditText.TextChangedListener textWatcher = new ClearableEditText.TextChangedListener() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }



            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (count == 0) {
                    showSearchView(false);
                }
                else {
                    String keyword = editText.getText().toString();

                    if (StringUtil.isNullOrEmpty(keyword)) {
                        showSearchView(false);
                    }
                    else {
                        int minCharsNumber = Configuration.getInstance(context).startSearchingAddressCharsNumber();
                        if (keyword.length() < minCharsNumber) {
                            return;
                        }

                        showSearchView(true);
                        String countryCode = getString(R.string.country_code);
                        // The search is limited to the app's country code resource and asked for
                        // results in the current language.
                        service.searchAddress(keyword, countryCode, StringUtil.getLanguage(), new IGoogleMapServiceHandler() {
                            @Override
                            public void handleGetPolyline(List<LatLng> list, JSONObject distance, JSONObject duration, Error error) {

                            }



                            @Override
                            public void handleSearchPlace(JSONObject data, Error error) {

                            }



                            @Override
                            public void handleGetAddress(String address, Error error) {

                            }



                            @Override
                            public void handleSearchAddress(List<JSONObject> predictions, Error error) {
                                // Every response starts a new list and adapter, so the results of
                                // an earlier response are dropped and the list is empty while
                                // filtered lookups are still running.
                                addressList = new ArrayList<JSONObject>();
                                addressAdapter = new AddressAdapter(context, addressList);
                                listView.setAdapter(addressAdapter);
                                if (error == null) {
                                    if (CollectionUtil.isNullOrEmpty(predictions)) {
                                        showToast(context.getString(R.string.no_address));
                                    }
                                    else {
                                        boolean filterEnabled = Configuration.getInstance(context).filterAddressEnabled();

                                        // resultList keeps this response's list. A place lookup
                                        // that finishes after a newer response has replaced
                                        // addressList fails the identity check and adds nothing to
                                        // the newer list.
                                        final List<JSONObject> resultList = addressList;
                                        for (int i = 0; i < predictions.size(); i++) {
                                            JSONObject prediction = predictions.get(i);
                                            JSONObject data = new JSONObject();

                                            // The prediction's description serves as both name and
                                            // address; placeId is kept so the place can be
                                            // resolved later.
                                            String name = JSONUtil.getString(prediction, "description");
                                            String placeId = JSONUtil.getString(prediction, "placeId");

                                            JSONUtil.put(data, "name", name);
                                            JSONUtil.put(data, "address", name);
                                            JSONUtil.put(data, "placeId", placeId);

                                            // With filtering on, only places that resolve to a postal code are listed
                                            if (filterEnabled) {
                                                // One details lookup runs per prediction, and each
                                                // entry is added only as its own lookup completes
                                                // with a postal code.
                                                searchPlaceById(placeId, name, new ISearchAddressHandler() {
                                                    @Override
                                                    public void onCompleted(JSONObject data) {
                                                        String postalCode = JSONUtil.getString(data, "postal_code");
                                                        if (!StringUtil.isNullOrEmpty(postalCode) && resultList == addressList) {
                                                            addressList.add(data);
                                                            addressAdapter.notifyDataSetChanged();
                                                        }
                                                    }
                                                });
                                            }
                                            else {
                                                // Without filtering, predictions are listed as they
                                                // are, without coordinates; those are fetched when
                                                // the entry is clicked.
                                                addressList.add(data);
                                                if (addressAdapter != null) {
                                                    addressAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        }

                                        // Set again after each successful response. The bounds
                                        // check covers a click on a position that the current list
                                        // no longer has.
                                        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                if (addressList.size() == 0 || position >= addressList.size()) {
                                                    return;
                                                }

                                                JSONObject data = addressList.get(position);

                                                // In search mode without filtering, the entry is
                                                // only a prediction, so it is resolved through
                                                // searchPlaceById to get full details before it is
                                                // selected. With filtering on, the stored entry is
                                                // already the resolved place.
                                                if (mode == MODE_LIST) {
                                                    onSelectAddress(data);
                                                }
                                                else {
                                                    boolean filterEnabled = Configuration.getInstance(context).filterAddressEnabled();
                                                    if (!filterEnabled) {
                                                        String placeId = JSONUtil.getString(data, "placeId");
                                                        String name = JSONUtil.getString(data, "name");
                                                        searchPlaceById(placeId, name, new ISearchAddressHandler() {
                                                            @Override
                                                            public void onCompleted(final JSONObject data) {
                                                                onSelectAddress(data);
                                                            }
                                                        });
                                                    }
                                                    else {
                                                        onSelectAddress(data);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                                else {
                                    // The list was already replaced by an empty one above, so on
                                    // error the user sees no results and the error text in a
                                    // toast.
                                    showToast(error.toString());
                                }
                            }
                        });
                    }
                }
            }



            @Override
            public void afterTextChanged(Editable editable) {

            }
        };

        editText.addTextChangedListener(textWatcher);
        return textWatcher;
    }



    /**
     * Looks up place details by id with the Places API key. The name from the prediction is always
     * written onto the result. On success a missing address is replaced by a fixed error message
     * string. On failure "error" is set to true, which keeps the matching alreadyEntered flag
     * false in onSelectAddress.
     */
    private void searchPlaceById(final String placeId, final String name, final ISearchAddressHandler searchAddressHandler) {
        String googleMapApiKey = Configuration.getInstance(context).getGooglePlacesAPIKey();
        service.searchPlace(placeId, googleMapApiKey, StringUtil.getLanguage(), new IGoogleMapServiceHandler() {
            @Override
            public void handleGetPolyline(List<LatLng> list, JSONObject distance, JSONObject duration, Error error) {

            }



            @Override
            public void handleSearchAddress(List<JSONObject> predictions, Error error) {

            }



            @Override
            public void handleSearchPlace(JSONObject data, Error error) {
                JSONUtil.put(data, "name", name);

                if (error == null) {
                    String address = JSONUtil.getString(data, "address");
                    if (StringUtil.isNullOrEmpty(address)) {
                        address = context.getString(R.string.error_map_address);
                        JSONUtil.put(data, "address", address);
                    }
                }
                else {
                    JSONUtil.put(data, "error", true);
                }

                searchAddressHandler.onCompleted(data);
            }



            @Override
            public void handleGetAddress(String address, Error error) {

            }
        });
    }



    /**
     * Layout that holds both fields, the tab pager and the search result list.
     */
    @Override
    protected int getViewResId() {
        return R.layout.fragment_address_search;
    }



    @Override
    protected int getPagerResId() {
        return R.id.vp_address;
    }



    @Override
    protected int getTabResId() {
        return R.id.tab_layout;
    }



    /**
     * Uses the child fragment manager because the tab pages are nested inside this fragment.
     */
    @Override
    protected BaseOwnBackstackTabAdapter getAdapter() {
        return new BaseOwnBackstackTabAdapter(getChildFragmentManager());
    }



    /**
     * Builds the tab pages in a fixed order: airport, station, other place, and the address book
     * only for a logged-in user. Once tabFragments is filled, later calls return it unchanged, so
     * the login check applies only when the list is first built. Each getFragment loads its list
     * from BundleService at the time it is called and makes a new page with this fragment as
     * handler.
     */
    @Override
    protected List<TabFragment> getTabFragmentList() {
        if (!CollectionUtil.isNullOrEmpty(tabFragments)) {
            return tabFragments;
        }

        tabFragments = new ArrayList<>();

        final BundleService bundleService = new BundleService(context);
        final AddressSearchFragment searchFragment = this;

        TabFragment airportFragment = new TabFragment() {
            @Override
            public String getTabName() {
                return null;
            }



            @Override
            public View getTabView() {
                LayoutInflater inflater = LayoutInflater.from(context);
                View view = inflater.inflate(R.layout.view_tab_icon_only, null);

                ImageView imvIcon = view.findViewById(R.id.imv_icon);
                imvIcon.setImageResource(R.drawable.tab_airport);

                return view;
            }



            @Override
            public Fragment getFragment() {
                // The airport, station and other-place pages keep the default ADDRESS_OTHER type
                // and get no address book handler.
                List<JSONObject> addressList = bundleService.loadLocations(Constant.LOCATION_AIRPORT);

                AddressListFragment fragment = new AddressListFragment();
                fragment.setAddressList(addressList);
                fragment.setAddressHandler(searchFragment);

                return fragment;
            }
        };

        TabFragment stationFragment = new TabFragment() {
            @Override
            public String getTabName() {
                return null;
            }



            @Override
            public View getTabView() {
                LayoutInflater inflater = LayoutInflater.from(context);
                View view = inflater.inflate(R.layout.view_tab_icon_only, null);

                ImageView imvIcon = view.findViewById(R.id.imv_icon);
                imvIcon.setImageResource(R.drawable.tab_station);

                return view;
            }



            @Override
            public Fragment getFragment() {
                List<JSONObject> addressList = bundleService.loadLocations(Constant.LOCATION_STATION);

                AddressListFragment fragment = new AddressListFragment();
                fragment.setAddressList(addressList);
                fragment.setAddressHandler(searchFragment);

                return fragment;
            }
        };

        TabFragment otherFragment = new TabFragment() {
            @Override
            public String getTabName() {
                return null;
            }



            @Override
            public View getTabView() {
                LayoutInflater inflater = LayoutInflater.from(context);
                View view = inflater.inflate(R.layout.view_tab_icon_only, null);

                ImageView imvIcon = view.findViewById(R.id.imv_icon);
                imvIcon.setImageResource(R.drawable.tab_other_place);

                return view;
            }



            @Override
            public Fragment getFragment() {
                List<JSONObject> addressList = bundleService.loadLocations(Constant.LOCATION_PLACE);

                AddressListFragment fragment = new AddressListFragment();
                fragment.setAddressList(addressList);
                fragment.setAddressHandler(searchFragment);

                return fragment;
            }
        };

        tabFragments.add(airportFragment);
        tabFragments.add(stationFragment);
        tabFragments.add(otherFragment);

        boolean loggedIn = new BundleService(context).isLoggedInUser();

        if (loggedIn) {
            TabFragment tabFragment = new TabFragment() {
                @Override
                public String getTabName() {
                    return null;
                }



                @Override
                public View getTabView() {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    View view = inflater.inflate(R.layout.view_tab_icon_only, null);

                    ImageView imvIcon = view.findViewById(R.id.imv_icon);
                    imvIcon.setImageResource(R.drawable.tab_address_book);

                    return view;
                }



                @Override
                public Fragment getFragment() {
                    List<JSONObject> addressList = bundleService.loadLocations(Constant.LOCATION_ADDRESS_BOOK);

                    // The book page is kept in addressBookFragment and is the only page given
                    // ADDRESS_BOOK and an address book handler.
                    addressBookFragment = new AddressListFragment();
                    addressBookFragment.setAddressType(AddressListFragment.ADDRESS_BOOK);
                    addressBookFragment.setAddressList(addressList);
                    addressBookFragment.setAddressHandler(searchFragment);
                    addressBookFragment.setAddressBookHandler(searchFragment);

                    return addressBookFragment;
                }
            };

            tabFragments.add(tabFragment);
        }

        return tabFragments;
    }



    /**
     * The search service is created here with the Places API key, after the views exist.
     * Redisplaying both addresses goes through the display methods so their text changes do not
     * trigger a search. configureSelection then sets the icons and cursors for the chosen field.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        service = new GoogleMapService(context, Configuration.getInstance(context).getGooglePlacesAPIKey());
        displayFromAddress(fromAddress);
        displayToAddress(toAddress);
        configureSelection();
    }



    /**
     * A null address, or one carrying "error" set to true, leaves the from field counted as not
     * entered; for example, a result of a failed place lookup sets alreadyEnteredFrom to false.
     */
    public void setFromAddress(JSONObject fromAddress) {
        this.fromAddress = fromAddress;
        if (fromAddress == null) {
            alreadyEnteredFrom = false;
        }
        else {
            boolean error = JSONUtil.getBoolean(fromAddress, "error");
            alreadyEnteredFrom = !error;
        }
    }



    /**
     * Same rule as setFromAddress, for the destination field.
     */
    public void setToAddress(JSONObject toAddress) {
        this.toAddress = toAddress;

        if (toAddress == null) {
            alreadyEnteredTo = false;
        }
        else {
            boolean error = JSONUtil.getBoolean(toAddress, "error");
            alreadyEnteredTo = !error;
        }
    }



    public void setSelectFrom(boolean selectFrom) {
        this.selectFrom = selectFrom;
    }



    /**
     * The watcher is detached while the text is set and attached again afterwards; without that
     * order, showing a chosen address would start a new search for its text.
     */
    private void displayToAddress(JSONObject toAddress) {
        this.toAddress = toAddress;
        edtTo.removeTextChangedListener();
        edtTo.setText(JSONUtil.getString(this.toAddress, "address"));
        hideSoftKeyboard(edtTo.getEditText());
        edtTo.addTextChangedListener(toTextWatcher);
    }



    /**
     * Same detach, set and reattach order as displayToAddress, for the from field.
     */
    private void displayFromAddress(JSONObject fromAddress) {
        this.fromAddress = fromAddress;
        edtFrom.removeTextChangedListener();
        edtFrom.setText(JSONUtil.getString(this.fromAddress, "address"));
        hideSoftKeyboard(edtFrom.getEditText());
        edtFrom.addTextChangedListener(fromTextWatcher);
    }



    /**
     * The remaining IAddressHandler callbacks do nothing here; chosen addresses arrive through
     * onSelectAddress.
     */
    @Override
    public void onSelectFromAddress(JSONObject data) {

    }



    @Override
    public void onSelectToAddress(JSONObject data) {

    }



    @Override
    public void onSelectReturnAddress(JSONObject data) {

    }



    @Override
    public void onValidateDeparture() {
    }



    @Override
    public void onValidateAllAddresses() {
    }



    @Override
    public void onShowFullAddress(JSONObject fromAddress, JSONObject toAddress) {

    }



    @Override
    public void onDeselectReturnAddress() {

    }



    @Override
    public void onShowReturnAddress(JSONObject data) {

    }



    /**
     * Puts the chosen address into the active field, closes the search list, then picks the next
     * step from the two entered flags. From done and to empty: select to. To done and from empty:
     * select from. Both done: check the distance. Neither done, for example after a failed lookup
     * on an empty route, leaves the selection as it is.
     */
    @Override
    public void onSelectAddress(JSONObject data) {
        boolean error = JSONUtil.getBoolean(data, "error");

        if (selectFrom) {
            alreadyEnteredFrom = !error;
            displayFromAddress(data);
        }
        else {
            alreadyEnteredTo = !error;
            displayToAddress(data);
        }

        showSearchView(false);

        if (alreadyEnteredFrom && !alreadyEnteredTo) {
            selectFrom = false;
            configureSelection();
        }
        else if (!alreadyEnteredFrom && alreadyEnteredTo) {
            selectFrom = true;
            configureSelection();
        }
        else if (alreadyEnteredFrom && alreadyEnteredTo) {
            // Uses the fromAddress and toAddress fields, which the display calls above have just
            // updated.
            LatLng fromLoc = DataUtil.getLocation(fromAddress, "lat", "lng");
            LatLng toLoc = DataUtil.getLocation(toAddress, "lat", "lng");
            float distance = LocationUtil.distanceBetweenLocations(fromLoc, toLoc);

            BundleService bundleService = new BundleService(context);
            int distanceMax = bundleService.loadDistanceMax();
            // A distanceMax of zero or less turns the check off. Otherwise a route longer than the
            // maximum, such as a distance of 60000 against a maximum of 50000, shows an alert and
            // keeps this fragment open so the user can change an address.
            if (distanceMax > 0 && distance > distanceMax) {
                String distanceValue = DataUtil.getDistanceString(distanceMax, context);
                String message = String.format(context.getString(R.string.destination_too_far), distanceValue);
                showAlert(message);
            }
            else {
                // The fragment is dismissed first, and the control panel is told about both
                // addresses only if a handler was set.
                dismiss(false);

                if (controlPanelHandler != null) {
                    controlPanelHandler.onShowFullAddress(fromAddress, toAddress);
                }
            }
        }
    }



    /**
     * Gives the active field a clickable back-arrow icon and the only visible cursor; the other
     * field shows its from or to marker, which is not clickable.
     */
    private void configureSelection() {
        if (selectFrom) {
            imvFrom.setImageResource(R.mipmap.nav_back);
            imvFrom.setClickable(true);

            imvTo.setImageResource(R.mipmap.to_);
            imvTo.setClickable(false);

            edtFrom.setCursorVisible(true);
            edtTo.setCursorVisible(false);
        }
        else {
            imvTo.setImageResource(R.mipmap.nav_back);
            imvTo.setClickable(true);

            imvFrom.setImageResource(R.mipmap.from_);
            imvFrom.setClickable(false);

            edtFrom.setCursorVisible(false);
            edtTo.setCursorVisible(true);
        }
    }



    public void setControlPanelHandler(IControlPanelHandler controlPanelHandler) {
        this.controlPanelHandler = controlPanelHandler;
    }



    /**
     * Hides the right toolbar button; INVISIBLE keeps its space in the toolbar layout.
     */
    @Override
    public void updateToolbar() {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            ImageButton imbRight = toolbar.findViewById(R.id.btn_toolbar_right);

            if (imbRight != null) {
                imbRight.setVisibility(View.INVISIBLE);
            }
        }
    }
}

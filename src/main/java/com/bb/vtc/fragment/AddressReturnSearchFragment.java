/*
 * Lets the user choose a return address, either from tabbed preset lists (airport, station, other
 * place, plus an address book for logged-in users) or by typing text that is sent to a Google Maps
 * address search. Typing switches the screen between a list mode that shows the tabs and a search
 * mode that shows predictions. A chosen entry, whether from a tab, a prediction or the device's
 * stored current location, ends in onSelectAddress, which refreshes the text field and icon,
 * dismisses the dialog and forwards the address to the control panel handler. The search callbacks
 * use the map service created in onActivityCreated, and onCreateView reads the address given to
 * setAddress.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.bb.corelib.adapter.BaseOwnBackstackTabAdapter;
import com.bb.corelib.fragment.v4.BaseTabFragment;
import com.bb.corelib.map.GoogleMapService;
import com.bb.corelib.map.IGoogleMapServiceHandler;
import com.bb.corelib.object.TabFragment;
import com.bb.corelib.util.CollectionUtil;
import com.bb.corelib.util.JSONUtil;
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
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddressReturnSearchFragment extends BaseTabFragment implements IAddressHandler, IAddressBookHandler {

    /**
     * The two modes match the two panels, viewSearch and viewList; the prediction list's click
     * handler also reads the mode to decide whether a tapped row still needs a place lookup.
     */
    final int MODE_SEARCH = 1;
    final int MODE_LIST = 2;

    IControlPanelHandler controlPanelHandler;
    GoogleMapService service;
    ImageView imvIcon;

    View viewSearch, viewList;
    ListView listView;
    ClearableEditText edtAddress;

    AddressAdapter addressAdapter;
    List<JSONObject> addressList;

    /**
     * Starts in list mode, which matches the visibility that onCreateView sets first.
     */
    int mode = MODE_LIST;
    /**
     * True only when an address is present and is not flagged with "error"; configureSelection
     * reads it to choose the icon, its clickability and the cursor.
     */
    boolean alreadyEnteredAddress;
    JSONObject address;
    /**
     * Set only when the address-book tab builds its fragment, so it stays null for users who are
     * not logged in; each later getFragment call replaces it.
     */
    AddressListFragment addressBookFragment;

    /**
     * Kept in a field so displayAddress can re-attach the same listener after setting text itself.
     */
    ClearableEditText.TextChangedListener textWatcher;

    @Override
    protected int getViewResId() {
        return R.layout.fragment_address_return_search;
    }

    @Override
    protected int getPagerResId() {
        return R.id.vp_address;
    }

    @Override
    protected int getTabResId() {
        return R.id.tab_layout;
    }

    @Override
    protected BaseOwnBackstackTabAdapter getAdapter() {
        return new BaseOwnBackstackTabAdapter(getChildFragmentManager());
    }

    @Override
    protected List<TabFragment> getTabFragmentList() {

        // The tab list is built once; a non-empty cached list is returned as is, so login state is
        // only checked on the first build.
        if (!CollectionUtil.isNullOrEmpty(tabFragments))
            return tabFragments;

        tabFragments = new ArrayList<>();

        // Shared by the anonymous tabs, so each tab loads its locations when its fragment is
        // requested, not when the list is built.
        final BundleService bundleService = new BundleService(context);
        // Inside the anonymous TabFragment classes "this" is the tab, so the outer fragment is
        // captured here to serve as the list fragments' handler.
        final AddressReturnSearchFragment searchFragment = this;

        // The tab name is null because each tab is shown only by the icon view from getTabView.
        TabFragment addressAirport = new TabFragment() {
            @Override
            public String getTabName() {
                return null;
            }

            @Override
            public View getTabView() {

                View viewTab = LayoutInflater.from(context).inflate(R.layout.view_tab_icon_only, null);
                ((ImageView) viewTab.findViewById(R.id.imv_icon)).setImageResource(R.drawable.tab_airport);

                return viewTab;
            }

            @Override
            public Fragment getFragment() {
                List<JSONObject> locations = bundleService.loadLocations(Constant.LOCATION_AIRPORT);

                AddressListFragment addressListFragment = new AddressListFragment();
                addressListFragment.setAddressList(locations);
                addressListFragment.setAddressHandler(searchFragment);

                return addressListFragment;
            }
        };

        TabFragment addressStation = new TabFragment() {
            @Override
            public String getTabName() {
                return null;
            }

            @Override
            public View getTabView() {
                View view = LayoutInflater.from(context).inflate(R.layout.view_tab_icon_only, null);
                ((ImageView) view.findViewById(R.id.imv_icon)).setImageResource(R.drawable.tab_station);

                return view;
            }

            @Override
            public Fragment getFragment() {

                List<JSONObject> locations = bundleService.loadLocations(Constant.LOCATION_STATION);

                AddressListFragment addressListFragment = new AddressListFragment();
                addressListFragment.setAddressList(locations);
                addressListFragment.setAddressHandler(searchFragment);

                return addressListFragment;
            }
        };

        TabFragment addressOtherPlace = new TabFragment() {
            @Override
            public String getTabName() {
                return null;
            }

            @Override
            public View getTabView() {

                View viewTab = LayoutInflater.from(context).inflate(R.layout.view_tab_icon_only, null);
                ((ImageView) viewTab.findViewById(R.id.imv_icon)).setImageResource(R.drawable.tab_other_place);
                return viewTab;
            }

            @Override
            public Fragment getFragment() {

                List<JSONObject> locations = bundleService.loadLocations(Constant.LOCATION_PLACE);

                AddressListFragment addressListFragment = new AddressListFragment();
                addressListFragment.setAddressList(locations);
                addressListFragment.setAddressHandler(searchFragment);

                return addressListFragment;
            }
        };

        tabFragments.add(addressAirport);
        tabFragments.add(addressStation);
        tabFragments.add(addressOtherPlace);

        // The address-book tab is appended only for a logged-in user, so there are three tabs or
        // four, with the address book always last.
        if (new BundleService(context).isLoggedInUser()) {

            TabFragment addressBook = new TabFragment() {
                @Override
                public String getTabName() {
                    return null;
                }

                @Override
                public View getTabView() {

                    View viewTab = LayoutInflater.from(context).inflate(R.layout.view_tab_icon_only, null);
                    ((ImageView) viewTab.findViewById(R.id.imv_icon)).setImageResource(R.drawable.tab_address_book);

                    return viewTab;
                }

                @Override
                public Fragment getFragment() {
                    List<JSONObject> locations = bundleService.loadLocations(Constant.LOCATION_ADDRESS_BOOK);

                    addressBookFragment = new AddressListFragment();
                    // ADDRESS_BOOK makes the list fragment use AddressBookAdapter and also supply
                    // the book handler, which rows without an address text need for editing.
                    addressBookFragment.setAddressType(AddressListFragment.ADDRESS_BOOK);
                    addressBookFragment.setAddressList(locations);
                    addressBookFragment.setAddressHandler(searchFragment);
                    addressBookFragment.setAddressBookHandler(searchFragment);

                    return addressBookFragment;
                }
            };

            tabFragments.add(addressBook);
        }


        return tabFragments;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The code below reads view and viewPager right after this call, so it relies on the base
        // class filling them here from the layout and pager ids above.
        super.onCreateView(inflater, container, savedInstanceState);

        // Starts empty so that, before any search answers, the prediction click guard sees no
        // rows.
        addressList = new ArrayList<>();

        View viewCurrentLocation = view.findViewById(R.id.lay_current_location);
        viewCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCurrentLocation();
            }
        });

        imvIcon = view.findViewById(R.id.imv_icon);

        imvIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon only reacts to clicks when configureSelection made it clickable, which
                // happens when an address was already entered; it then acts as a back button.
                embeddedDialogHandler.dismiss(false);

            }
        });

        viewSearch = view.findViewById(R.id.view_search);
        viewList = view.findViewById(R.id.view_list);
        viewSearch.setVisibility(View.GONE);
        viewList.setVisibility(View.VISIBLE);


        listView = view.findViewById(R.id.list_view);
        edtAddress = view.findViewById(R.id.edt_address);
        // The text is filled before the watcher is attached below, so showing a preset address
        // does not start a search.
        edtAddress.setText(JSONUtil.getString(address, "address"));
        edtAddress.setOnClickListener(new ClearableEditText.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field re-applies the icon and cursor state for the current
                // alreadyEnteredAddress.
                configureSelection();

            }
        });

        // createTextWatcher both builds the listener and attaches it to the field.
        textWatcher = createTextWatcher(edtAddress);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Switching tabs hides the keyboard so it does not cover the newly shown list.
                hideSoftKeyboard();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        edtAddress.requestFocus();

        return view;
    }

    /**
     * Mode and visibility are changed together so the mode field always names the panel on screen.
     */
    private void showSearchView(boolean show) {

        if (show) {
            mode = MODE_SEARCH;
            viewList.setVisibility(View.GONE);
            viewSearch.setVisibility(View.VISIBLE);

        } else {

            mode = MODE_LIST;
            viewList.setVisibility(View.VISIBLE);
            viewSearch.setVisibility(View.GONE);
        }
    }

    private ClearableEditText.TextChangedListener createTextWatcher(final ClearableEditText edtAddress) {

        ClearableEditText.TextChangedListener tw = new ClearableEditText.TextChangedListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // count is the number of characters the change inserted, so any pure deletion
                // returns to the tab lists even if text remains; deleting one letter from "Rue de"
                // gives count 0 and no search.
                if (count == 0) {
                    showSearchView(false);
                    return;
                }

                String address = edtAddress.getText().toString();

                if (StringUtil.isNullOrEmpty(address)) {
                    showSearchView(false);
                    return;
                }

                // Text shorter than the configured minimum keeps the current panel and sends
                // nothing; with a minimum of 3, "Ru" waits and "Rue" searches.
                if (address.length() < Configuration.getInstance(context).startSearchingAddressCharsNumber())
                    return;

                showSearchView(true);

                // The search is limited by the country code string resource and asks for results
                // in the current language.
                service.searchAddress(address,
                        getString(R.string.country_code),
                        StringUtil.getLanguage(),
                        new IGoogleMapServiceHandler() {
                            @Override
                            public void handleGetPolyline(List<LatLng> points, JSONObject distanceMeters, JSONObject durationSeconds, Error error) {

                            }

                            @Override
                            public void handleSearchAddress(List<JSONObject> predictions, Error error) {
                                // Each response gets a new list and adapter, replacing earlier
                                // results; the adapter is attached before filling so rows appear
                                // as they are added.
                                final List<JSONObject> resultList = new ArrayList<>();
                                addressList = resultList;

                                final AddressAdapter resultAdapter = new AddressAdapter(context, resultList);
                                addressAdapter = resultAdapter;
                                listView.setAdapter(addressAdapter);

                                if (error == null) {
                                    if (CollectionUtil.isNullOrEmpty(predictions)) {
                                        showToast(context.getString(R.string.no_address));

                                    } else {

                                        // When address filtering is on, each prediction is
                                        // resolved to place details first and only those with a
                                        // postal code are added, in the order the lookups
                                        // complete.
                                        boolean searchPlaceForDetail = Configuration.getInstance(context).filterAddressEnabled();

                                        for (int i = 0; i < predictions.size(); i++) {
                                            JSONObject prediction = predictions.get(i);
                                            JSONObject address = new JSONObject();

                                            String description = JSONUtil.getString(prediction, "description");
                                            String placeId = JSONUtil.getString(prediction, "placeId");

                                            JSONUtil.put(address, "name", description);
                                            JSONUtil.put(address, "address", description);
                                            JSONUtil.put(address, "placeId", placeId);

                                            if (searchPlaceForDetail) {

                                                // Only places that resolve to a postal code are listed
                                                searchPlaceById(placeId, description, new ISearchAddressHandler() {
                                                    @Override
                                                    public void onCompleted(JSONObject address) {

                                                        String postalCode = JSONUtil.getString(address, "postal_code");

                                                        if (!StringUtil.isNullOrEmpty(postalCode)) {
                                                            resultList.add(address);
                                                            resultAdapter.notifyDataSetChanged();
                                                        }
                                                    }
                                                });

                                            } else {

                                                // Without filtering the entry holds only the
                                                // description and placeId, so its details are looked
                                                // up when it is tapped.
                                                addressList.add(address);

                                                if (addressAdapter != null)
                                                    addressAdapter.notifyDataSetChanged();
                                            }
                                        }

                                        // The click listener is installed only after a response
                                        // with predictions and no error.
                                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                                                // Guards against taps while the result list is still
                                                // empty, for example when filtering has rejected
                                                // every prediction so far.
                                                if (addressList.size() == 0)
                                                    return;

                                                JSONObject address = addressList.get(position);

                                                // In list mode the entry is selected as stored; in
                                                // search mode an unfiltered entry still lacks place
                                                // details and is resolved first, while a filtered
                                                // one already carries them.
                                                if (mode == MODE_LIST) {
                                                    onSelectAddress(address);

                                                } else {

                                                    boolean searchPlaceForDetail = Configuration.getInstance(context).filterAddressEnabled();

                                                    if (!searchPlaceForDetail) {

                                                        String placeId = JSONUtil.getString(address, "placeId");
                                                        String description = JSONUtil.getString(address, "name");

                                                        searchPlaceById(placeId, description, new ISearchAddressHandler() {
                                                            @Override
                                                            public void onCompleted(JSONObject address) {
                                                                onSelectAddress(address);
                                                            }
                                                        });
                                                    } else {

                                                        onSelectAddress(address);

                                                    }
                                                }

                                            }
                                        });
                                    }
                                } else {
                                    // On a search error the list has already been cleared above,
                                    // so only the message is shown.
                                    showToast(error.toString());
                                }

                            }

                            @Override
                            public void handleGetAddress(String address, Error error) {
                            }

                            @Override
                            public void handleSearchPlace(JSONObject placeDetail, Error error) {

                            }
                        });


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        edtAddress.addTextChangedListener(tw);

        return tw;
    }

    /**
     * Asks the service for place details of placeId; the callback sets the name to the prediction
     * text, puts a fallback message in an empty address, or marks the object with "error" on
     * failure, and then always calls the handler with it.
     */
    private void searchPlaceById(String placeId, final String description, final ISearchAddressHandler searchAddressHandler) {
        service.searchPlace(placeId, Configuration.getInstance(context).getGooglePlacesAPIKey(),
                StringUtil.getLanguage(),
                new IGoogleMapServiceHandler() {
                    @Override
                    public void handleGetPolyline(List<LatLng> points, JSONObject distanceMeters, JSONObject durationSeconds, Error error) {

                    }

                    @Override
                    public void handleSearchAddress(List<JSONObject> predictions, Error error) {

                    }

                    @Override
                    public void handleGetAddress(String address, Error error) {

                    }

                    @Override
                    public void handleSearchPlace(JSONObject address, Error error) {

                        // The name is replaced with the prediction text so the selected entry
                        // keeps the label the user saw in the results.
                        JSONUtil.put(address, "name", description);

                        if (error == null) {

                            String add = JSONUtil.getString(address, "address");
                            if (StringUtil.isNullOrEmpty(add)) {
                                add = context.getString(R.string.error_map_address);
                                JSONUtil.put(address, "address", add);
                            }
                        } else {

                            JSONUtil.put(address, "error", true);
                        }

                        searchAddressHandler.onCompleted(address);
                    }
                });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built with the Places API key; the text watcher and searchPlaceById both use this
        // instance.
        service = new GoogleMapService(context, Configuration.getInstance(context).getGooglePlacesAPIKey());
        // displayAddress shows the address without triggering a search, then configureSelection
        // applies the state that setAddress derived.
        displayAddress(address);
        configureSelection();
    }

    /**
     * Stores the initial address and derives alreadyEnteredAddress: null or an object flagged with
     * "error" gives false. It needs to run before onCreateView for the text to show at start.
     */
    public void setAddress(JSONObject address) {
        this.address = address;
        if (address == null) {
            alreadyEnteredAddress = false;
        } else {
            boolean error = JSONUtil.getBoolean(address, "error");
            alreadyEnteredAddress = !error;
        }

    }

    /**
     * The watcher is removed before setText and re-added after, so writing the chosen address into
     * the field does not start a new search.
     */
    private void displayAddress(JSONObject address) {
        this.address = address;

        edtAddress.removeTextChangedListener();
        edtAddress.setText(JSONUtil.getString(address, "address"));
        hideSoftKeyboard(edtAddress.getEditText());
        edtAddress.addTextChangedListener(textWatcher);

    }

    @Override
    public void onDeselectReturnAddress() {

    }

    @Override
    public void onSelectFromAddress(JSONObject fromAddress) {

    }

    @Override
    public void onSelectToAddress(JSONObject toAddress) {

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

    /**
     * Passes the address on unchanged; setControlPanelHandler has to have been called first.
     */
    @Override
    public void onShowReturnAddress(JSONObject address) {
        controlPanelHandler.onShowReturnAddress(address);
    }

    @Override
    public void onSelectReturnAddress(JSONObject toAddress) {

    }

    /**
     * Every selection path ends here: derive the entered flag, show the text, return to list mode,
     * update the icon, close the dialog and only then notify the control panel.
     */
    @Override
    public void onSelectAddress(JSONObject address) {

        boolean error = JSONUtil.getBoolean(address, "error");
        alreadyEnteredAddress = !error;

        displayAddress(address);
        showSearchView(false);

        configureSelection();
        dismiss(false);

        controlPanelHandler.onShowReturnAddress(address);

    }

    /**
     * Used for address-book rows with no address text: opens a pick fragment in the dialog with
     * this fragment as its handler and the row as its address.
     */
    @Override
    public void onEditAddress(JSONObject address) {

        AddressBookPickFragment addressBookPickFragment = new AddressBookPickFragment();
        addressBookPickFragment.setAddressBookHandler(this);
        addressBookPickFragment.setAddress(address);
        addFragmentOnDialog(addressBookPickFragment);
    }

    @Override
    public void onAddressEdited(JSONObject address) {

    }

    /**
     * Reverse-geocodes the stored current location with the Maps API key, not the Places key used
     * by the field's service, and builds an object with string lat and lng.
     */
    private void showCurrentLocation() {
        BundleService bundleService = new BundleService(context);
        final LatLng latLng = bundleService.loadCurrentLocation();
        GoogleMapService service = new GoogleMapService(context, Configuration.getInstance(context).getGoogleMapApiKey());
        service.getAddress(latLng, new IGoogleMapServiceHandler() {
            @Override
            public void handleGetPolyline(List<LatLng> points, JSONObject distanceMeters, JSONObject durationSeconds, Error error) {

            }

            @Override
            public void handleSearchAddress(List<JSONObject> predictions, Error error) {

            }

            @Override
            public void handleGetAddress(String address, Error error) {

                JSONObject addressObj = new JSONObject();

                JSONUtil.put(addressObj, "lat", String.valueOf(latLng.latitude));
                JSONUtil.put(addressObj, "lng", String.valueOf(latLng.longitude));

                if (error == null) {

                    JSONUtil.put(addressObj, "address", String.valueOf(address));
                    JSONUtil.put(addressObj, "name", String.valueOf(address));

                } else {

                    // On failure the error text becomes both address and name; the object has no
                    // "error" key, so onSelectAddress treats it as an entered address.
                    JSONUtil.put(addressObj, "address", error.toString());
                    JSONUtil.put(addressObj, "name", error.toString());

                }
                onSelectAddress(addressObj);

            }

            @Override
            public void handleSearchPlace(JSONObject address, Error error) {

            }
        });
    }

    /**
     * With an entered address the icon becomes a clickable back arrow and the cursor shows;
     * otherwise the return icon is shown, not clickable, and the cursor is hidden.
     */
    private void configureSelection() {

        if (alreadyEnteredAddress) {

            imvIcon.setImageResource(R.mipmap.nav_back);
            imvIcon.setClickable(true);
            edtAddress.setCursorVisible(true);

        } else {

            imvIcon.setImageResource(R.drawable.retour);
            imvIcon.setClickable(false);
            edtAddress.setCursorVisible(false);
        }
    }

    public void setControlPanelHandler(IControlPanelHandler controlPanelHandler) {
        this.controlPanelHandler = controlPanelHandler;
    }

    @Override
    public void updateToolbar() {

        Toolbar toolbar = getToolbar();
        if (toolbar != null) {

            ImageButton btnRight = toolbar.findViewById(R.id.btn_toolbar_right);
            if (btnRight != null) {
                // INVISIBLE rather than GONE keeps the button's space in the toolbar layout.
                btnRight.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Callback for searchPlaceById, called once per lookup with the completed address object.
     */
    interface ISearchAddressHandler {
        void onCompleted(JSONObject address);
    }


    /**
     * Shows one tab's list; the owner sets the type, handlers and list before the fragment is
     * attached, because onActivityCreated builds the adapter from them.
     */
    public static class AddressListFragment extends com.bb.corelib.fragment.v4.BaseFragment {
        /**
         * ADDRESS_OTHER is 0, the int field's default, so tabs that never call setAddressType get
         * the plain AddressAdapter.
         */
        static final int ADDRESS_OTHER = 0;
        static final int ADDRESS_BOOK = 1;

        int addressType;

        List<JSONObject> addressList = new ArrayList<>();
        IAddressHandler addressHandler;
        IAddressBookHandler addressBookHandler;
        AddressAdapter adapter;

        public void setAddressType(int addressType) {
            this.addressType = addressType;
        }

        public void setAddressHandler(IAddressHandler addressHandler) {
            this.addressHandler = addressHandler;
        }

        public void setAddressBookHandler(IAddressBookHandler addressBookHandler) {
            this.addressBookHandler = addressBookHandler;
        }

        public void setAddressList(List<JSONObject> addressList) {
            this.addressList = addressList;
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            view = inflater.inflate(R.layout.fragment_address_list, container, false);

            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Keeps the soft keyboard hidden while a list tab is shown.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // The address-book adapter also receives the book handler, which the plain adapter
            // does not take.
            if (addressType == ADDRESS_OTHER)
                adapter = new AddressAdapter(context, addressList);
            else
                adapter = new AddressBookAdapter(context, addressList, addressBookHandler);

            ListView listView = view.findViewById(R.id.list_view);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows with no address text go to the address-book handler's edit flow, which
                    // only the address-book tab sets; all other rows are selected through
                    // addressHandler.
                    JSONObject data = addressList.get(position);

                    String address = JSONUtil.getString(data, "address");
                    if (StringUtil.isNullOrEmpty(address))
                        addressBookHandler.onEditAddress(data);
                    else
                        addressHandler.onSelectAddress(data);
                }
            });
        }

        /**
         * The list tabs leave the toolbar as the parent fragment configured it.
         */
        @Override
        public void updateToolbar() {

        }
    }
}

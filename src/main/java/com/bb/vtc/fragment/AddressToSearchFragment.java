/*
 * Lets the user pick an address in three ways: by tapping a saved entry in one of the tabbed
 * lists, by typing into the search box to get map predictions, or by tapping the current-location
 * row. Every path ends in onSelectAddress, which shows the address, returns to list mode,
 * dismisses the dialog and passes the JSON object to selectDataHandler. The fragment shares the
 * mode, addressList, addressAdapter and alreadyEnteredAddress fields between the text watcher, the
 * async service callbacks and the item click handlers. Callers set setAddress and
 * setSelectDataHandler before showing it. onCreateView builds the views and the watcher, and
 * onActivityCreated then creates the search service and displays the initial address.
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
import com.bb.corelib.handler.ISelectDataHandler;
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
import com.bb.vtc.service.BundleService;
import com.bb.vtc.util.Configuration;
import com.bb.vtc.util.Constant;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The fragment is itself the IAddressHandler and IAddressBookHandler for every tab list it
 * creates, so a tap in any tab comes back to onSelectAddress or onEditAddress here.
 */
@SuppressWarnings("FieldCanBeLocal")
public class AddressToSearchFragment extends BaseTabFragment implements IAddressHandler, IAddressBookHandler {

    /**
     * The address JSON currently shown in the edit box. The keys used are "address", "name",
     * "lat", "lng", "placeId" and "error".
     */
    JSONObject address;
    /**
     * Assigned only when the address book tab builds its fragment, so it stays null for users who
     * are not logged in.
     */
    AddressListFragment addressBookFragment;
    View viewSearch, viewList;
    ImageView imvIcon;
    ClearableEditText edtAddress;
    ListView listView;
    /**
     * Kept as a field so displayAddress can detach it and attach it again around programmatic text
     * changes.
     */
    ClearableEditText.TextChangedListener textWatcher;
    /**
     * True when the current address exists and carries no "error" flag. configureSelection reads
     * it to choose the icon, its clickability and the cursor.
     */
    boolean alreadyEnteredAddress;
    /**
     * Created in onActivityCreated with the Places API key. The text watcher and searchPlaceById
     * both depend on it.
     */
    GoogleMapService service;
    AddressAdapter addressAdapter;
    /**
     * Each search response replaces this list, and late place-detail callbacks compare their
     * captured list against it to detect that they are stale.
     */
    List<JSONObject> addressList;
    /**
     * Dereferenced without a null check in onSelectAddress, so it must be set before any selection
     * can happen.
     */
    ISelectDataHandler selectDataHandler;

    /**
     * The mode mirrors which of viewSearch and viewList is visible, and showSearchView is the only
     * method that changes it.
     */
    final int MODE_SEARCH = 1, MODE_LIST = 2;
    int mode = MODE_LIST; // select mode by default


    public void setSelectDataHandler(ISelectDataHandler selectDataHandler){
        this.selectDataHandler = selectDataHandler;
    }

    /**
     * Reverse-geocodes the saved current location and selects the result straight away, whether or
     * not the lookup succeeds.
     */
    private void showCurrentLocation(){
        final LatLng currentLocation = new BundleService(context).loadCurrentLocation();
        // This local instance shadows the field and is built with the map API key rather than the
        // Places key that the field uses.
        GoogleMapService service = new GoogleMapService(context, Configuration.getInstance(context).getGoogleMapApiKey());
        service.getAddress(currentLocation, new IGoogleMapServiceHandler() {
            @Override
            public void handleGetAddress(String address, Error error) {
                JSONObject addressObj = new JSONObject();
                // The coordinates are stored as strings, for example 48.85 becomes "48.85".
                String lat = String.valueOf(currentLocation.latitude);
                String lng = String.valueOf(currentLocation.longitude);

                JSONUtil.put(addressObj, "lat", lat);
                JSONUtil.put(addressObj, "lng", lng);
                if (error == null) {
                    JSONUtil.put(addressObj, "address", String.valueOf(address));
                    JSONUtil.put(addressObj, "name", String.valueOf(address));
                } else {
                    // On failure the error text stands in for both the address and the name, but
                    // no "error" flag is set, so onSelectAddress treats the entry as a valid
                    // address.
                    JSONUtil.put(addressObj, "address", error.toString()); //address not available
                    JSONUtil.put(addressObj, "name", error.toString());
                }
                onSelectAddress(addressObj);
            }

            @Override
            public void handleSearchAddress(List<JSONObject> result, Error error) {

            }

            @Override
            public void handleGetPolyline(List<LatLng> listPolyline, JSONObject from, JSONObject to, Error error) {

            }

            @Override
            public void handleSearchPlace(JSONObject result, Error error) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // After the base call the code reads the inherited view and viewPager fields.
        super.onCreateView(inflater, container, savedInstanceState);
        addressList = new ArrayList<>();

        View viewCurrentLocation = view.findViewById(R.id.lay_current_location);
        viewCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCurrentLocation();
            }
        });

        imvIcon = view.findViewById(R.id.imv_icon);
        // A tap on the icon closes the embedded dialog without a selection. configureSelection
        // makes the icon clickable only when an address has already been entered.
        imvIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                embeddedDialogHandler.dismiss(false);
            }
        });

        viewSearch = view.findViewById(R.id.view_search);
        viewList = view.findViewById(R.id.view_list);
        // The screen starts in list mode, which matches the initial value of mode.
        viewSearch.setVisibility(View.GONE);
        viewList.setVisibility(View.VISIBLE);
        listView = view.findViewById(R.id.list_view);
        edtAddress = view.findViewById(R.id.edt_address);
        // The text is set before the watcher is created at the next step, so this initial value
        // does not start a search.
        edtAddress.setText(JSONUtil.getString(address, "address"));
        edtAddress.setOnClickListener(new ClearableEditText.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the box only refreshes the icon and cursor state and does not change the
                // mode.
                configureSelection();
            }
        });

        textWatcher = createTextWatcher(edtAddress);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each tab switch hides the keyboard that was opened for the search box.
                hideSoftKeyboard();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //show keyboard
        edtAddress.requestFocus();

        return view;
    }

    @Override
    public void onEditAddress(JSONObject address) {
        AddressBookPickFragment fragment = new AddressBookPickFragment();
        fragment.setAddressBookHandler(this);
        fragment.setAddress(address);
        addFragmentOnDialog(fragment);
    }

    @Override
    public void onAddressEdited(JSONObject address) {

    }

    /**
     * Swaps which panel is visible and keeps mode in step with it. The item click handler relies
     * on mode to decide whether a tapped row needs a place lookup first.
     */
    private void showSearchView(boolean visible){
        if(visible){
            mode = MODE_SEARCH;
            viewList.setVisibility(View.GONE);
            viewSearch.setVisibility(View.VISIBLE);
        }
        else{
            mode = MODE_LIST;
            viewList.setVisibility(View.VISIBLE);
            viewSearch.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the watcher that turns typing into prediction searches, attaches it to the box and
     * returns it so it can be detached and attached again later.
     */
    private ClearableEditText.TextChangedListener createTextWatcher(final ClearableEditText editText){
        ClearableEditText.TextChangedListener textWatcher = new ClearableEditText.TextChangedListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A count of 0 means no characters were inserted, as when a character is deleted.
                // Any deletion therefore returns to the lists, even if the remaining text is long
                // enough to search.
                if(count==0){
                    showSearchView(false);
                    return;
                }

                String keyword = editText.getText().toString();
                if(StringUtil.isNullOrEmpty(keyword)){
                    showSearchView(false);
                    return;
                }

                // With a minimum of 3, typing "Par" starts a search, while "Pa" changes nothing
                // and leaves the current panel as it is.
                int minChars = Configuration.getInstance(context).startSearchingAddressCharsNumber();
                if(keyword.length()>=minChars) {
                    showSearchView(true);
                    // The search is limited to the app's country code and the device language. The
                    // same fields are replaced each time a response arrives.
                    service.searchAddress(keyword, getString(R.string.country_code), StringUtil.getLanguage(), new IGoogleMapServiceHandler() {
                        @Override
                        public void handleGetAddress(String address, Error error) {
                        }

                        @Override
                        public void handleGetPolyline(List<LatLng> routePoints, JSONObject distance, JSONObject duration, Error error) {
                        }

                        @Override
                        public void handleSearchPlace(JSONObject object, Error error) {
                        }

                        @Override
                        public void handleSearchAddress(List<JSONObject> predictions, Error error) {
                            // A fresh list and adapter are made per response, so rows from an
                            // earlier search disappear even if its callbacks arrive later.
                            AddressToSearchFragment.this.addressList = new ArrayList<>();
                            addressAdapter = new AddressAdapter(context, AddressToSearchFragment.this.addressList);
                            listView.setAdapter(addressAdapter);
                            // The list is captured here so that place-detail callbacks from this
                            // response can tell when a newer search has replaced it.
                            final List<JSONObject> currentList = AddressToSearchFragment.this.addressList;
                            if (error == null) {
                                if (CollectionUtil.isNullOrEmpty(predictions)) {
                                    showToast(context.getString(R.string.no_address));
                                } else {
                                    // When filtering is on, each prediction is resolved to full
                                    // place details, and only details that have a postal code
                                    // reach the list. Rows then appear in callback order, not in
                                    // prediction order.
                                    final boolean checkAddress = Configuration.getInstance(context).filterAddressEnabled();
                                    for (int i = 0; i < predictions.size(); i++) {
                                        final JSONObject prediction = predictions.get(i);

                                        final JSONObject address = new JSONObject();
                                        // A prediction is stored with its description used as both
                                        // the name and the address, plus its placeId for a later
                                        // details lookup.
                                        String description = JSONUtil.getString(prediction, "description");
                                        String placeId = JSONUtil.getString(prediction, "placeId");

                                        JSONUtil.put(address, "name", description);
                                        JSONUtil.put(address, "address", description);
                                        JSONUtil.put(address, "placeId", placeId);
                                        if (checkAddress) {
                                            searchPlaceById(placeId, description, new ISearchAddressHandler() {
                                                @Override
                                                public void onCompleted(JSONObject result) {
                                                    if (currentList != addressList) return; //a newer search replaced this list
                                                    String postalCode = JSONUtil.getString(result, "postal_code");
                                                    if (!StringUtil.isNullOrEmpty(postalCode)) { //keep only addresses with a postal code
                                                        addressList.add(result);
                                                        addressAdapter.notifyDataSetChanged();
                                                    }
                                                }
                                            });
                                        } else {
                                            // With filtering off, the raw predictions are listed
                                            // at once, and their details are fetched only when a
                                            // row is tapped.
                                            addressList.add(address);
                                            if (addressAdapter != null) {
                                                addressAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                    // The listener is attached only after a non-empty prediction
                                    // response, so rows cannot be tapped before the first
                                    // successful search.
                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                            // This guards the moment when a newer search has just
                                            // swapped in an empty list while old rows may still be
                                            // tappable.
                                            if(addressList.size()==0) return;
                                            JSONObject address = addressList.get(i);
                                            // In search mode, rows with filtering off are bare
                                            // predictions and need a details lookup, while rows
                                            // with filtering on are already full place results.
                                            if(mode==MODE_LIST){ //select from list
                                                onSelectAddress(address); //use default handler
                                            }
                                            else if(!Configuration.getInstance(context).filterAddressEnabled()){ //address filter disabled
                                                //call SearchPlace to get the details of the address, then return it to the parent fragment
                                                final String placeId = JSONUtil.getString(address, "placeId");
                                                final String placeName = JSONUtil.getString(address, "name");
                                                searchPlaceById(placeId, placeName, new ISearchAddressHandler() {
                                                    @Override
                                                    public void onCompleted(JSONObject result) {
                                                        onSelectAddress(result);
                                                    }
                                                });
                                            }
                                            else{
                                                onSelectAddress(address);
                                            }
                                        }
                                    });
                                }
                            } else {
                                // A failed search leaves the freshly emptied list showing and
                                // reports the error text in a toast.
                                showToast(error.toString());
                            }
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        // The watcher is attached to the widget here as well as being returned, so the caller must
        // not attach it a second time.
        editText.addTextChangedListener(textWatcher);
        return textWatcher;
    }

    /**
     * A one-method callback that delivers the place JSON built by searchPlaceById.
     */
    interface ISearchAddressHandler{
        void onCompleted(JSONObject place);
    }

    /**
     * Fetches place details for one placeId and always calls the handler back, on failure too. The
     * result carries the prediction's name, a fallback address if none came back, and "error":
     * true when the lookup failed.
     */
    private void searchPlaceById(String placeId, final String placeName, final ISearchAddressHandler searchAddressHandler){
        service.searchPlace(placeId, Configuration.getInstance(context).getGooglePlacesAPIKey(), StringUtil.getLanguage(), new IGoogleMapServiceHandler() {
            @Override
            public void handleGetAddress(String address, Error error) {

            }

            @Override
            public void handleSearchAddress(List<JSONObject> result, Error error) {

            }

            @Override
            public void handleGetPolyline(List<LatLng> listPolyline, JSONObject from, JSONObject to, Error error) {

            }

            @Override
            public void handleSearchPlace(JSONObject result, Error error) {
                // The prediction's name overwrites any name in the result, so the user sees the
                // same text they tapped.
                JSONUtil.put(result, "name", placeName); //keep the name of the selected prediction
                if (error == null) {
                    String address = JSONUtil.getString(result, "address");
                    // An empty address is replaced by a localized error message, so the edit box
                    // never shows blank text for a successful lookup.
                    if(StringUtil.isNullOrEmpty(address)){
                        address = context.getString(R.string.error_map_address);
                        JSONUtil.put(result, "address", address);
                    }
                } else {
                    // onSelectAddress and setAddress read this flag to keep alreadyEnteredAddress
                    // false.
                    JSONUtil.put(result, "error", true);
                }
                searchAddressHandler.onCompleted(result);
            }
        });
    }

    @Override
    protected int getViewResId() {
        return R.layout.fragment_address_to_search;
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
        // The tab list is built once and reused on later calls, as long as it is not empty.
        if (!CollectionUtil.isNullOrEmpty(tabFragments)) {
            return tabFragments;
        }
        this.tabFragments = new ArrayList<>();
        final BundleService bundleService = new BundleService(context);
        // Every tab list reports back to this fragment through this reference.
        final AddressToSearchFragment searchFragment = this;

        //airport
        TabFragment airportTab = new TabFragment() {
            @Override
            public String getTabName() {
                // The tabs show only an icon, so no text name is given.
                return null;
            }

            @Override
            public View getTabView() {
                View tabView = LayoutInflater.from(context).inflate(R.layout.view_tab_icon_only, null);
                ImageView tabIcon = tabView.findViewById(R.id.imv_icon);
                tabIcon.setImageResource(R.drawable.tab_airport);
                return tabView;
            }

            @Override
            public Fragment getFragment() {
                // Each tab's fragment is created with a fresh load of that location category from
                // BundleService.
                List<JSONObject> list = bundleService.loadLocations(Constant.LOCATION_AIRPORT);
                AddressListFragment fragment = new AddressListFragment();
                fragment.setAddressList(list);
                fragment.setAddressHandler(searchFragment);
                return fragment;
            }
        };

        //station
        TabFragment stationTab = new TabFragment() {
            @Override
            public String getTabName() {
                return null;
            }

            @Override
            public View getTabView() {
                View tabView = LayoutInflater.from(context).inflate(R.layout.view_tab_icon_only, null);
                ImageView tabIcon = tabView.findViewById(R.id.imv_icon);
                tabIcon.setImageResource(R.drawable.tab_station);
                return tabView;
            }

            @Override
            public Fragment getFragment() {
                List<JSONObject> list = bundleService.loadLocations(Constant.LOCATION_STATION);
                AddressListFragment fragment = new AddressListFragment();
                fragment.setAddressList(list);
                fragment.setAddressHandler(searchFragment);
                return fragment;
            }
        };

        //other places
        TabFragment otherTab = new TabFragment() {
            @Override
            public String getTabName() {
                return null;
            }

            @Override
            public View getTabView() {
                View tabView = LayoutInflater.from(context).inflate(R.layout.view_tab_icon_only, null);
                ImageView tabIcon = tabView.findViewById(R.id.imv_icon);
                tabIcon.setImageResource(R.drawable.tab_other_place);
                return tabView;
            }

            @Override
            public Fragment getFragment() {
                List<JSONObject> list = bundleService.loadLocations(Constant.LOCATION_PLACE);
                AddressListFragment fragment = new AddressListFragment();
                fragment.setAddressList(list);
                fragment.setAddressHandler(searchFragment);
                return fragment;
            }
        };

        tabFragments.add(airportTab);
        tabFragments.add(stationTab);
        tabFragments.add(otherTab);

        // The address book tab is added only for logged-in users, so there are three tabs or four.
        if (new BundleService(context).isLoggedInUser()) {
            //address book
            TabFragment bookTab = new TabFragment() {
                @Override
                public String getTabName() {
                    return null;
                }

                @Override
                public View getTabView() {
                    View tabView = LayoutInflater.from(context).inflate(R.layout.view_tab_icon_only, null);
                    ImageView tabIcon = tabView.findViewById(R.id.imv_icon);
                    tabIcon.setImageResource(R.drawable.tab_address_book);
                    return tabView;
                }

                @Override
                public Fragment getFragment() {
                    List<JSONObject> list = bundleService.loadLocations(Constant.LOCATION_ADDRESS_BOOK);
                    // Only this tab uses the book adapter and gets the book handler, which lets
                    // entries without an address open the edit screen.
                    addressBookFragment = new AddressListFragment();
                    addressBookFragment.setAddressType(AddressListFragment.ADDRESS_BOOK);
                    addressBookFragment.setAddressList(list);
                    addressBookFragment.setAddressHandler(searchFragment);
                    addressBookFragment.setAddressBookHandler(searchFragment);
                    return addressBookFragment;
                }
            };
            tabFragments.add(bookTab);
        }
        return tabFragments;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The service is created here, after the views exist, and the next two calls need those
        // views. A search that fires before this point has no service to use.
        service = new GoogleMapService(context, Configuration.getInstance(context).getGooglePlacesAPIKey());
        displayAddress(this.address);
        configureSelection();
    }

    /**
     * Called before the fragment is shown. A null address or an address flagged with "error"
     * counts as not entered.
     */
    public void setAddress(JSONObject address){
        this.address = address;
        if(address==null){
            alreadyEnteredAddress = false;
        }
        else{
            boolean error = JSONUtil.getBoolean(address, "error");
            alreadyEnteredAddress = !error;
        }
    }

    /**
     * Replaces the edit box text without starting a new search. The watcher is detached first and
     * attached again afterwards, so it must not be left attached twice.
     */
    private void displayAddress(JSONObject address) {
        this.address = address;
        //prevent search again;
        edtAddress.removeTextChangedListener();
        edtAddress.setText(JSONUtil.getString(address, "address"));
        hideSoftKeyboard(edtAddress.getEditText());
        edtAddress.addTextChangedListener(textWatcher);
    }

    /**
     * Shows one category of addresses and forwards taps to the handlers set by the parent. It
     * holds no search state of its own.
     */
    public static class AddressListFragment extends com.bb.corelib.fragment.v4.BaseFragment {
        /**
         * Because an int field starts at 0, a fragment with no type set behaves as ADDRESS_OTHER.
         */
        static final int ADDRESS_BOOK = 1, ADDRESS_OTHER = 0;
        AddressAdapter adapter;
        List<JSONObject> addressList=new ArrayList<>();
        IAddressHandler addressHandler;
        IAddressBookHandler addressBookHandler;
        int addressType; //can be address book or other

        public void setAddressType(int addressType){
            this.addressType = addressType;
        }

        public void setAddressHandler(IAddressHandler handler) {
            this.addressHandler = handler;
        }

        public void setAddressBookHandler(IAddressBookHandler addressBookHandler){
            this.addressBookHandler = addressBookHandler;
        }

        /**
         * This swaps the list reference. An adapter that was already created keeps the list it was
         * built with.
         */
        public void setAddressList(List<JSONObject> list) {
            addressList = list;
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
            //keep the soft keyboard hidden
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // The type decides the adapter: the book adapter receives the book handler so that its
            // rows can trigger edits.
            if(addressType==ADDRESS_OTHER) {
                adapter = new AddressAdapter(context, addressList);
            }
            else{
                adapter = new AddressBookAdapter(context, addressList, addressBookHandler);
            }
            ListView listView = view.findViewById(R.id.list_view);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes addressList directly, so the adapter's rows must follow
                    // the same order.
                    final JSONObject address = addressList.get(position);
                    //entries without an address are edited first
                    String name = JSONUtil.getString(address, "address");
                    // Entries with an empty "address" go to the edit screen through
                    // addressBookHandler, which only the address book tab sets.
                    if(StringUtil.isNullOrEmpty(name)){
                        addressBookHandler.onEditAddress(address);
                    }
                    else {
                        addressHandler.onSelectAddress(address);
                    }
                }
            });
        }

        @Override
        public void updateToolbar() {

        }
    }

    /**
     * These route-related IAddressHandler callbacks do nothing in this picker.
     */
    @Override
    public void onShowFullAddress(JSONObject start, JSONObject finish){

    }



    @Override
    public void onShowReturnAddress(JSONObject address){

    }

    @Override
    public void onSelectFromAddress(JSONObject address) {

    }

    @Override
    public void onSelectToAddress(JSONObject address) {

    }

    @Override
    public void onSelectReturnAddress(JSONObject address){

    }

    @Override
    public void onDeselectReturnAddress() {

    }

    @Override
    public void onSelectAddress(JSONObject address) {
        // The "error" flag set by searchPlaceById keeps the icon in its non-entered state.
        boolean error = JSONUtil.getBoolean(address, "error");
        alreadyEnteredAddress = !error;
        // The screen is updated before dismissing, so the fields hold the chosen address if the
        // fragment is shown again.
        displayAddress(address);
        showSearchView(false);
        configureSelection();

        dismiss(false);
        // The caller is notified last, after the dialog has been dismissed.
        selectDataHandler.onSelectItem(address);
    }

    @Override
    public void onValidateDeparture() {

    }

    /**
     * When an address has been entered, the icon becomes a clickable back arrow that dismisses the
     * dialog. Otherwise it is a non-clickable destination marker and the cursor is hidden.
     */
    private void configureSelection() {
        if(this.alreadyEnteredAddress){
            imvIcon.setImageResource(R.mipmap.nav_back);
            imvIcon.setClickable(true);
            edtAddress.setCursorVisible(true);
        }
        else {
            imvIcon.setImageResource(R.mipmap.to);
            imvIcon.setClickable(false);
            edtAddress.setCursorVisible(false);
        }
    }



    @Override
    public void onValidateAllAddresses(){

    }

    @Override
    public void updateToolbar() {
        // The right-hand toolbar button is made invisible rather than gone, so the layout keeps
        // its space.
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            ImageButton btnNextButton = toolbar.findViewById(R.id.btn_toolbar_right);
            if (btnNextButton != null) {
                btnNextButton.setVisibility(View.INVISIBLE);
            }
        }
    }
}

/*
 * Lets the user edit one address-book entry. It shows the entry's label, type icon and current
 * address, and searches for addresses as the user types. When a suggestion is tapped, it fetches
 * that place's details, merges them into the entry and creates or updates the entry on the server.
 * The address book returned by the server is saved locally and the screen is popped; the toolbar
 * trash button deletes the entry in the same way. The entry passed to setAddress is read in
 * onActivityCreated and updateToolbar, so it should be set before the fragment is shown.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bb.corelib.handler.IConfirmHandler;
import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.map.GoogleMapService;
import com.bb.corelib.map.IGoogleMapServiceHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.CollectionUtil;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.corelib.widget.ClearableEditText;
import com.bb.vtc.R;
import com.bb.vtc.adapter.AddressAdapter;
import com.bb.vtc.handler.IAddressBookHandler;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.NetworkService;
import com.bb.vtc.util.Configuration;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressBookPickFragment extends BaseFragment implements IServiceResultHandler {

    ClearableEditText edtAddress;
    TextView txvType;
    ImageView imvIcon;
    ListView listView;
    AddressAdapter adapter;
    /**
     * Holds the current search suggestions; every search reply replaces it with a new list and a
     * new adapter.
     */
    List<JSONObject> addressList;
    /**
     * Built in onActivityCreated; both the search watcher and searchPlaceById go through it.
     */
    GoogleMapService service;
    ClearableEditText.TextChangedListener textWatcher;
    /**
     * The entry being edited. Place details are merged into it, and whether it has an id decides
     * between create and update and whether delete is offered.
     */
    JSONObject address;
    IAddressBookHandler addressBookHandler;
    String addressName;

    public void setAddressBookHandler(IAddressBookHandler addressBookHandler) {
        this.addressBookHandler = addressBookHandler;
    }

    public void setAddress(JSONObject address) {
        this.address = address;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_address_book_pick, container, false);

        listView = view.findViewById(R.id.list_view);
        imvIcon = view.findViewById(R.id.imv_icon);
        txvType = view.findViewById(R.id.txv_type);
        edtAddress = view.findViewById(R.id.edt_address);
        // The watcher is kept so that displayAddress can detach it and attach it again around
        // setting the text from code; createTextWatcher also attaches it straight away.
        textWatcher = createTextWatcher(edtAddress);

        ImageView imvBack = view.findViewById(R.id.imv_back);
        imvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStackImmediate();
            }
        });

        return view;
    }


    private ClearableEditText.TextChangedListener createTextWatcher(final ClearableEditText editText) {
        ClearableEditText.TextChangedListener watcher = new ClearableEditText.TextChangedListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted. A deletion reports zero, so
                // only typing or pasting starts a search, never erasing.
                if (count != 0) {
                    // The search uses the whole current text, not just the inserted characters, so
                    // typing "Main" one letter at a time sends four searches.
                    final String keyword = editText.getText().toString();
                    if (StringUtil.isNullOrEmpty(keyword) == false) {
                        service.searchAddress(keyword, getString(R.string.country_code), getString(R.string.country_code), new IGoogleMapServiceHandler() {
                            @Override
                            public void handleGetAddress(String address, Error err) {

                            }

                            @Override
                            public void handleGetPolyline(List<LatLng> polyline, JSONObject distance, JSONObject duration, Error err) {

                            }

                            @Override
                            public void handleSearchPlace(JSONObject place, Error err) {

                            }

                            @Override
                            public void handleSearchAddress(List<JSONObject> addresses, Error err) {
                                // A fresh list and adapter are set before the reply is checked, so
                                // old suggestions disappear even when the search fails or finds
                                // nothing.
                                addressList = new ArrayList<JSONObject>();
                                adapter = new AddressAdapter(context, addressList);
                                listView.setAdapter(adapter);

                                if (err == null) {
                                    if (CollectionUtil.isNullOrEmpty(addresses)) {
                                        showToast(context.getString(R.string.no_address));
                                    } else {
                                        // Each suggestion uses the description as both its name
                                        // and its address, and keeps the placeId needed to fetch
                                        // details when it is tapped.
                                        for (int i = 0; i < addresses.size(); ++i) {
                                            JSONObject data = addresses.get(i);
                                            JSONObject address = new JSONObject();
                                            String displayText = JSONUtil.getString(data, "description");
                                            String placeId = JSONUtil.getString(data, "placeId");
                                            JSONUtil.put(address, "name", displayText);
                                            JSONUtil.put(address, "address", displayText);
                                            JSONUtil.put(address, "placeId", placeId);
                                            addressList.add(address);
                                            adapter.notifyDataSetChanged();
                                        }
                                        // Set again after every search that returns results. It
                                        // reads addressList when clicked, so position indexes into
                                        // the suggestions currently shown.
                                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                hideSoftKeyboard();
                                                if (addressList.size() != 0) {
                                                    JSONObject addressData = addressList.get(position);
                                                    String placeId = JSONUtil.getString(addressData, "placeId");
                                                    String addressName = JSONUtil.getString(addressData, "name");
                                                    searchPlaceById(placeId, addressName, new ISearchAddressHandler() {
                                                        @Override
                                                        public void onCompleted(JSONObject placeData) {
                                                            // A null place, or one that searchPlaceById flagged
                                                            // with error, stops here before the entry is changed
                                                            // or sent.
                                                            if (placeData == null || placeData.optBoolean("error", false)) {
                                                                showToast(context.getString(R.string.error_map_address));
                                                                return;
                                                            }
                                                            // address here is the fragment's entry field,
                                                            // because the loop's local of the same name is out
                                                            // of scope. The entry keeps its own name and id and
                                                            // only takes the place's address, postal code and
                                                            // coordinates.
                                                            JSONUtil.put(address, "address", JSONUtil.getString(placeData, "address"));
                                                            JSONUtil.put(address, "postal_code", JSONUtil.getString(placeData, "postal_code"));
                                                            // lat and lng are copied as strings, read with
                                                            // getString from the place details.
                                                            JSONUtil.put(address, "lat", JSONUtil.getString(placeData, "lat"));
                                                            JSONUtil.put(address, "lng", JSONUtil.getString(placeData, "lng"));
                                                            showWaitingDialog(context.getString(R.string.processing_request));
                                                            NetworkService service = new NetworkService(context);
                                                            // An entry without an id is new and is created; an
                                                            // entry with an id is updated. Both replies go to
                                                            // onReceiveResult.
                                                            if (StringUtil.isNullOrEmpty(JSONUtil.getString(address, "id"))) {
                                                                service.createAddress(address, AddressBookPickFragment.this);
                                                            } else {
                                                                service.updateAddress(address, AddressBookPickFragment.this);
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    showToast(err.toString());
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        editText.addTextChangedListener(watcher);
        return watcher;
    }

    /**
     * Handles create and update replies. If handleSessionExpired reports an expired session,
     * nothing else happens. Otherwise a success must carry the whole address book as a JSONArray,
     * which replaces the saved copy before the screen is popped.
     */
    @Override
    public void onReceiveResult(ServiceResult serviceResult) {
        hideWaitingDialog();
        if (handleSessionExpired(serviceResult) == false) {
            if (serviceResult.containsNoError()) {
                JSONArray data = (JSONArray) serviceResult.getData();
                BundleService bundleService = new BundleService(context);
                bundleService.saveAddressBook(JSONUtil.convertJSONArray(data));
                getFragmentManager().popBackStackImmediate();
            } else {
                showAlert(serviceResult.toString());
            }
        }
    }

    /**
     * Fetches place details by placeId and calls the handler with the place object for each reply,
     * turning a failed lookup into an error flag on that object instead of passing the error on.
     */
    private void searchPlaceById(String placeId, final String placeName, final ISearchAddressHandler searchAddressHandler) {
        service.searchPlace(placeId, Configuration.getInstance(context).getGooglePlacesAPIKey(), StringUtil.getLanguage(), new IGoogleMapServiceHandler() {
            @Override
            public void handleGetAddress(String address, Error err) {

            }

            @Override
            public void handleGetPolyline(List<LatLng> polyline, JSONObject distance, JSONObject duration, Error err) {

            }

            @Override
            public void handleSearchAddress(List<JSONObject> addressList, Error err) {

            }

            @Override
            public void handleSearchPlace(JSONObject place, Error err) {
                // The name is set before the error check, so the tapped suggestion's name is on
                // the result even when the lookup fails.
                JSONUtil.put(place, "name", placeName);
                if (err == null) {
                    String address = JSONUtil.getString(place, "address");
                    // An empty address is replaced with the map error text, so the entry still
                    // gets a readable address string.
                    if (StringUtil.isNullOrEmpty(address)) {
                        address = context.getString(R.string.error_map_address);
                        JSONUtil.put(place, "address", address);
                    }
                } else {
                    // The caller checks this flag through optBoolean("error", false), so a place
                    // without the flag counts as a success.
                    JSONUtil.put(place, "error", true);
                }
                searchAddressHandler.onCompleted(place);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The service is built with the Places API key from the configuration before displayData
        // attaches the watcher again, so searches can run from then on.
        service = new GoogleMapService(context, Configuration.getInstance(context).getGooglePlacesAPIKey());

        displayData();
    }

    /**
     * Shows the entry's label and type icon, puts its address in the field without starting a
     * search, and begins with an empty suggestion list.
     */
    private void displayData() {
        txvType.setText(JSONUtil.getString(address, "name"));
        // Sub type codes: 61 home, 62 work, 63 other place
        String id = JSONUtil.getString(address, "sub_type");
        // resId stays 0 for any other sub type, for example "64", so no image is set and the icon
        // keeps what the layout gave it.
        int resId = 0;
        if (id.equals("61")) {
            resId = R.mipmap.home;
        } else if (id.equals("62")) {
            resId = R.mipmap.work;
        } else if (id.equals("63")) {
            resId = R.mipmap.other_place;
        }
        if (resId > 0) {
            imvIcon.setImageResource(resId);
        }
        displayAddress(address);
        addressList = new ArrayList<JSONObject>();
        adapter = new AddressAdapter(context, addressList);
        listView.setAdapter(adapter);
    }

    private void displayAddress(JSONObject address) {
        this.address = address;
        // The watcher is detached while the text is set so that filling the field does not start a
        // search, and is attached again afterwards.
        edtAddress.removeTextChangedListener();
        edtAddress.setText(JSONUtil.getString(address, "address"));
        // Hides the keyboard for the address field, so showing an entry does not leave the field
        // ready for typing.
        hideSoftKeyboard(edtAddress.getEditText());
        edtAddress.addTextChangedListener(textWatcher);
    }

    @Override
    public void updateToolbar() {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            // Removes the navigation icon and sets an empty click listener, so toolbar navigation
            // does nothing here; going back is done through imv_back.
            toolbar.setNavigationIcon(null);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });

            ImageButton imbDelete = toolbar.findViewById(R.id.btn_toolbar_right);
            if (imbDelete != null) {
                // The trash button is shown only for an entry that already has an id. A new entry
                // has nothing to delete, so the button is made invisible but keeps its space in
                // the toolbar.
                if (StringUtil.isNullOrEmpty(JSONUtil.getString(address, "id"))) {
                    imbDelete.setVisibility(View.INVISIBLE);
                } else {
                    imbDelete.setVisibility(View.VISIBLE);
                    imbDelete.setImageResource(R.mipmap.trash);
                    imbDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showConfirm(context.getString(R.string.confirm_delete_address), context.getString(R.string.yes), context.getString(R.string.no), new IConfirmHandler() {
                                @Override
                                public void onConfirm() {
                                    showWaitingDialog(context.getString(R.string.processing_request));
                                    NetworkService service = new NetworkService(context);
                                    // The id is read when the user confirms, from the entry as it
                                    // is at that moment.
                                    String id = JSONUtil.getString(address, "id");
                                    service.deleteAddress(id, new IServiceResultHandler() {
                                        @Override
                                        public void onReceiveResult(ServiceResult serviceResult) {
                                            hideWaitingDialog();
                                            if (serviceResult.containsNoError()) {
                                                Object data = serviceResult.getData();
                                                BundleService bundleService = new BundleService(context);
                                                // Reply data that is not a JSONArray, including
                                                // null, saves an empty address book instead.
                                                if (data instanceof JSONArray) {
                                                    JSONArray addressBook = (JSONArray) data;
                                                    bundleService.saveAddressBook(JSONUtil.convertJSONArray(addressBook));
                                                } else {
                                                    bundleService.saveAddressBook(new ArrayList<JSONObject>());
                                                }
                                                getFragmentManager().popBackStackImmediate();
                                            } else {
                                                showAlert(serviceResult.toString());
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onCancel() {

                                }
                            });


                        }
                    });
                }
            }
        }
    }

    /**
     * Callback used by searchPlaceById. place holds the fetched details with the tapped name
     * added, and an error flag set to true if the lookup failed.
     */
    interface ISearchAddressHandler {
        void onCompleted(JSONObject place);
    }
}

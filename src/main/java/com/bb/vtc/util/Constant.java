/*
 * Collects the app's shared constant values in one class: key names for data fields and stored
 * preferences, codes for user types, orders, trips, payments, documents, errors, menus and
 * screens, plus date patterns and a few settings. No method runs here; other classes read the
 * public static fields directly. Every field except SUPPORTED_LANGUAGES is a String or primitive
 * compile-time constant, so its value is copied into each class that reads it, and changing one
 * here takes effect only once those classes are rebuilt. Many codes are strings of digits that
 * must be compared as text, while order status is an int built from bit flags.
 */
package com.bb.vtc.util;

import java.util.Arrays;
import java.util.List;

public class Constant {
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public static final int TIMER_INTERVAL = 5;

	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

	/**
	 * Held as bare digits with no plus sign and no leading zeros, so any code that needs the
	 * international form has to add the prefix itself.
	 */
	public static final String PHONE_CODE_VN = "84";

	/**
	 * As a constant true, this switches a feature when the code is built rather than at run time,
	 * so flipping it needs every class that tests it to be rebuilt.
	 */
	public static final boolean ENABLE_BOTTOM_BUTTON = true;

	/**
	 * Stored as a fraction, not a percent: 0.2 means 20 percent, so an amount of 50 times this
	 * value gives a tax of 10, and multiplying by 20 instead would be a hundred times too large.
	 */
	public static final double VAT_PERCENTAGE = 0.2;

	public static final double ALPHA = 0.7;

	public static final double ALPHA_2 = 0.9;

	//********** USER TYPE **********
	public static final String USER_TYPE_CLIENT = "1";
	/**
	 * User type codes are digit strings and must be compared with equals, not ==. They do not run
	 * in sequence, so they cannot be produced by counting. Sorting them as text puts "10" before
	 * "2", because comparison goes character by character.
	 */
	public static final String USER_TYPE_AUTO_ENTERPRENEUR = "2";
	public static final String USER_TYPE_COMPANY_NOT_DRIVER = "4";
	public static final String USER_TYPE_COMPANY_AND_DRIVER = "6";
	public static final String USER_TYPE_DRIVER_IN_COMPANY = "7";
	public static final String USER_TYPE_AGENT = "8";
	public static final String USER_TYPE_BENEFICIARY = "10";

	//********** PAYMENT TYPE **********
	public static final String PAYMENT_TYPE_CREDIT_CARD = "credit_card";
	/**
	 * Payment type values are lowercase with underscores, and a match must use exactly this
	 * spelling.
	 */
	public static final String PAYMENT_TYPE_IN_ACCOUNT = "in_account";
	public static final String PAYMENT_TYPE_CASH = "cash";

	//********** PAYMENT GATE WAY **********
	public static final String PAYGATE_PAYPAL = "paypal";
	/**
	 * Gateway names are lowercase; equals is case-sensitive, so "PayPal" would not match
	 * PAYGATE_PAYPAL.
	 */
	public static final String PAYGATE_STRIPE = "stripe";

	// Map params
	public static final float ZOOM_LEVEL = 16.0f;
	public static final int ROUTE_WIDTH = 5;

	// Device
	public static final String ANDROID = "android";

	//person who using the app
	public static final String COMPANY = "1";
	/**
	 * This code set is separate from the USER_TYPE set above, even though the values overlap: "1"
	 * here also equals USER_TYPE_CLIENT, and "2" also equals USER_TYPE_AUTO_ENTERPRENEUR. A value
	 * read without knowing which set it came from cannot be told apart.
	 */
	public static final String DRIVER = "0";
	public static final String BENEFICIARY = "2";

	//********** DATE FORMAT **********
	public static final String FORMAT_DATE_APP = "dd/MM/yyyy";
	/**
	 * The app pattern puts the day first with slashes, while the backend patterns put the year
	 * first with dashes. Converting between them means parsing with one pattern and formatting
	 * with the other. In Java date patterns MM is the month and mm the minute, and HH is the
	 * 24-hour clock, so a quarter past two in the afternoon prints as 14:15:00.
	 */
	public static final String FORMAT_DATE_BACKEND = "yyyy-MM-dd";
	public static final String FORMAT_DATE_TIME_BACKEND = "yyyy-MM-dd HH:mm:ss";

	//********** ORDER TYPE **********
	public static final String ORDER_TYPE_IMMEDIATE = "0";
	/**
	 * Order type codes are the strings "0" and "1". The map keys further down, such as
	 * order_0_free_wait_min, embed the same digit after "order_".
	 */
	public static final String ORDER_TYPE_RESERVATION = "1";
	/**
	 * Shares the value "1" with ORDER_TYPE_RESERVATION, so equals cannot tell these two constants
	 * apart; a check against one also matches the other.
	 */
	public static final String ORDER_TYPE_RESERVATION_STATION_DEPATURE = "1";

	//********** KEY ITEM **********
	public static final String KEY_STATUS = "status";
	/**
	 * Key values must match the field names on the other side exactly, including case and
	 * separators. The constant name does not always mirror its string, so read the value, not the
	 * name, when matching a field.
	 */
	public static final String KEY_ID = "id";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_DRIVER_ID = "driver_id";
	public static final String KEY_FIRST_NAME = "first_name";
	public static final String KEY_LAST_NAME = "last_name";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_COUNTRY = "country";
	public static final String KEY_COUNTRY_CODE = "country_code";
	public static final String KEY_VALUE_ID = "value_id";
	public static final String KEY_CREDENTIALS = "credentials";
	public static final String KEY_MAP = "map";
	public static final String KEY_API_KEY = "api_key";
	public static final String KEY_LAT = "lat";
	public static final String KEY_LNG = "lng";
	public static final String KEY_ORDER_LIST = "order_list";
	public static final String KEY_ORDER_ID = "order_id";
	public static final String KEY_ORDER = "order";
	/**
	 * Holds the same string, "order", as KEY_ORDER above, so both constants read and write the
	 * same field.
	 */
	public static final String KEY_ORDER_USER = "order";
	public static final String KEY_ORDER_DRIVER = "order_driver";
	/**
	 * The selected keys differ from the plain order keys only by the "selected_" prefix. Using the
	 * wrong one makes the data land under a different name.
	 */
	public static final String KEY_SELECTED_ORDER_USER = "selected_order";
	public static final String KEY_SELECTED_ORDER_DRIVER = "selected_order_driver";
	public static final String KEY_TYPE = "type";
	public static final String KEY_ORDER_TYPE = "order_type";
	public static final String KEY_SESSION_ID = "session_id";
	public static final String KEY_ERROR = "error";
	/**
	 * The constant name is shortened but the value is the full word "message".
	 */
	public static final String KEY_MSG = "message";
	public static final String KEY_CONFIRM_MSG = "confirm_message";
	public static final String KEY_ACCESS_TOKEN = "access_token";
	public static final String KEY_GATEWAYS = "gateways";
	public static final String KEY_ADDRESS = "address";
	public static final String KEY_CITY = "city";
	public static final String KEY_POST_CODE = "post_code";
	public static final String KEY_FILE_URL = "file_url";
	public static final String KEY_DOC_TYPE = "doc_type";
	public static final String KEY_DOCS = "docs";
	public static final String KEY_CHANGED = "changed";
	public static final String KEY_NEED_EDIT_PROFILE = "need_edit_profile";
	public static final String KEY_NEED_LOGIN = "need_login";
	public static final String KEY_VALUE = "value";
	public static final String KEY_VALUES = "values";
	public static final String KEY_AVAIL = "avail";
	public static final String KEY_VALIDATED = "validated";
	public static final String KEY_INFO = "info";
	public static final String KEY_REGISTER_USER = "register_user";
	public static final String KEY_REGISTER_CLIENT = "register_client";
	public static final String KEY_DATA = "data";
	public static final String KEY_PARAMS = "params";
	public static final String KEY_TIME_UNIT = "time_unit";
	public static final String KEY_DISTANCE_UNIT = "distance_unit";
	/**
	 * These two strings are repeated by KEY_CURRENT_NAME and KEY_CURRENT_SYMBOL further down, so
	 * either pair reaches the same fields.
	 */
	public static final String KEY_CURRENCY_NAME = "currency_name";
	public static final String KEY_CURRENCY_SYMBOL = "currency_symbol";
	public static final String KEY_BRAND_ID = "brand_id";
	public static final String KEY_MODEL_ID = "model_id";
	public static final String KEY_VEHICLE_TYPE_ID = "vehicle_type_id";
	public static final String KEY_COMPANY_ID = "company_id";
	public static final String KEY_TWEET = "tweet";
	public static final String KEY_LINK = "link";
	public static final String KEY_CANDIDATE_DRIVERS = "candidate_drivers";
	public static final String KEY_TOTAL = "total";
	public static final String KEY_LANG = "lang";
	public static final String KEY_CARDS = "cards";
	public static final String KEY_CREDIT_CARDS = "credit_cards";
	public static final String KEY_ADDRESS_BOOK = "address_book";
	public static final String KEY_NATIONALITY = "nationality";
	public static final String KEY_BIRTH_DATE = "birth_date";
	public static final String KEY_IS_DEFAULT = "is_default";
	/**
	 * The binary keys are distinct from the id_card_recto, id_card_verso and photo keys declared
	 * later, so a binary upload and a stored reference sit under different names.
	 */
	public static final String KEY_BINARY_PHOTO = "binary_photo";
	public static final String KEY_BINARY_ID_CARD_RECTO = "binary_id_card_recto";
	public static final String KEY_BINARY_ID_CARD_VERSO = "binary_id_card_verso";
	public static final String KEY_PHOTO = "photo";

	public static final String KEY_TVA_INTRACOM_NUMBER = "tva_intracom_number";
	public static final String KEY_SIREN_NUMBER = "siren_number";
	public static final String KEY_BOSS_PHONE_NUMBER = "boss_phone_number";
	public static final String KEY_COMPANY_NAME = "company_name";
	public static final String KEY_COMPANY_ADDRESS = "company_address";
	public static final String KEY_TRANSPORT_LICENSE_NO = "transport_license_number";
	public static final String KEY_EXPIRATION = "expiration";
	public static final String KEY_COMPANY = "company";
	/**
	 * These expiry keys are spelled out in full, while KEY_EXP_MONTH and KEY_EXP_YEAR below use
	 * "exp_". The two pairs name different fields.
	 */
	public static final String KEY_EXPIRY_MONTH = "expiry_month";
	public static final String KEY_EXPIRY_YEAR = "expiry_year";
	public static final String KEY_IBAN = "iban";
	public static final String KEY_MANAGER_EMAIL = "manager_email";
	public static final String KEY_MANAGER_FIRST_NAME = "manager_first_name";
	public static final String KEY_MANAGER_LAST_NAME = "manager_last_name";
	public static final String KEY_MANAGER_NAME = "manager_name";
	public static final String KEY_MANAGER_BIRTH_DATE = "manager_birth_date";
	public static final String KEY_MANAGER_COUNTRY = "manager_country";
	public static final String KEY_MANAGER_NATIONALITY = "manager_nationality";
	public static final String KEY_MANAGER_ADDRESS = "manager_address";
	/**
	 * The push keys hold the same three strings as KEY_ALERT, KEY_BADGE and KEY_SOUND a few lines
	 * down, so either set reads the same fields.
	 */
	public static final String KEY_PUSH_BADGE = "badge";
	public static final String KEY_PUSH_SOUND = "sound";
	public static final String KEY_PUSH_ALERT = "alert";
	public static final String KEY_PUSH_INFO = "push_info";
	public static final String KEY_ALERT = "alert";
	public static final String KEY_BADGE = "badge";
	public static final String KEY_SOUND = "sound";
	public static final String KEY_TIME_SHIFT = "time_shift";
	public static final String KEY_UNSELECTED = "unselected";
	public static final String KEY_SELECTED = "selected";
	public static final String KEY_ICON_PATH = "icon_path";
	public static final String KEY_IMAGE_PATH = "image_path";
	public static final String KEY_BRAND_NAME = "brand_name";
	public static final String KEY_MODEL_NAME = "model_name";
	public static final String KEY_CURRENT_LOCATION = "current_location";
	public static final String KEY_LOCATION = "location";
	public static final String KEY_VEHICLES = "vehicles";
	public static final String KEY_VEHICLE = "vehicle";
	public static final String KEY_VEHICLE_COUNT = "vehicle_count";
	public static final String KEY_PLATE_NUMBER = "plate_number";
	public static final String KEY_FRONT_IMAGE_URL = "front_image_url";
	public static final String KEY_REAR_IMAGE_URL = "rear_image_url";
	public static final String KEY_FACILITIES = "facilities";
	public static final String KEY_SEATS = "seats";
	public static final String KEY_MIN_SEATS = "min_seats";
	public static final String KEY_MAX_SEATS = "max_seats";
	public static final String KEY_VEHICLE_ID = "vehicle_id";
	public static final String KEY_VEHICLE_TYPE = "vehicle_type";
	public static final String KEY_VEHICLE_TYPE_NAME = "vehicle_type_name";
	public static final String KEY_MAIN = "main";
	public static final String KEY_VEHICLE_TYPE_ICON = "vehicle_type_icon";
	/**
	 * Both icon URL strings are repeated by KEY_VEHICLE_TYPE_ICON_MAP and
	 * KEY_VEHICLE_TYPE_ICON_SELECT later in the class.
	 */
	public static final String KEY_MAP_ICON_URL = "map_icon_url";
	public static final String KEY_SELECT_ICON_URL = "select_icon_url";
	public static final String KEY_CAPACITY = "capacity";
	public static final String KEY_MODELS = "models";
	public static final String KEY_VEHICLE_TYPES = "vehicle_types";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_PASSENGER = "passenger";
	public static final String KEY_PASSENGER_FIRST_NAME = "passenger_first_name";
	public static final String KEY_PASSENGER_LAST_NAME = "passenger_last_name";
	public static final String KEY_PASSENGER_PHONE = "passenger_phone";
	public static final String KEY_PATIENT_NAME = "patient_name";
	public static final String KEY_PATIENT_ADDRESS = "patient_address";
	public static final String KEY_WAIT = "wait";
	public static final String KEY_WAIT_MIN = "wait_min";
	public static final String KEY_METHODS = "methods";
	public static final String KEY_PAYMENT_METHOD_NONCE = "payment_method_nonce";
	/**
	 * Unlike most keys, this value is camelCase with no underscore, and it must keep that exact
	 * spelling. KEY_MERCHANT_ID and KEY_PRIVATE_KEY follow the same style.
	 */
	public static final String KEY_PUBLIC_KEY = "publicKey";
	public static final String KEY_SECRET = "secret";
	public static final String KEY_CURRENT_PASSWORD = "current_password";
	public static final String KEY_NEW_PASSWORD = "new_password";
	public static final String KEY_PAYMENT_GATEWAY = "payment_gateway";
	public static final String KEY_EXTRA = "extra";
	public static final String KEY_RATING_POINT = "rating_point";
	public static final String KEY_RATING_DATA = "rating_data";
	public static final String KEY_COMMENT = "comment";
	public static final String KEY_PAYMENT_STATUS = "payment_status";
	public static final String KEY_PAYMENT_TYPE_ID = "payment_type_id";
	public static final String KEY_PAYMENT_TYPES = "payment_types";
	public static final String KEY_PAYMENT_TIME = "payment_time";
	public static final String KEY_PAYMENT_SETTINGS = "payment_settings";
	public static final String KEY_STATUS_NAME = "status_name";
	public static final String KEY_IS_BOOKED = "is_booked";
	/**
	 * These keys name timing and distance settings; only the field names live here, and the values
	 * and units come with the data they label.
	 */
	public static final String KEY_MIN_DISTANCE_TO_AT_PICK = "min_distance_to_at_pick";
	public static final String KEY_AT_PICK_TIME = "at_pick_time";
	public static final String KEY_AT_PICK_BEFORE_PICK_TIME = "at_pick_before_pick_time";
	/**
	 * The value spells "pick_up" with an underscore, unlike the constant name and the other "pick"
	 * keys around it.
	 */
	public static final String KEY_PICKUP_RADIUS = "pick_up_radius";
	public static final String KEY_UPDATE_LOCATION_PERIOD = "update_location_period";
	public static final String KEY_TIMEOUT_ORDER_WAIT_ACCEPT = "timeout_order_wait_for_accept";
	public static final String KEY_ACCEPT_TIME = "accept_time";
	public static final String KEY_STORED_CARDS = "stored_cards";
	public static final String KEY_SHARE_DATA = "share_data";
	/**
	 * The id card keys pair a plain key with a "_url" variant, so the same side of a card can
	 * appear under two distinct field names.
	 */
	public static final String KEY_ID_CARD_RECTO = "id_card_recto";
	public static final String KEY_ID_CARD_RECTO_URL = "id_card_recto_url";
	public static final String KEY_ID_CARD_VERSO = "id_card_verso";
	public static final String KEY_ID_CARD_VERSO_URL = "id_card_verso_url";
	public static final String KEY_DEVICE_TOKEN = "device_token";
	public static final String KEY_DRIVERS = "drivers";
	public static final String KEY_DRIVER_COUNT = "driver_count";
	public static final String KEY_DRIVER_AMOUNT = "driver_amount";
	public static final String KEY_CURRENT_LAT = "current_lat";
	public static final String KEY_CURRENT_LNG = "current_lng";
	public static final String KEY_DISTANCE = "distance";
	public static final String KEY_DURATION = "duration";
	public static final String KEY_TRIP_ID = "trip_id";
	public static final String KEY_CLIENT = "client";
	public static final String KEY_CLIENT_ID = "client_id";
	public static final String KEY_PHOTO_URL = "photo_url";
	/**
	 * Same strings as KEY_MAP_ICON_URL and KEY_SELECT_ICON_URL, so the two constants of each pair
	 * are interchangeable.
	 */
	public static final String KEY_VEHICLE_TYPE_ICON_MAP = "map_icon_url";
	public static final String KEY_VEHICLE_TYPE_ICON_SELECT = "select_icon_url";
	public static final String KEY_IMAGE = "image";
	public static final String KEY_INSURANCE_VALIDITY_DATE = "insurance_validity_date";
	public static final String KEY_INSURANCE_EXPIRATION_DATE = "insurance_expiration_date";
	public static final String KEY_RCP_VALIDITY_DATE = "rcp_validity_date";
	public static final String KEY_CIRCULATION_DATE = "circulation_date";
	public static final String KEY_CONTROL_DATE = "control_date";
	public static final String KEY_VTC_VALIDITY_DATE = "vtc_validity_date";
	public static final String KEY_OS = "os";
	public static final String KEY_SANDBOX = "sandbox";
	public static final String KEY_CONFIG = "config";
	public static final String KEY_APP = "app";
	public static final String KEY_APP_ID = "app_id";
	public static final String KEY_APP_KEY = "app_key";
	public static final String KEY_NAME = "name";
	public static final String KEY_USER_NAME = "user_name";
	public static final String KEY_USER_TYPE = "user_type";
	/**
	 * The value names the Android Google key, not the generic "api_key" string held by
	 * KEY_API_KEY.
	 */
	public static final String KEY_GOOGLE_API_KEY = "google_android_key";
	public static final String KEY_GOOGLE_API_MAP_KEY = "google_android_map_key";
	public static final String KEY_FROM = "from";
	public static final String KEY_TO = "to";
	public static final String KEY_FROM_LOC = "from_loc";
	public static final String KEY_TO_LOC = "to_loc";
	public static final String KEY_FLIGHT_TRAIN_NO = "flight_train_no";
	public static final String KEY_EXTRA_FLIGHT_TRAIN_NO = "extra_flight_train_no";
	public static final String KEY_MEETING_PLACE = "meeting_place";
	public static final String KEY_EXTRA_MEETING_PLACE = "extra_meeting_place";
	public static final String KEY_TRIP_STATUS = "trip_status";
	public static final String KEY_ONBOARD_TIME = "onboard_time";
	public static final String KEY_IS_PICK_ARRIVED = "is_pick_arrived";
	public static final String KEY_FROM_ID = "from_id";
	public static final String KEY_TO_ID = "to_id";
	public static final String KEY_PRIORITY = "priority";
	public static final String KEY_FROM_ADDRESS = "from_address";
	public static final String KEY_TO_ADDRESS = "to_address";
	public static final String KEY_COMPLETED = "completed";
	public static final String KEY_UNCOMPLETED = "uncompleted";
	/**
	 * Keys in this block start with "order_0_" or "order_1_", matching ORDER_IMMEDIATE and
	 * ORDER_RESERVATION below. For example, ORDER_RESERVATION plus "_free_cancel_min" gives the
	 * same text as KEY_FREE_CANCEL_MIN_ORDER_1.
	 */
	public static final String KEY_CANCEL10_MIN_ORDER_1 = "order_1_cancel10_min";
	public static final String KEY_CANCEL11_MIN_ORDER_1 = "order_1_cancel11_min";
	public static final String KEY_FREE_CANCEL_MIN_ORDER_0 = "order_0_free_cancel_min";
	public static final String KEY_FREE_CANCEL_MIN_ORDER_1 = "order_1_free_cancel_min";
	public static final String KEY_FREE_WAIT_MIN_ORDER_0 = "order_0_free_wait_min";
	public static final String KEY_FREE_WAIT_MIN_ORDER_1 = "order_1_free_wait_min";
	/**
	 * The value uses "depart" and puts "max" at the end, so it does not follow the spelling of its
	 * constant name.
	 */
	public static final String KEY_MAX_WAIT_AIRPORT_STATION_DEPARTUTRE_ORDER_1 = "order_1_depart_airport_station_wait_max";
	public static final String KEY_CHARGED_WAIT_MIN_ORDER_0 = "order_0_charged_wait_min";
	public static final String KEY_CHARGED_WAIT_MIN_ORDER_1 = "order_1_charged_wait_min";
	public static final String KEY_RETURN_START_TIME = "return_start_time";
	public static final String KEY_ONWARD_END_TIME = "onward_end_time";
	public static final String KEY_RETURN_AFTER_MIN = "return_after_min";
	public static final String KEY_TRAVELED_DISTANCE = "traveled_distance";
	public static final String KEY_RETURN_DISTANCE = "return_distance";
	public static final String KEY_RETURN_DURATION = "return_duration";
	public static final String KEY_DISTANCE_MIN = "distance_min";
	public static final String KEY_DISTANCE_MAX = "distance_max";
	public static final String KEY_RETURN_DISCOUNT = "return_discount";
	public static final String KEY_END_TIME = "end_time";
	public static final String KEY_RATING_COUNT = "rating_count";
	public static final String KEY_IS_ACCEPTED = "is_accepted";
	public static final String KEY_DELIVERY_VALIDATION_PRICE = "delivery_validation_price";
	public static final String KEY_NOTE = "note";
	public static final String KEY_SETTINGS = "settings";
	public static final String KEY_CURRENT_ORDER = "current_order";
	public static final String KEY_PAYMENT_AMOUNT = "payment_amount";
	public static final String KEY_TAX_AMOUNT = "tax_amount";
	public static final String KEY_COMMISSION_AMOUNT = "commission_amount";
	public static final String KEY_VAT_2 = "vat_2";
	public static final String KEY_VAT_4 = "vat_4";
	public static final String KEY_PRICE = "price";
	public static final String KEY_TO_LAT = "to_lat";
	public static final String KEY_TO_LNG = "to_lng";
	public static final String KEY_FROM_LAT = "from_lat";
	public static final String KEY_FROM_LNG = "from_lng";

	public static final String KEY_SUB_TYPE = "sub_type";
	public static final String KEY_DELETED = "deleted";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_LONGITUDE = "longitude";
	public static final String KEY_ACCEPT_REMAIN_SECOND = "accept_remain_second";
	public static final String KEY_ACCOUNT = "account";
	public static final String KEY_ACCOUNT_STATUS = "account_status";
	public static final String KEY_ACTIVATION_CODE = "activation_code";
	public static final String KEY_CODE = "code";
	public static final String KEY_ENABLED = "enabled";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_SUBJECT = "subject";
	public static final String KEY_PROBLEM = "problem";
	public static final String KEY_PROFILE = "profile";
	public static final String KEY_LIST = "list";
	public static final String KEY_DATE = "date";
	public static final String KEY_CREATED_TIME = "created_time";
	public static final String KEY_UPDATED_TIME = "updated_time";
	public static final String KEY_LOGO = "logo";
	public static final String KEY_LOGO_URL = "logo_url";
	public static final String KEY_OPTIONS = "options";
	public static final String KEY_PUSHER = "pusher";
	public static final String KEY_CURRENT_COUNT = "current_count";
	/**
	 * Menu ids are ints and do not run in sequence. Within this block each value is distinct, but
	 * MENU_ID_TOUR_DE_ROLE shares 28 with MENU_ID_DASHBOARD_COMPANY_NOT_DRIVER below.
	 */
	public static final int MENU_ID_ORDER = 1;
	public static final int MENU_ID_HISTORY = 5;
	public static final int MENU_ID_PAYMENT = 7;
	public static final int MENU_ID_VEHICLE = 6;
	public static final int MENU_ID_PROFILE = 24;
	public static final int MENU_ID_RESERVED_ORDERS = 9;
	public static final int MENU_ID_RESERVED_WAITING_ORDERS = 12;
	public static final int MENU_ID_CURRENT_ORDERS = 10;
	public static final int MENU_ID_WAITING_ORDERS = 11;
	public static final int MENU_ID_TOUR_DE_ROLE = 28;
	public static final int MENU_ID_CONTACT_US = 16;
	public static final int MENU_ID_SHARE = 17;
	public static final int MENU_ID_RATING = 15;
	public static final int MENU_ID_NOTICE = 14;
	public static final int MENU_ID_DRIVER = 13;
	public static final int MENU_ID_LOGIN = 19;
	public static final int MENU_ID_LOGOUT = 20;
	public static final int MENU_ID_MAP_CLIENT = 21;
	public static final int MENU_ID_MAP_DRIVER = 22;


	//for dashboard
	public static final int MENU_ID_DASHBOARD_DRIVER = 27;
	/**
	 * Equals MENU_ID_DASHBOARD_DRIVER, 27. Since both are constant ints, one switch statement
	 * cannot list both as case labels, because Java rejects duplicate case values.
	 */
	public static final int MENU_ID_DASHBOARD = 27;
	/**
	 * Shares 28 with MENU_ID_TOUR_DE_ROLE, so a switch on the menu id cannot separate these two
	 * either.
	 */
	public static final int MENU_ID_DASHBOARD_COMPANY_NOT_DRIVER = 28;

	//LEGAL
	public static final int MENU_ID_LEGAL = 100;
	/**
	 * The legal ids start at 100, well above the other menu ids.
	 */
	public static final int MENU_ID_TERM_CONDITION = 101;

	/**
	 * Page keys are text field names, separate from the int menu ids just above.
	 */
	public static final String KEY_PAGE_LEGAL = "page_legal";
	public static final String KEY_PAGE_TERM_CONDITION = "page_term_condition";
	public static final String KEY_PUSHER_ENABLED = "pusher_enabled";
	public static final String KEY_CLIENT_REGISTER_ACTIVATION_ENABLED = "client_register_activation_enabled";
	public static final String KEY_FILTER_ADDRESS_ENABLED = "filter_address_enabled";
	public static final String KEY_GET_ORDER_PERIOD = "get_order_period";
	public static final String KEY_PAYMENT_CONFIG = "payment_config";


	//STATUS TRIP
	public static final String TRIP_STATUS_NOT_STARTED = "0";
	/**
	 * Trip status codes are digit strings that rise as the trip moves on: "0", then "1", then "2".
	 * A numeric comparison would need parsing first.
	 */
	public static final String TRIP_STATUS_ON_WAY = "1";
	public static final String TRIP_STATUS_ENDED = "2";

	//********** DRIVER STATUS **********
	public static final String DRIVER_STATUS_FREE = "0";
	/**
	 * Driver status codes reuse the digits "0" to "2", the same strings as trip status, so the
	 * field a value came from decides what it means.
	 */
	public static final String DRIVER_STATUS_BUSY = "1";
	public static final String DRIVER_STATUS_OFFLINE = "2";

	// Shared Preferences Fields
	/**********Shared Preferences Key*********/
	public static final String KEY_COMMON_DATA = "common_data";
	/**
	 * These names are stored preference keys, not field names. Renaming one leaves values already
	 * saved under the old key unread.
	 */
	public static final String KEY_IS_LOGGED_IN = "is_logged_in";
	public static final String KEY_USER = "user";
	public static final String KEY_BACKEND_STORE = "backend_store";
	/**
	 * Flags such as these record that something was already shown, so a missing key reads as not
	 * yet shown.
	 */
	public static final String KEY_ALREADY_SHOW_INVOICE_ALERT = "already_show_invoice_alert";
	public static final String KEY_ALREADY_SHOW_GUIDE = "already_show_guide";
	public static final String KEY_CURRENT = "current";
	public static final String KEY_CURRENCY = "currency";
	public static final String KEY_SYMBOL = "symbol";
	public static final String KEY_BRANDS = "brands";
	public static final String KEY_BRAND_MODEL_DATA = "brand_model_data";
	public static final String KEY_REMEMBER_ME = "remember_me";
	public static final String KEY_STRIPE_KEY = "stripe_key";
	public static final String KEY_FB_ACCOUNT_ID = "fb_account_id";
	public static final String KEY_FB_ACCESS_TOKEN = "fb_access_token";
	public static final String KEY_MERCHANT_ID = "merchantId";
	public static final String KEY_PRIVATE_KEY = "privateKey";
	public static final String KEY_NOT_FIRST_ADD_CALENDAR = "not_first_add_calendar";
	public static final String KEY_NOT_FIRST_MAP_MOVE = "not_first_map_move";
	public static final String KEY_FORMAT_DATE = "date_format";
	public static final String KEY_FORMAT_HOUR = "format_hours";
	public static final String KEY_TOUR_DE_ROLE = "tour_de_role";
	/**
	 * Both values spell "until" in full, although the constant names read UTIL.
	 */
	public static final String KEY_CHARGED_WAIT_UTIL_TIME = "charged_wait_until_time";
	public static final String KEY_FREE_WAIT_UTIL_TIME = "free_wait_until_time";
	public static final String KEY_GOING_ORDER_ID = "going_order_id";

	//for latest reservation
	public static final String KEY_LATEST_BOOKING_TIME = "latest_booking_time";
	/**
	 * The latest and soonest keys come in booking and reservation pairs, each with a distinct
	 * string.
	 */
	public static final String KEY_LATEST_RESERVATION_TIME = "latest_reservation_time";
	public static final String KEY_SOONEST_BOOKING_TIME = "soonest_booking_time";
	public static final String KEY_SOONEST_RESERVATION_TIME = "soonest_reservation_time";
	public static final String KEY_ACTIVATED = "activated";
	/**
	 * Despite the CURRENT in their names, these hold "currency_" strings. The name and symbol keys
	 * equal KEY_CURRENCY_NAME and KEY_CURRENCY_SYMBOL.
	 */
	public static final String KEY_CURRENT_CODE = "currency_code";
	public static final String KEY_CURRENT_NAME = "currency_name";
	public static final String KEY_CURRENT_SYMBOL = "currency_symbol";
	public static final String KEY_CURRENT_DECIMAL_DIGITS = "currency_decimal_digits";

	//*****ACCOUNT STATUS*******
	public static final String ACCOUNT_STATUS_REGISTERED = "1";
	/**
	 * Account status codes "1" to "4" are digit strings, so compare them with equals.
	 */
	public static final String ACCOUNT_STATUS_ACTIVATED = "2";
	public static final String ACCOUNT_STATUS_LOGGED_IN = "3";
	public static final String ACCOUNT_STATUS_ACTIVATE_FAILED = "4";

	//******KEY ERROR CODE********
	public static final String CODE_SESSION_EXPIRED = "15";
	public static final String CODE_INVALID_ACTIVATION_CODE = "";
	/**
	 * Error codes are digit strings compared as text, so "15" matches but "015" does not. Some
	 * share digits with unrelated sets; for example, CODE_ACTION_NOT_ALLOWED "4" equals
	 * ACCOUNT_STATUS_ACTIVATE_FAILED.
	 */
	public static final String CODE_OPERATION_DUPLICATED = "99";
	public static final String CODE_NO_PERMISSION = "100";
	public static final String CODE_ACCOUNT_NOT_ACTIVATED = "12";
	public static final String CODE_ACCOUNT_LOCKED = "13";
	public static final String CODE_INVALID_EMAIL_PASSWORD = "11";
	public static final String CODE_OPERATION_NOT_ALLOWED = "98";
	/**
	 * The payment codes sit in the 100 and 200 range, apart from the lower general codes, though
	 * some payment codes such as "48" and "39" fall outside that range.
	 */
	public static final String CODE_PAYMENT_NEED_CHANGE_CARD = "200";
	public static final String CODE_PAYMENT_CARD_CHANGED = "201";
	public static final String CODE_ACTION_NOT_ALLOWED = "4";
	public static final String CODE_NO_SUCH_ITEM = "3";
	public static final String CODE_ACTION_DUPLICATED = "5";
	public static final String CODE_ACTION_INVALID = "6";
	public static final String CODE_PAYMENT_CARD_CREDIT_INVALID = "103";
	public static final String CODE_PAYMENT_GENERAL_FAILED = "102";
	public static final String CODE_PAYMENT_WALLET_CLIENT_INVALID = "104";
	public static final String CODE_PAYMENT_WALLET_CLIENT_INSUFFICIENT = "105";
	public static final String CODE_PAYMENT_WALLET_DRIVER_INVALID = "106";
	public static final String CODE_PAYMENT_WALLET_DRIVER_INSUFFICIENT = "107";
	/**
	 * The string form of ORDER_CANCEL_BY_SYSTEM_CLIENT_ABSENT, which is the int 33. Comparing the
	 * two needs a conversion, for example String.valueOf(33) gives "33".
	 */
	public static final String CODE_SYSTEM_CANCEL_CLIENT_ABSENT = "33";
	public static final String CODE_PAYMENT_INVALID_CARD = "48";
	public static final String CODE_PAYMENT_FAILED = "39";
	public static final String CODE_CARD_IMPOSSIBLE_DELETE = "27";
	public static final String CODE_CARD_CANNOT_BE_CHARGED = "28";

	/**********KEY DOC TYPE**********/
	public static final String DOC_TYPE_RIB = "1";
	/**
	 * Document type codes are digit strings. The single-digit codes are base types, and some
	 * two-digit codes add a side digit to a base.
	 */
	public static final String DOC_TYPE_KBIS = "2";
	public static final String DOC_TYPE_VTC_CARD = "3";
	public static final String DOC_TYPE_VEHICLE_INSURANCE = "4";
	public static final String DOC_TYPE_RCP = "5";
	public static final String DOC_TYPE_DRIVING_LICENSE = "9";
	/**
	 * Formed by adding 1 or 2 to the base "9": "91" and "92" are the two sides of the type
	 * DOC_TYPE_DRIVING_LICENSE names.
	 */
	public static final String DOC_TYPE_DRIVING_LICENSE_RECTO = "91";
	public static final String DOC_TYPE_DRIVING_LICENSE_VERSO = "92";
	public static final String DOC_TYPE_SHAREHOLDER_STATEMENT = "10";
	public static final String DOC_TYPE_COMPANY_STATUS = "11";

	/**
	 * "61" also equals LOCATION_ADDRESS_BOOK_HOME, so these values are only meaningful next to the
	 * field they came from.
	 */
	public static final String DOC_TYPE_PHOTO_IC_RECTO = "61";
	public static final String DOC_TYPE_PHOTO_IC_VERSO = "62";

	/**
	 * Built the same way from the base "3": "31" and "32".
	 */
	public static final String DOC_TYPE_VTC_CARD_RECTO = "31";
	public static final String DOC_TYPE_VTC_CARD_VERSO = "32";

	/**
	 * Front and rear use "81" and "82", with 1 first and 2 second as in the pairs above.
	 */
	public static final String DOC_TYPE_PHOTO_VEHICLE_FRONT = "81";
	public static final String DOC_TYPE_PHOTO_VEHICLE_REAR = "82";

	public static final String DOC_TYPE_VTC_REGISTER_CERT = "12";
	public static final String DOC_TYPE_CRIMINAL_REPORT = "14";

	public static final String DOC_TYPE_PERSONAL_TRANSPORT_LICENSE = "15";

	/**
	 * These are URL field names for vehicle documents, not doc type codes.
	 */
	public static final String KEY_VEHICLE_GRAY_CARD = "gray_card_url";
	public static final String KEY_VEHICLE_INSURANCE_CERT = "insurance_cert_url";

	/**
	 * Keys for the package, sender and recipient fields follow; each value must match its field
	 * name exactly.
	 */
	public static final String KEY_PACKAGES = "packages";
	public static final String KEY_ORG_ID = "org_id";
	public static final String KEY_ORDERS = "orders";
	public static final String KEY_COMPLETED_COUNT = "completed_count";
	public static final String KEY_UNCOMPLETED_COUNT = "uncompleted_count";
	public static final String KEY_PACKAGE_NATURES = "package_natures";
	public static final String KEY_SENDER_NAME = "sender_name";


	/**
	 * KEY_PICK_TIME and KEY_PICK_DURATION, a few lines down, are separate fields, one a time and
	 * one a length of time.
	 */
	public static final String KEY_ORDER_NUMBER = "order_number";
	public static final String KEY_PICK_TIME = "pick_time";
	public static final String KEY_SENDER = "sender";
	public static final String KEY_PACKAGE_NATURE = "package_nature";
	public static final String KEY_CREATE_TIME = "create_time";
	public static final String KEY_RECEIVER_NAME = "receiver_name";
	public static final String KEY_TO_LOCATION = "to_location";
	public static final String KEY_FROM_LOCATION = "from_location";
	public static final String KEY_CANCEL_TIME = "cancel_time";
	public static final String KEY_DRIVER = "driver";
	public static final String KEY_PACKAGE_NUMBER = "package_number";
	public static final String KEY_RECIPIENT_PHONE = "recipient_phone";
	public static final String KEY_RECIPIENT_NAME = "recipient_name";
	public static final String KEY_DELIVERY_VALIDATION = "delivery_validation";
	public static final String KEY_RECIPIENT = "recipient";
	public static final String KEY_RECIPIENTS = "recipients";
	public static final String KEY_IS_CREATED = "is_created";
	public static final String KEY_PICK_DURATION = "pick_duration";
	public static final String KEY_TIME_FRAME_TEXT = "time_frame_text";
	public static final String KEY_IS_PAID = "is_paid";
	public static final String KEY_IS_CANCELLED = "is_cancelled";
	public static final String KEY_LOCATIONS = "locations";
	public static final String KEY_CURRENT_ORDERS = "current_orders";
	public static final String KEY_RESERVED_ORDERS = "reserved_orders";

	//**********Map Order Type***************//
	public static final String ORDER_RESERVATION = "order_1";
	/**
	 * "order_0" and "order_1" are the prefixes of the timing keys above, made from "order_" plus
	 * the ORDER_TYPE digit.
	 */
	public static final String ORDER_IMMEDIATE = "order_0";

	//********** ERROR AND STATUS **********
	public static final String STATUS_ERROR = "ko";
	/**
	 * Status words are lowercase two-letter strings, and equals is case-sensitive, so "OK" would
	 * not match.
	 */
	public static final String STATUS_SUCCESS = "ok";

	//for push notification
	public static final String DISPLAY_MESSAGE_ACTION =
			"com.bb.vtc.DISPLAY_MESSAGE";

	public static final String BACKEND_PUSH_API_KEY = "YOUR_PUSH_API_KEY";

	// for status
	public static final String PAYMENT_STATUS_UNPAID = "0";
	/**
	 * Payment status uses "0" for unpaid and "1" for paid, as text.
	 */
	public static final String PAYMENT_STATUS_PAID = "1";

	// for type
	public static final String TRIP_TYPE_SINGLE = "0";
	/**
	 * Single is "0" and round is "1". A round trip's return leg has its own upper bits in the
	 * order status below.
	 */
	public static final String TRIP_TYPE_ROUND = "1";


	//define
	public static final int TAB_REALIZED = 0;
	/**
	 * Tab numbers are ints starting at 0.
	 */
	public static final int TAB_NOT_REALIZED = 1;

	//for notice
	public static final int NOTICE_UNSENT = 0;
	/**
	 * Notice states rise with progress: 0 unsent, then 1 unread, then 2 read. A value of at least
	 * NOTICE_UNREAD therefore means the notice was sent.
	 */
	public static final int NOTICE_UNREAD = 1;
	public static final int NOTICE_READ = 2;


	//location
	public static final String LOCATION_STATION = "1";
	/**
	 * Location codes are digit strings. Station, airport and place are single digits, and the
	 * address book uses the prefix "6".
	 */
	public static final String LOCATION_AIRPORT = "2";
	public static final String LOCATION_PLACE = "3";
	public static final String LOCATION_ADDRESS_BOOK = "6"; //6xx
	/**
	 * Each address book code starts with "6", so a startsWith test on LOCATION_ADDRESS_BOOK
	 * matches all three, while equals on it matches none of them.
	 */
	public static final String LOCATION_ADDRESS_BOOK_HOME = "61";
	public static final String LOCATION_ADDRESS_BOOK_WORK = "62";
	public static final String LOCATION_ADDRESS_BOOK_OTHER = "63";

	//order status
	public static final int ORDER_STATUS_CREATED = 1;
	/**
	 * Order status values other than 0 are distinct powers of two, from 1 up to 8192 (bit 13), so
	 * each state takes one bit and states can be tested with a bitwise AND. For example, (status &
	 * ORDER_STATUS_ACCEPTED) != 0 checks bit 3, the value 8.
	 */
	public static final int ORDER_STATUS_NOT_CREATED = 0;
	public static final int ORDER_STATUS_ASSIGNED = 2;
	public static final int ORDER_STATUS_ACCEPTED = 8;
	public static final int ORDER_STATUS_DENIED = 4;
	public static final int ORDER_STATUS_TO_PICK = 16;
	public static final int ORDER_STATUS_AT_PICK = 32;
	public static final int ORDER_STATUS_EXTEND_WAIT = 64;
	public static final int ORDER_STATUS_ABSENT = 128;
	public static final int ORDER_STATUS_ON_BOARD = 256;
	public static final int ORDER_STATUS_STARTED = 512;
	/**
	 * ENDED is 1024 (bit 10) and FINISHED is 2048 (bit 11); both lie below the upper flag bits,
	 * which start at bit 14.
	 */
	public static final int ORDER_STATUS_ENDED = 1024;
	public static final int ORDER_STATUS_FINISHED = 2048;
	public static final int ORDER_STATUS_CANCELLED = 4096;
	/**
	 * UNPAID is bit 13, the highest of the state bits. The upper flags start one bit above, at
	 * 16384.
	 */
	public static final int ORDER_STATUS_UNPAID = 8192;

	/**
	 * Cancel reasons are grouped by tens: 10 to 14 by the client, 20 to 23 by the driver, and 30
	 * to 34 by the system. These plain ints are not bit flags and are not combined.
	 */
	public static final int ORDER_CANCEL_BY_CLIENT_BEFORE_ACCEPT = 10;
	public static final int ORDER_CANCEL_BY_CLIENT_BEFORE_TO_PICK = 11;
	public static final int ORDER_CANCEL_BY_CLIENT_BEFORE_AT_PICK = 12;
	public static final int ORDER_CANCEL_BY_CLIENT_DURING_WAIT= 13;
	public static final int ORDER_CANCEL_BY_CLIENT_BEFORE_START= 14;
	public static final int ORDER_CANCEL_BY_DRIVER_BEFORE_TO_PICK = 20;
	public static final int ORDER_CANCEL_BY_DRIVER_BEFORE_AT_PICK = 21;
	public static final int ORDER_CANCEL_BY_DRIVER_DURING_WAIT= 22;
	public static final int ORDER_CANCEL_BY_DRIVER_AFTER_CLIENT_ON_BOARD = 23;
	public static final int ORDER_CANCEL_BY_SYSTEM_CLIENT_NOT_CHOOSE_DRIVER = 31;
	public static final int ORDER_CANCEL_BY_SYSTEM_NO_DRIVER_AVAIL = 30;
	public static final int ORDER_CANCEL_BY_SYSTEM_NO_DRIVER_ACCEPT = 32;
	/**
	 * Equals the error string CODE_SYSTEM_CANCEL_CLIENT_ABSENT in numeric form.
	 */
	public static final int ORDER_CANCEL_BY_SYSTEM_CLIENT_ABSENT = 33;
	public static final int ORDER_CANCEL_BY_SYSTEM_NO_DRIVER_ACTION = 34;

	//upper bits for order status
	public static final int UB_ORDER_STATUS_DELETED_BY_CLIENT = 0x04000;//bit 14
	/**
	 * Flags from bit 14 to bit 19 sit above every lower state bit, so they can be ORed onto a
	 * status. For example, ENDED (1024) plus RATED (65536) is 66560, and 66560 & 0x3FFF gives back
	 * 1024.
	 */
	public static final int UB_ORDER_STATUS_DELETED_BY_DRIVER = 0x08000;//bit 15
	public static final int UB_ORDER_STATUS_RATED = 0x10000;//bit 16
	public static final int UB_ORDER_STATUS_ENDED_ONWARD = 0x20000;//bit 17
	public static final int UB_ORDER_STATUS_ON_BOARD_RETURN = 0x40000;//bit 18
	public static final int UB_ORDER_STATUS_STARTED_RETURN = 0x80000;//bit 19

	//Event key
	public static final String EVENT_DRIVERS_CHANGED_LOCATION = "drivers_changed_location_has_vehicle_type_id";
	/**
	 * This value ends with an underscore, and the changed event both starts and ends with one, so
	 * each is only part of an event name, with the rest joined on at those ends.
	 */
	public static final String EVENT_ORDER_ASSIGNED = "order_assigned_to_user_id_";
	public static final String EVENT_ORDER_CHANGED = "_order_changed_to_user_id_";
	/**
	 * Order and location channels have separate names, so listeners on one do not receive the
	 * other's events.
	 */
	public static final String PUSHER_ORDER_CHANNEL = "order_channel";
	public static final String PUSHER_LOCATION_CHANNEL = "location_channel";

	//device type
	public static final int DEVICE_TYPE_PHONE = 1;
	/**
	 * Device types run 1 to 3, phone first, then the two tablet sizes.
	 */
	public static final int DEVICE_TYPE_TABLET7 = 2;
	public static final int DEVICE_TYPE_TABLET10 = 3;

	//PayPal
	public static final String PAYPAL_SANDBOX_CLIENT_ID = "";
	public static final String PAYPAL_PRO_CLIENT_ID = "";

	public static final String PAYPAL_REST_CLIENT_ID = "YOUR_PAYPAL_REST_CLIENT_ID";


	public static final String PAYPAL_REST_SECRET = "YOUR_PAYPAL_REST_SECRET";

	/**
	 * Transport type values are lowercase words.
	 */
	public static final String TRANSPORT_TYPE_BOOKING = "booking";
	public static final String TRANSPORT_TYPE_EXPRESS = "express";

	//screen ids
	public static final int SCREEN_ID_CURRENT_ORDER_CLIENT = 90;
	/**
	 * Screen ids run without gaps from 90 to 96, and none of them equals a menu id above.
	 */
	public static final int SCREEN_ID_CURRENT_ORDER_DRIVER = 91;
	public static final int SCREEN_ID_ASSIGNED_ORDER = 92;
	public static final int SCREEN_ID_ORDER_CHOOSE_DRIVER = 93;
	public static final int SCREEN_ID_ORDER_OPTIONS = 94;
	public static final int SCREEN_ID_RETURN_ORDER = 95;
	public static final int SCREEN_ID_WAIT_DRIVER = 96;

	//path
	public static final String PATH_HELP_CLIENT ="/faq-client?tmpl=component";
	/**
	 * Each path starts with "/" and already carries the query "?tmpl=component", so it is joined
	 * to a base address, and any further parameter must be added with "&", not "?".
	 */
	public static final String PATH_CONDITION_CLIENT ="/conditions-of-contracts-for-client?tmpl=component";
	public static final String PATH_HELP_DRIVER ="/faq-driver?tmpl=component";
	public static final String PATH_CONDITION_DRIVER ="/conditions-of-contracts-for-driver?tmpl=component";

	/**
	 * Built with Arrays.asList, so the list has a fixed size: add or remove throws
	 * UnsupportedOperationException. Language codes are lowercase two-letter strings.
	 */
	public static final List<String> SUPPORTED_LANGUAGES = Arrays.asList("en", "fr");

	/**
	 * Card fields follow. KEY_LAST4 "last4" and KEY_LAST_FOUR "last_four" are distinct strings
	 * naming different fields.
	 */
	public static final String KEY_CUSTOMER_ID = "customer_id";
	public static final String KEY_TOKEN_ID = "token_id";
	public static final String KEY_LAST4 = "last4";
	public static final String KEY_EXP_MONTH = "exp_month";
	public static final String KEY_EXP_YEAR = "exp_year";

	public static final String KEY_CANCEL_AMOUNT = "cancel_amount";
	public static final String KEY_WAIT_AMOUNT = "wait_amount";
	public static final String KEY_ACCEPT_COUNT = "accept_count";
	public static final String KEY_DENY_COUNT = "deny_count";
	public static final String KEY_ICON = "icon";
	public static final String KEY_CARD_HOLDER_NAME = "card_holder_name";
	public static final String KEY_CARD_NUMBER = "card_number";
	public static final String KEY_CVC = "cvc";
	public static final String KEY_LAST_FOUR = "last_four";
	public static final String KEY_DEFAULT = "default";
	public static final String KEY_BEGIN_DATE = "begin_date";
	public static final String KEY_END_DATE = "end_date";
	public static final String KEY_MONTHLY_AMOUNT = "monthly_amount";
	public static final String KEY_WEEKLY_AMOUNT = "weekly_amount";
	public static final String KEY_DAILY_AMOUNT = "daily_amount";
	public static final String KEY_HAS_ORDER = "has_order";
	public static final String KEY_CHILDREN = "children";
	/**
	 * The value splits the word as "wheel_chairs", unlike the constant name.
	 */
	public static final String KEY_WHEELCHAIRS = "wheel_chairs";
	public static final String KEY_LUGGAGES = "luggages";
	public static final String KEY_TRIP_TYPE = "trip_type";
	public static final String KEY_TWITTER = "twitter";
	public static final String KEY_FACEBOOK = "facebook";
	public static final String KEY_SMS = "sms";
	public static final String KEY_WHATSAPP = "whatsapp";
	public static final String KEY_MY_OWN = "my_own";
	/**
	 * Uses a hyphen, so it differs from KEY_SESSION_ID, which uses an underscore; the two name
	 * different fields.
	 */
	public static final String KEY_SESSION_ID_REQ = "session-id";
	public static final String KEY_UPCOMING_COUNT = "upcoming_count";
	public static final String KEY_CLUSTER = "cluster";
	public static final String KEY_DELIVERY_CODE = "delivery_code";
	public static final String KEY_START_TIME = "start_time";
	public static final String KEY_PROMO_CODE = "promo_code";
	public static final String KEY_PROMO_CODES = "promo_codes";
	public static final String KEY_ORDER_SUB_TYPE = "order_sub_type";


	//for last update location simulator
	public static final String KEY_LAST_LOCATION = "last_location";
	/**
	 * Last-location keys stored for the location simulator; the lat and lng values are kept under
	 * separate names.
	 */
	public static final String KEY_LAST_LAT = "last_lat";
	public static final String KEY_LAST_LNG = "last_lng";
	public static final String KEY_SIMULATE_LOCATION = "simulate_location";
	public static final String KEY_POSTAL_CODE = "postal_code";

	//for payment
	public static final String KEY_CARD_NAME = "card_name";
	public static final String KEY_CARD_TYPE = "card_type";
	public static final String KEY_CARD_ID = "card_id";
	public static final String KEY_PAYER_ID = "payer_id";
	public static final String KEY_TRANSACTION_CODE = "transaction_code";
	public static final String KEY_DEFAULT_CARD = "default_card";
	public static final String KEY_VALIDATE_CARD = "validate_card";
	/**
	 * The value is just "token", not "card_token", so it matches any field with that plain name.
	 */
	public static final String KEY_CARD_TOKEN = "token";

	//order
	public static final String KEY_TRIP = "trip";
	/**
	 * The return keys mirror the from/to location keys above with a "return_" prefix.
	 */
	public static final String KEY_PASSENGERS = "passengers";
	public static final String KEY_RETURN_LOC = "return_loc";
	public static final String KEY_RETURN_LAT = "return_lat";
	public static final String KEY_RETURN_LNG = "return_lng";
	public static final String KEY_RETURN_ADDRESS = "return_address";
	public static final String KEY_RETURN_POSTAL_CODE = "return_postal_code";
	public static final String KEY_RETURN_ID = "return_id";

	//for reservation order
	public static final String KEY_RESERVATION_ALARM_SECONDS = "reservation_alarm_seconds";

	/**
	 * A plain flag name, distinct from the ACCOUNT_STATUS codes.
	 */
	public static final String KEY_LOCKED = "locked";

	public static final String KEY_TO_DEST_POINT_COUNT = "to_dest_point_count";
	public static final String KEY_TO_PICK_POINT_COUNT = "to_pick_point_count";
	/**
	 * The value is written as one word, "subtotal", with no underscore.
	 */
	public static final String KEY_SUB_TOTAL = "subtotal";


	//for reservation
	public static final String KEY_FROM_POSTAL_CODE = "from_postal_code";
	/**
	 * Postal code keys use the "from_" and "to_" prefixes, matching KEY_FROM_LAT and KEY_TO_LAT.
	 */
	public static final String KEY_TO_POSTAL_CODE = "to_postal_code";
	public static final String KEY_ARRIVE_TIME = "arrive_time";
	public static final String KEY_ARRIVE_TIME_CHOSEN = "arrive_time_chosen";
	public static final String KEY_FEE = "fee";
	public static final String KEY_FEE_INFO = "fee_info";

	public static final String KEY_RATING = "rating";

	//for order cancel type
	public static final String KEY_CANCEL_TYPE = "cancel_type";
	public static final String KEY_CANCEL_TYPE_TEXT = "cancel_type_text";
	/**
	 * The constant says MESSAGE, but the value is "cancel_comment".
	 */
	public static final String KEY_CANCEL_MESSAGE = "cancel_comment";

	/**
	 * The value is "recipient_validate", not "_validated", so the exact string matters when
	 * reading the field.
	 */
	public static final String KEY_IS_RECIPIENT_VALIDATED = "recipient_validate";

	public static final String KEY_TITLE = "title";
	/**
	 * Title and mobile are plain single-word keys; KEY_MOBILE is distinct from KEY_PHONE.
	 */
	public static final String KEY_MOBILE = "mobile";

}

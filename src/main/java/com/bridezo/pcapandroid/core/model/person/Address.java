package com.bridezo.pcapandroid.core.model.person;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.util.ModelUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A postal address of a person or of an employment context. country is an ISO 3166 two-letter
 * code ("US"), state a US postal abbreviation. The static lists give the option ids and display
 * values of the country, calling code and state pickers; each values list is index-aligned with its
 * ids list, and every call returns a new list.
 */
public class Address implements Serializable, Cloneable, ModelUtils.JsonizableModel {

    public String address1 = "";
    public String address2 = "";
    public String city = "";
    public String state = "";
    public String country = "";
    public String postalCode = "";

    /**
     * ISO region code and international calling code; a code shared by several countries is
     * listed once, under its main country (e.g. "1" under the United States).
     */
    private static final String[] CALLING_CODES = {
            "AD:376", "AE:971", "AF:93", "AL:355", "AM:374", "AO:244", "AR:54", "AT:43", "AU:61",
            "AW:297", "AZ:994", "BA:387", "BD:880", "BE:32", "BF:226", "BG:359", "BH:973", "BI:257",
            "BJ:229", "BN:673", "BO:591", "BR:55", "BT:975", "BW:267", "BY:375", "BZ:501", "CD:243",
            "CF:236", "CG:242", "CH:41", "CI:225", "CK:682", "CL:56", "CM:237", "CN:86", "CO:57",
            "CR:506", "CU:53", "CV:238", "CW:599", "CY:357", "CZ:420", "DE:49", "DJ:253", "DK:45",
            "DZ:213", "EC:593", "EE:372", "EG:20", "ER:291", "ES:34", "ET:251", "FI:358", "FJ:679",
            "FK:500", "FM:691", "FO:298", "FR:33", "GA:241", "GB:44", "GE:995", "GF:594", "GH:233",
            "GI:350", "GL:299", "GM:220", "GN:224", "GP:590", "GQ:240", "GR:30", "GT:502", "GW:245",
            "GY:592", "HK:852", "HN:504", "HR:385", "HT:509", "HU:36", "ID:62", "IE:353", "IL:972",
            "IN:91", "IO:246", "IQ:964", "IR:98", "IS:354", "IT:39", "JO:962", "JP:81", "KE:254",
            "KG:996", "KH:855", "KI:686", "KM:269", "KP:850", "KR:82", "KW:965", "LA:856", "LB:961",
            "LI:423", "LK:94", "LR:231", "LS:266", "LT:370", "LU:352", "LV:371", "LY:218", "MA:212",
            "MC:377", "MD:373", "ME:382", "MG:261", "MH:692", "MK:389", "ML:223", "MM:95", "MN:976",
            "MO:853", "MQ:596", "MR:222", "MT:356", "MU:230", "MV:960", "MW:265", "MX:52", "MY:60",
            "MZ:258", "NA:264", "NC:687", "NE:227", "NF:672", "NG:234", "NI:505", "NL:31", "NO:47",
            "NP:977", "NR:674", "NU:683", "NZ:64", "OM:968", "PA:507", "PE:51", "PF:689", "PG:675",
            "PH:63", "PK:92", "PL:48", "PM:508", "PS:970", "PT:351", "PW:680", "PY:595", "QA:974",
            "RE:262", "RO:40", "RS:381", "RU:7", "RW:250", "SA:966", "SB:677", "SC:248", "SD:249",
            "SE:46", "SG:65", "SH:290", "SI:386", "SK:421", "SL:232", "SM:378", "SN:221", "SO:252",
            "SR:597", "SS:211", "ST:239", "SV:503", "SY:963", "SZ:268", "TD:235", "TG:228", "TH:66",
            "TJ:992", "TK:690", "TL:670", "TM:993", "TN:216", "TO:676", "TR:90", "TV:688", "TW:886",
            "TZ:255", "UA:380", "UG:256", "US:1", "UY:598", "UZ:998", "VE:58", "VN:84", "VU:678",
            "WF:681", "WS:685", "YE:967", "ZA:27", "ZM:260", "ZW:263"
    };

    /** US states, the District of Columbia and the outlying areas, as abbreviation and name. */
    private static final String[][] STATES = {
            {"AL", "Alabama"}, {"AK", "Alaska"}, {"AS", "American Samoa"}, {"AZ", "Arizona"},
            {"AR", "Arkansas"}, {"CA", "California"}, {"CO", "Colorado"}, {"CT", "Connecticut"},
            {"DE", "Delaware"}, {"DC", "District of Columbia"}, {"FL", "Florida"}, {"GA", "Georgia"},
            {"GU", "Guam"}, {"HI", "Hawaii"}, {"ID", "Idaho"}, {"IL", "Illinois"}, {"IN", "Indiana"},
            {"IA", "Iowa"}, {"KS", "Kansas"}, {"KY", "Kentucky"}, {"LA", "Louisiana"}, {"ME", "Maine"},
            {"MD", "Maryland"}, {"MA", "Massachusetts"}, {"MI", "Michigan"}, {"MN", "Minnesota"},
            {"MS", "Mississippi"}, {"MO", "Missouri"}, {"MT", "Montana"}, {"NE", "Nebraska"},
            {"NV", "Nevada"}, {"NH", "New Hampshire"}, {"NJ", "New Jersey"}, {"NM", "New Mexico"},
            {"NY", "New York"}, {"NC", "North Carolina"}, {"ND", "North Dakota"},
            {"MP", "Northern Mariana Islands"}, {"OH", "Ohio"}, {"OK", "Oklahoma"}, {"OR", "Oregon"},
            {"PA", "Pennsylvania"}, {"PR", "Puerto Rico"}, {"RI", "Rhode Island"},
            {"SC", "South Carolina"}, {"SD", "South Dakota"}, {"TN", "Tennessee"}, {"TX", "Texas"},
            {"UM", "United States Minor Outlying Islands"}, {"UT", "Utah"}, {"VT", "Vermont"},
            {"VI", "U.S. Virgin Islands"}, {"VA", "Virginia"}, {"WA", "Washington"},
            {"WV", "West Virginia"}, {"WI", "Wisconsin"}, {"WY", "Wyoming"}
    };

    private static List<String> countryIds;
    private static List<String> countryValues;
    private static List<String> countryPhoneCodeIds;
    private static List<String> countryPhoneCodeValues;
    private static List<String> stateIds;
    private static List<String> stateValues;

    public Address() {
    }

    @NonNull
    @Override
    public Object clone() {
        Address cloneObj = new Address();
        ModelUtils.cloneModelFromFields(this, cloneObj, Address.class.getDeclaredFields(), null);
        return cloneObj;
    }

    /**
     * Field by field, with a null part equal to an empty one.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Address)) {
            return false;
        }
        Address a = (Address) obj;
        return same(address1, a.address1) && same(address2, a.address2) && same(city, a.city)
                && same(state, a.state) && same(country, a.country) && same(postalCode, a.postalCode);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new String[] {nonNull(address1), nonNull(address2), nonNull(city),
                nonNull(state), nonNull(country), nonNull(postalCode)});
    }

    private static boolean same(String s1, String s2) {
        return nonNull(s1).equals(nonNull(s2));
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    @Override
    public String getJsonString() {
        return ModelUtils.getJsonString(this, false);
    }

    /**
     * A street line and a city are needed; a US address (or one without a country) also needs a
     * state and a zip code.
     */
    public boolean isValidAddress() {
        if (TextUtils.isEmpty(address1) || TextUtils.isEmpty(city)) {
            return false;
        }
        if (TextUtils.isEmpty(country) || "US".equals(country)) {
            return !TextUtils.isEmpty(state) && !TextUtils.isEmpty(postalCode);
        }
        return true;
    }

    /**
     * ISO codes of every country, ordered by the English country name.
     */
    public static synchronized List<String> getCountryIds() {
        if (countryIds == null) {
            List<String> codes = new ArrayList<>(Arrays.asList(Locale.getISOCountries()));
            Collections.sort(codes, new Comparator<String>() {
                @Override
                public int compare(String c1, String c2) {
                    return countryName(c1).compareToIgnoreCase(countryName(c2));
                }
            });
            List<String> values = new ArrayList<>(codes.size());
            for (String code : codes) {
                values.add(countryName(code));
            }
            countryIds = Collections.unmodifiableList(codes);
            countryValues = Collections.unmodifiableList(values);
        }
        return new ArrayList<>(countryIds);
    }

    public static synchronized List<String> getCountryValues() {
        getCountryIds();
        return new ArrayList<>(countryValues);
    }

    /**
     * Calling codes (digits only, e.g. "44"), each once, in the order of getCountryIds() of the
     * country they are listed under.
     */
    public static synchronized List<String> getCountryPhoneCodeIds() {
        if (countryPhoneCodeIds == null) {
            Map<String, String> codeByRegion = new HashMap<>();
            for (String entry : CALLING_CODES) {
                int colon = entry.indexOf(':');
                codeByRegion.put(entry.substring(0, colon), entry.substring(colon + 1));
            }
            List<String> ids = new ArrayList<>();
            List<String> values = new ArrayList<>();
            getCountryIds();
            for (String region : countryIds) {
                String code = codeByRegion.get(region);
                if (code != null) {
                    ids.add(code);
                    values.add(String.format("%s (+%s)", countryName(region), code));
                }
            }
            countryPhoneCodeIds = Collections.unmodifiableList(ids);
            countryPhoneCodeValues = Collections.unmodifiableList(values);
        }
        return new ArrayList<>(countryPhoneCodeIds);
    }

    public static synchronized List<String> getCountryPhoneCodeValues() {
        getCountryPhoneCodeIds();
        return new ArrayList<>(countryPhoneCodeValues);
    }

    public static synchronized List<String> statesIncludingOutlyingAreasIds() {
        if (stateIds == null) {
            List<String> ids = new ArrayList<>(STATES.length);
            List<String> values = new ArrayList<>(STATES.length);
            for (String[] state : STATES) {
                ids.add(state[0]);
                values.add(state[1]);
            }
            stateIds = Collections.unmodifiableList(ids);
            stateValues = Collections.unmodifiableList(values);
        }
        return new ArrayList<>(stateIds);
    }

    public static synchronized List<String> statesIncludingOutlyingAreasValues() {
        statesIncludingOutlyingAreasIds();
        return new ArrayList<>(stateValues);
    }

    private static String countryName(String code) {
        return new Locale("", code).getDisplayCountry(Locale.US);
    }
}

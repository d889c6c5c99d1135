package com.nordelin.app.models.response;

import com.nordelin.app.R;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * Gson reads the list of countries from res/raw/locations.json and from the locations endpoint.
 */
public class Country implements Serializable {

    @SerializedName("id")
    Integer id;

    @SerializedName("name")
    String name;

    /**
     * ISO 3166 alpha-2 code in upper case, e.g. "BA".
     */
    @SerializedName("code")
    String code;

    @SerializedName("cities")
    List<City> cityList;

    /**
     * Selection state on the country screen; not among the annotated keys.
     */
    Boolean isSelected = false;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public List<City> getCityList() {
        return cityList;
    }

    public Boolean getSelected() {
        return isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }

    /**
     * The flag drawable named flag_ plus the lower-case code, e.g. R.drawable.flag_ba, or 0 when
     * there is none.
     */
    public int getImage() {
        try {
            return R.drawable.class.getField("flag_" + code.toLowerCase(Locale.ROOT)).getInt(null);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    public static class City implements Serializable {

        @SerializedName("id")
        Integer id;

        @SerializedName("name")
        String name;

        Boolean isSelected = false;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Boolean getSelected() {
            return isSelected;
        }

        public void setSelected(Boolean selected) {
            isSelected = selected;
        }
    }
}

/*
 * Carries search criteria for articles: from/to bounds for price, kilometers, power and production
 * year; enum lists for transmission, fuel and body shape; single enums for vehicle and sell type;
 * brand, model and city ids with their names; free text, country code and sort. Every field is an
 * object type, so null can mark a criterion as unset. Being Serializable lets the whole object
 * travel in an Intent extra.
 */
package com.nordelin.app.models;

import com.nordelin.app.models.enums.FuelType;
import com.nordelin.app.models.enums.SellType;
import com.nordelin.app.models.enums.TransmissionType;
import com.nordelin.app.models.enums.VehicleShapeType;
import com.nordelin.app.models.enums.VehicleType;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Sent as the JSON body of article/filter and passed to the filter screen as an extra. A null field
 * is left out of the JSON.
 */
public class Filter implements Serializable {

    /**
     * Each range is two independent bounds; nothing here checks their order, so priceFrom 5000
     * with priceTo 1000 is kept as given.
     */
    @SerializedName("price_from")
    Integer priceFrom;

    @SerializedName("price_to")
    Integer priceTo;

    @SerializedName("kilometers_from")
    Integer kilometersFrom;

    @SerializedName("kilometers_to")
    Integer kilometersTo;

    /**
     * The JSON keys use the spelling kilowats exactly as written; changing the spelling here
     * changes the request body.
     */
    @SerializedName("kilowats_from")
    Integer kilowatsFrom;

    @SerializedName("kilowats_to")
    Integer kilowatsTo;

    @SerializedName("production_year_from")
    Integer productionYearFrom;

    @SerializedName("production_year_to")
    Integer productionYearTo;

    /**
     * Lists allow several values for one criterion; Gson writes an empty list as [], while a null
     * list is left out.
     */
    @SerializedName("transmission_type_list")
    List<TransmissionType> transmissionTypeList;

    @SerializedName("fuel_type_list")
    List<FuelType> fuelTypeList;

    @SerializedName("vehicle_shape_type_list")
    List<VehicleShapeType> vehicleShapeTypeList;

    /**
     * Unlike the three lists above, vehicle type and sell type each take a single value.
     */
    @SerializedName("vehicle_type")
    VehicleType vehicleType;

    @SerializedName("sell_type")
    SellType sellType;

    @SerializedName("brand_id")
    Integer brandId;

    /**
     * Brand, model and city names are kept for the filter screen's labels.
     */
    @SerializedName("brand_name")
    String brandName;

    /**
     * The model id and name are set as a pair, just like the brand id and name.
     */
    @SerializedName("model_id")
    Integer modelId;

    @SerializedName("model_name")
    String modelName;

    /**
     * The field and its accessors getCity_id and setCity_id keep the underscore; the JSON key
     * comes from the annotation, not from the field name.
     */
    @SerializedName("city_id")
    Integer city_id;

    @SerializedName("city_name")
    String cityName;

    /**
     * Free text stored as given; nothing here trims it or treats an empty string differently from
     * other text.
     */
    @SerializedName("search_query")
    String searchQuery;

    @SerializedName("country_code")
    String countryCode;

    /**
     * Boxed like the other numbers, so an unset sort is left out of the JSON instead of being sent
     * as 0.
     */
    @SerializedName("sort")
    Integer sort;

    public Integer getPriceFrom() {
        return priceFrom;
    }

    public void setPriceFrom(Integer priceFrom) {
        this.priceFrom = priceFrom;
    }

    public Integer getPriceTo() {
        return priceTo;
    }

    public void setPriceTo(Integer priceTo) {
        this.priceTo = priceTo;
    }

    public Integer getKilometersFrom() {
        return kilometersFrom;
    }

    public void setKilometersFrom(Integer kilometersFrom) {
        this.kilometersFrom = kilometersFrom;
    }

    public Integer getKilometersTo() {
        return kilometersTo;
    }

    public void setKilometersTo(Integer kilometersTo) {
        this.kilometersTo = kilometersTo;
    }

    public Integer getKilowatsFrom() {
        return kilowatsFrom;
    }

    public void setKilowatsFrom(Integer kilowatsFrom) {
        this.kilowatsFrom = kilowatsFrom;
    }

    public Integer getKilowatsTo() {
        return kilowatsTo;
    }

    public void setKilowatsTo(Integer kilowatsTo) {
        this.kilowatsTo = kilowatsTo;
    }

    public Integer getProductionYearFrom() {
        return productionYearFrom;
    }

    public void setProductionYearFrom(Integer productionYearFrom) {
        this.productionYearFrom = productionYearFrom;
    }

    public Integer getProductionYearTo() {
        return productionYearTo;
    }

    public void setProductionYearTo(Integer productionYearTo) {
        this.productionYearTo = productionYearTo;
    }

    public List<TransmissionType> getTransmissionTypeList() {
        return transmissionTypeList;
    }

    public void setTransmissionTypeList(List<TransmissionType> transmissionTypeList) {
        this.transmissionTypeList = transmissionTypeList;
    }

    public List<FuelType> getFuelTypeList() {
        return fuelTypeList;
    }

    public void setFuelTypeList(List<FuelType> fuelTypeList) {
        this.fuelTypeList = fuelTypeList;
    }

    public List<VehicleShapeType> getVehicleShapeTypeList() {
        return vehicleShapeTypeList;
    }

    public void setVehicleShapeTypeList(List<VehicleShapeType> vehicleShapeTypeList) {
        this.vehicleShapeTypeList = vehicleShapeTypeList;
    }

    public VehicleType getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(VehicleType vehicleType) {
        this.vehicleType = vehicleType;
    }

    public SellType getSellType() {
        return sellType;
    }

    public void setSellType(SellType sellType) {
        this.sellType = sellType;
    }

    public Integer getBrandId() {
        return brandId;
    }

    public void setBrandId(Integer brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public Integer getModelId() {
        return modelId;
    }

    public void setModelId(Integer modelId) {
        this.modelId = modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public Integer getCity_id() {
        return city_id;
    }

    public void setCity_id(Integer city_id) {
        this.city_id = city_id;
    }

    /**
     * cityName, searchQuery, countryCode and sort have setters but no getters here; their values
     * leave the object through serialization.
     */
    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }
}

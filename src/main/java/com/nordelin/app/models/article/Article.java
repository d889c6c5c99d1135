/*
 * Carries one listing record between JSON and the app: Gson fills each field from the key in its
 * @SerializedName, and Serializable lets the object go through Java object serialization. Apart
 * from getColor, every accessor reads or writes its field unchanged with no checks, and every
 * field is a reference type, so any of them can be null. Most Boolean flags start false, so a key
 * missing from the JSON reads as false, while isCompleted, isNew and replacement have no default
 * and stay null. Colour is the one derived value: setColor and getColorEnum deal in the raw key,
 * getColor in a display label.
 */
package com.nordelin.app.models.article;

import com.nordelin.app.models.enums.AirConditionType;
import com.nordelin.app.models.enums.DoorsType;
import com.nordelin.app.models.enums.DriveType;
import com.nordelin.app.models.enums.DurationType;
import com.nordelin.app.models.enums.EmissionStandardType;
import com.nordelin.app.models.enums.FuelType;
import com.nordelin.app.models.enums.GearType;
import com.nordelin.app.models.enums.SellType;
import com.nordelin.app.models.enums.TireType;
import com.nordelin.app.models.enums.TransmissionType;
import com.nordelin.app.models.enums.VehicleShapeType;
import com.nordelin.app.models.enums.VehicleType;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Article implements Serializable {

    @SerializedName("article_id")
    Integer articleId;

    @SerializedName("user_id")
    Integer userId;

    /**
     * requestBuyerId and buyerId are separate fields; setting one never changes the other.
     */
    @SerializedName("request_buyer_id")
    Long requestBuyerId;

    /**
     * Four price fields sit beside sellType, and nothing in this class picks one of them from
     * sellType or clears the rest, so callers choose which price to read.
     */
    @SerializedName("price")
    Double price;

    /**
     * Gson matches the JSON string against the enum constants; a string that matches no constant
     * leaves the field null instead of failing the parse, and the same holds for every enum field
     * below.
     */
    @SerializedName("sell_type")
    SellType sellType;

    @SerializedName("price_rent")
    Double priceRent;

    @SerializedName("price_leasing_down_payment")
    Double priceLeasingDownPayment;

    @SerializedName("price_leasing_monthly_payment")
    Double priceLeasingMonthlyPayment;

    @SerializedName("currency")
    String currency;

    /**
     * Unboxing a null Long or Integer throws NullPointerException, so check numeric fields such as
     * this one for null before doing arithmetic on them.
     */
    @SerializedName("publish_date")
    Long publishDate;

    @SerializedName("main_image_url")
    String mainImageUrl;

    @SerializedName("duration_type")
    DurationType durationType;

    /**
     * Fields initialised to false keep that value when their key is absent, because Gson builds
     * the object through its implicit no-argument constructor before filling it; the setters still
     * accept null, so a getter can return null after a setter call.
     */
    @SerializedName("expired")
    Boolean isExpired = false;

    @SerializedName("promoted")
    Boolean isPromoted = false;

    @SerializedName("buyer_id")
    Long buyerId;

    /**
     * No initialiser, so isCompleted is null until the JSON or setCompleted supplies a value; if
     * (article.getCompleted()) then throws NullPointerException, while
     * Boolean.TRUE.equals(article.getCompleted()) gives false.
     */
    @SerializedName("completed")
    Boolean isCompleted;

    @SerializedName("title")
    String title;

    @SerializedName("description")
    String description;

    /**
     * The brand and model names travel next to brandId and modelId; each setter changes only its
     * own field, so updating one of a pair leaves the other stale until the caller sets it too.
     */
    @SerializedName("brand")
    String brand;

    @SerializedName("model")
    String model;

    @SerializedName("brand_id")
    Integer brandId;

    @SerializedName("model_id")
    Integer modelId;

    /**
     * Holds the raw colour key such as "BLACK"; getColor never returns this value, only
     * getColorEnum does.
     */
    @SerializedName("color")
    String color;

    @SerializedName("company_id")
    Integer companyId;

    @SerializedName("metalic")
    Boolean metalic = false;

    @SerializedName("production_year")
    Integer productionYear;

    @SerializedName("kilometers")
    Integer kilometers;

    @SerializedName("kilowats")
    Integer kilowats;

    @SerializedName("engine_size")
    Integer engineSize;

    @SerializedName("fuel_type")
    FuelType fuelType;

    @SerializedName("transmision_type")
    TransmissionType transmisionType;

    @SerializedName("vehicle_shape_type")
    VehicleShapeType vehicleShapeType;

    @SerializedName("drive_type")
    DriveType driveType;

    @SerializedName("gear_type")
    GearType gearType;

    @SerializedName("registered")
    Boolean isRegistered = false;

    /**
     * The accessors use firstRegistrationYear, but the wire key is the annotation string exactly
     * as written, so payloads must use that spelling for the value to arrive.
     */
    @SerializedName("fisrt_registration_year")
    Integer firstRegistrationYear;

    @SerializedName("start_stop")
    Boolean hasStartStop = false;

    @SerializedName("service_book")
    Boolean hasServiceBook = false;

    @SerializedName("wheels_size")
    Integer wheelSize;

    @SerializedName("tire_type")
    TireType tireType;

    @SerializedName("passenger_capacity")
    Integer passengerCapacity;

    @SerializedName("doors_type")
    DoorsType doorsType;

    @SerializedName("abs")
    Boolean abs = false;

    @SerializedName("esp")
    Boolean esp = false;

    @SerializedName("airbag")
    Boolean airbag = false;

    @SerializedName("servo")
    Boolean servo = false;

    @SerializedName("electric_windows")
    Boolean electricWindows = false;

    @SerializedName("electric_mirrors")
    Boolean electricMirrors = false;

    @SerializedName("tempomat")
    Boolean tempomat = false;

    @SerializedName("central_lock")
    Boolean centralLock = false;

    @SerializedName("distance_lock")
    Boolean distanceLock = false;

    @SerializedName("alu_wheels")
    Boolean aluWheels = false;

    @SerializedName("navigation")
    Boolean navigation = false;

    @SerializedName("touch_screen")
    Boolean touchScreen = false;

    @SerializedName("virtual_cockpit")
    Boolean virtualCockpit = false;

    @SerializedName("turbo")
    Boolean turbo = false;

    @SerializedName("mf_steering_wheel")
    Boolean mfSteeringWheel = false;

    @SerializedName("tax_paid")
    Boolean taxPaid = false;

    @SerializedName("isofix")
    Boolean isofix = false;

    @SerializedName("vehicle_type")
    VehicleType vehicleType;

    @SerializedName("emission_standard")
    EmissionStandardType emissionStandardType;

    @SerializedName("aircondition_type")
    AirConditionType airConditionType;

    @SerializedName("long_description")
    String longDescription;

    /**
     * Like isCompleted, isNew and replacement start null rather than false, so unboxing them
     * without a null check throws.
     */
    @SerializedName("new")
    Boolean isNew;

    @SerializedName("replacement")
    Boolean replacement;

    /**
     * replacementText is stored independently of replacement; nothing here clears it when
     * replacement is false or null.
     */
    @SerializedName("replacement_text")
    String replacementText;

    @SerializedName("leader_interior")
    Boolean leaderInterior = false;

    @SerializedName("alarm")
    Boolean alarm = false;

    @SerializedName("mechanical_protection")
    Boolean mechanicalProtection = false;

    @SerializedName("electrical_protection")
    Boolean electricalProtection = false;

    /**
     * city and countryCode sit next to cityId and countryId with no link between them, so changing
     * one side leaves the other as it was.
     */
    @SerializedName("city")
    String city;

    @SerializedName("country_code")
    String countryCode;

    @SerializedName("city_id")
    Integer cityId;

    @SerializedName("country_id")
    Integer countryId;

    /**
     * views and likes are only stored here; nothing in this class increments them, and they are
     * null, not 0, when their keys are absent.
     */
    @SerializedName("views")
    Integer views;

    @SerializedName("likes")
    Integer likes;



    public Integer getArticleId() {
        return articleId;
    }

    public void setArticleId(Integer articleId) {
        this.articleId = articleId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Long getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(Long publishDate) {
        this.publishDate = publishDate;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public void setMainImageUrl(String mainImageUrl) {
        this.mainImageUrl = mainImageUrl;
    }

    public DurationType getDurationType() {
        return durationType;
    }

    public void setDurationType(DurationType durationType) {
        this.durationType = durationType;
    }

    public Boolean getExpired() {
        return isExpired;
    }

    public void setExpired(Boolean expired) {
        isExpired = expired;
    }

    public Boolean getPromoted() {
        return isPromoted;
    }

    public void setPromoted(Boolean promoted) {
        isPromoted = promoted;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Maps the stored colour key to its display label. Matching is exact and case-sensitive:
     * "BLACK" gives "Crna", but "black", any unlisted key or no colour at all gives "Drugo".
     */
    public String getColor() {
        String colorSrb;

        // Checked first because calling color.equals on a null field would throw
        // NullPointerException.
        if(color == null){
            colorSrb = "Drugo";
        }else if(color.equals("BLACK")){
            colorSrb = "Crna";
        }else if(color.equals("BROWN")){
            colorSrb = "Smeđa";
        }else if(color.equals("WHITE")){
            colorSrb = "Bijela";
        }else if(color.equals("BLUE")){
            colorSrb = "Plava";
        }else if(color.equals("RED")){
            colorSrb = "Crvena";
        }else if(color.equals("PINK")){
            colorSrb = "Roza";
        }else if(color.equals("PURPLE")){
            colorSrb = "Ljubičasta";
        }else if(color.equals("GRAY")){
            colorSrb = "Siva";
        }else if(color.equals("ORANGE")){
            colorSrb = "Naranđasta";
        }else if(color.equals("YELLOW")){
            colorSrb = "Žuta";
        }else if(color.equals("GREEN")) {
            colorSrb = "Zelena";
        }else{
            // Unlisted keys get the same label as a null colour, so a "Drugo" result cannot tell a
            // missing colour from an unknown one; getColorEnum can.
            colorSrb = "Drugo";
        }

        return colorSrb;
    }

    /**
     * Returns the stored key unchanged, the counterpart of setColor: after setColor("RED") this
     * gives "RED" while getColor gives "Crvena". Feeding getColor's label back into setColor would
     * store "Crvena", which matches no branch and then reads as "Drugo".
     */
    public String getColorEnum() {
        return color;
    }

    /**
     * Accepts any string without checking it against the keys getColor knows.
     */
    public void setColor(String color) {
        this.color = color;
    }

    public Boolean getMetalic() {
        return metalic;
    }

    public void setMetalic(Boolean metalic) {
        this.metalic = metalic;
    }

    public Integer getProductionYear() {
        return productionYear;
    }

    public void setProductionYear(Integer productionYear) {
        this.productionYear = productionYear;
    }

    public Integer getKilometers() {
        return kilometers;
    }

    public void setKilometers(Integer kilometers) {
        this.kilometers = kilometers;
    }

    public Integer getKilowats() {
        return kilowats;
    }

    public void setKilowats(Integer kilowats) {
        this.kilowats = kilowats;
    }

    public Integer getEngineSize() {
        return engineSize;
    }

    public void setEngineSize(Integer engineSize) {
        this.engineSize = engineSize;
    }

    public FuelType getFuelType() {
        return fuelType;
    }

    public void setFuelType(FuelType fuelType) {
        this.fuelType = fuelType;
    }

    public TransmissionType getTransmisionType() {
        return transmisionType;
    }

    public void setTransmisionType(TransmissionType transmisionType) {
        this.transmisionType = transmisionType;
    }

    public VehicleShapeType getVehicleShapeType() {
        return vehicleShapeType;
    }

    public void setVehicleShapeType(VehicleShapeType vehicleShapeType) {
        this.vehicleShapeType = vehicleShapeType;
    }

    public DriveType getDriveType() {
        return driveType;
    }

    public void setDriveType(DriveType driveType) {
        this.driveType = driveType;
    }

    public Boolean getRegistered() {
        return isRegistered;
    }

    public void setRegistered(Boolean registered) {
        isRegistered = registered;
    }

    public Integer getFirstRegistrationYear() {
        return firstRegistrationYear;
    }

    public void setFirstRegistrationYear(Integer firstRegistrationYear) {
        this.firstRegistrationYear = firstRegistrationYear;
    }

    public Boolean getHasStartStop() {
        return hasStartStop;
    }

    public void setHasStartStop(Boolean hasStartStop) {
        this.hasStartStop = hasStartStop;
    }

    public Boolean getHasServiceBook() {
        return hasServiceBook;
    }

    public void setHasServiceBook(Boolean hasServiceBook) {
        this.hasServiceBook = hasServiceBook;
    }

    public Integer getWheelSize() {
        return wheelSize;
    }

    public void setWheelSize(Integer wheelSize) {
        this.wheelSize = wheelSize;
    }

    public Integer getPassengerCapacity() {
        return passengerCapacity;
    }

    public void setPassengerCapacity(Integer passengerCapacity) {
        this.passengerCapacity = passengerCapacity;
    }

    public DoorsType getDoorsType() {
        return doorsType;
    }

    public void setDoorsType(DoorsType doorsType) {
        this.doorsType = doorsType;
    }

    public Boolean getAbs() {
        return abs;
    }

    public void setAbs(Boolean abs) {
        this.abs = abs;
    }

    public Boolean getEsp() {
        return esp;
    }

    public void setEsp(Boolean esp) {
        this.esp = esp;
    }

    public Boolean getAirbag() {
        return airbag;
    }

    public void setAirbag(Boolean airbag) {
        this.airbag = airbag;
    }

    public Boolean getServo() {
        return servo;
    }

    public void setServo(Boolean servo) {
        this.servo = servo;
    }

    public Boolean getElectricWindows() {
        return electricWindows;
    }

    public void setElectricWindows(Boolean electricWindows) {
        this.electricWindows = electricWindows;
    }

    public Boolean getElectricMirrors() {
        return electricMirrors;
    }

    public void setElectricMirrors(Boolean electricMirrors) {
        this.electricMirrors = electricMirrors;
    }

    public Boolean getTempomat() {
        return tempomat;
    }

    public void setTempomat(Boolean tempomat) {
        this.tempomat = tempomat;
    }

    public Boolean getCentralLock() {
        return centralLock;
    }

    public void setCentralLock(Boolean centralLock) {
        this.centralLock = centralLock;
    }

    public Boolean getDistanceLock() {
        return distanceLock;
    }

    public void setDistanceLock(Boolean distanceLock) {
        this.distanceLock = distanceLock;
    }

    public Boolean getAluWheels() {
        return aluWheels;
    }

    public void setAluWheels(Boolean aluWheels) {
        this.aluWheels = aluWheels;
    }

    public Boolean getNavigation() {
        return navigation;
    }

    public void setNavigation(Boolean navigation) {
        this.navigation = navigation;
    }

    public Boolean getTouchScreen() {
        return touchScreen;
    }

    public void setTouchScreen(Boolean touchScreen) {
        this.touchScreen = touchScreen;
    }

    public Boolean getVirtualCockpit() {
        return virtualCockpit;
    }

    public void setVirtualCockpit(Boolean virtualCockpit) {
        this.virtualCockpit = virtualCockpit;
    }

    public Boolean getTurbo() {
        return turbo;
    }

    public void setTurbo(Boolean turbo) {
        this.turbo = turbo;
    }

    public Boolean getMfSteeringWheel() {
        return mfSteeringWheel;
    }

    public void setMfSteeringWheel(Boolean mfSteeringWheel) {
        this.mfSteeringWheel = mfSteeringWheel;
    }

    public Boolean getTaxPaid() {
        return taxPaid;
    }

    public void setTaxPaid(Boolean taxPaid) {
        this.taxPaid = taxPaid;
    }

    public Boolean getIsofix() {
        return isofix;
    }

    public void setIsofix(Boolean isofix) {
        this.isofix = isofix;
    }

    public VehicleType getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(VehicleType vehicleType) {
        this.vehicleType = vehicleType;
    }

    public EmissionStandardType getEmissionStandardType() {
        return emissionStandardType;
    }

    public void setEmissionStandardType(EmissionStandardType emissionStandardType) {
        this.emissionStandardType = emissionStandardType;
    }

    public GearType getGearType() {
        return gearType;
    }

    public void setGearType(GearType gearType) {
        this.gearType = gearType;
    }

    public AirConditionType getAirConditionType() {
        return airConditionType;
    }

    public void setAirConditionType(AirConditionType airConditionType) {
        this.airConditionType = airConditionType;
    }

    public TireType getTireType() {
        return tireType;
    }

    public void setTireType(TireType tireType) {
        this.tireType = tireType;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public Boolean getLeaderInterior() {
        return leaderInterior;
    }

    public void setLeaderInterior(Boolean leaderInterior) {
        this.leaderInterior = leaderInterior;
    }

    public Boolean getAlarm() {
        return alarm;
    }

    public void setAlarm(Boolean alarm) {
        this.alarm = alarm;
    }

    public Boolean getMechanicalProtection() {
        return mechanicalProtection;
    }

    public void setMechanicalProtection(Boolean mechanicalProtection) {
        this.mechanicalProtection = mechanicalProtection;
    }

    public Boolean getElectricalProtection() {
        return electricalProtection;
    }

    public void setElectricalProtection(Boolean electricalProtection) {
        this.electricalProtection = electricalProtection;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public Integer getCountryId() {
        return countryId;
    }

    public void setCountryId(Integer countryId) {
        this.countryId = countryId;
    }

    public Integer getBrandId() {
        return brandId;
    }

    public void setBrandId(Integer brandId) {
        this.brandId = brandId;
    }

    public Integer getModelId() {
        return modelId;
    }

    public void setModelId(Integer modelId) {
        this.modelId = modelId;
    }

    public Long getBuyerId() {
        return buyerId;
    }

    public void setBuyerId(Long buyerId) {
        this.buyerId = buyerId;
    }

    public Boolean getCompleted() {
        return isCompleted;
    }

    public void setCompleted(Boolean completed) {
        isCompleted = completed;
    }

    public Long getRequestBuyerId() {
        return requestBuyerId;
    }

    public void setRequestBuyerId(Long requestBuyerId) {
        this.requestBuyerId = requestBuyerId;
    }

    /**
     * Null when the key was missing or its value matched no SellType constant.
     */
    public SellType getSellType() {
        return sellType;
    }

    public void setSellType(SellType sellType) {
        this.sellType = sellType;
    }

    public Double getPriceRent() {
        return priceRent;
    }

    public void setPriceRent(Double priceRent) {
        this.priceRent = priceRent;
    }

    /**
     * The down payment and the monthly payment are independent fields; neither is derived from the
     * other or from price.
     */
    public Double getPriceLeasingDownPayment() {
        return priceLeasingDownPayment;
    }

    public void setPriceLeasingDownPayment(Double priceLeasingDownPayment) {
        this.priceLeasingDownPayment = priceLeasingDownPayment;
    }

    public Double getPriceLeasingMonthlyPayment() {
        return priceLeasingMonthlyPayment;
    }

    public void setPriceLeasingMonthlyPayment(Double priceLeasingMonthlyPayment) {
        this.priceLeasingMonthlyPayment = priceLeasingMonthlyPayment;
    }

    /**
     * Returns null when the key was absent, unlike the flags that default to false.
     */
    public Boolean getNew() {
        return isNew;
    }

    public void setNew(Boolean aNew) {
        isNew = aNew;
    }

    public Boolean getReplacement() {
        return replacement;
    }

    public void setReplacement(Boolean replacement) {
        this.replacement = replacement;
    }

    public String getReplacementText() {
        return replacementText;
    }

    public void setReplacementText(String replacementText) {
        this.replacementText = replacementText;
    }

    public Integer getViews() {
        return views;
    }

    public void setViews(Integer views) {
        this.views = views;
    }

    public Integer getLikes() {
        return likes;
    }

    public void setLikes(Integer likes) {
        this.likes = likes;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Stores the currency code as given; changing it converts none of the price fields.
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Integer getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Integer companyId) {
        this.companyId = companyId;
    }
}

package com.amazonaws.models.nosql;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * The DynamoDB mapper reads and writes the table named here, so changing the name points every
 * save and load at a different table.
 */
@DynamoDBTable(tableName = "onyxcamerarelease-mobilehub-1699835068-CaptureMetrics")

public class CaptureMetricsDO {
    /**
     * Boxed types let an unset attribute stay null instead of a primitive default such as 0 or
     * false.
     */
    private String _buildModel;
    private String _country;
    /**
     * Timestamps are plain strings, so the mapper applies no date format and each writer chooses
     * its own.
     */
    private String _createdAt;
    private Double _cropFactor;
    private String _cropSize;
    private String _database;
    private Boolean _matchSuccess;
    private Double _minLensFocusDist;
    private Double _nfiqScore;
    private String _onyxLicenseKey;
    private Double _sdkInt;
    private Boolean _thresholded;
    private String _uniqueUserId;
    private String _updatedAt;
    private String _userId;

    /**
     * Each attributeName is the column name in the table; renaming a getter keeps the stored name,
     * but changing the string does not.
     */
    @DynamoDBAttribute(attributeName = "buildModel")
    public String getBuildModel() {
        return _buildModel;
    }

    @DynamoDBAttribute(attributeName = "country")
    public String getCountry() {
        return _country;
    }

    @DynamoDBAttribute(attributeName = "createdAt")
    public String getCreatedAt() {
        return _createdAt;
    }

    @DynamoDBAttribute(attributeName = "cropFactor")
    public Double getCropFactor() {
        return _cropFactor;
    }

    @DynamoDBAttribute(attributeName = "cropSize")
    public String getCropSize() {
        return _cropSize;
    }

    @DynamoDBAttribute(attributeName = "database")
    public String getDatabase() {
        return _database;
    }

    @DynamoDBAttribute(attributeName = "matchSuccess")
    public Boolean getMatchSuccess() {
        return _matchSuccess;
    }

    @DynamoDBAttribute(attributeName = "minLensFocusDist")
    public Double getMinLensFocusDist() {
        return _minLensFocusDist;
    }

    @DynamoDBAttribute(attributeName = "nfiqScore")
    public Double getNfiqScore() {
        return _nfiqScore;
    }

    @DynamoDBAttribute(attributeName = "onyxLicenseKey")
    public String getOnyxLicenseKey() {
        return _onyxLicenseKey;
    }

    @DynamoDBAttribute(attributeName = "sdkInt")
    public Double getSdkInt() {
        return _sdkInt;
    }

    @DynamoDBAttribute(attributeName = "thresholded")
    public Boolean getThresholded() {
        return _thresholded;
    }

    @DynamoDBAttribute(attributeName = "uniqueUserId")
    public String getUniqueUserId() {
        return _uniqueUserId;
    }

    @DynamoDBAttribute(attributeName = "updatedAt")
    public String getUpdatedAt() {
        return _updatedAt;
    }

    /**
     * userId is the only key, with no range key, so all records sharing a userId map to one item
     * and each save targets that item.
     */
    @DynamoDBAttribute(attributeName = "userId")
    @DynamoDBHashKey(attributeName = "userId")
    public String getUserId() {
        return _userId;
    }

    /**
     * The mapper fills each annotated property through its matching setter when loading, so every
     * getter needs one.
     */
    public void setBuildModel(final String _buildModel) {
        this._buildModel = _buildModel;
    }

    public void setCountry(final String _country) {
        this._country = _country;
    }

    public void setCreatedAt(final String _createdAt) {
        this._createdAt = _createdAt;
    }

    public void setCropFactor(final Double _cropFactor) {
        this._cropFactor = _cropFactor;
    }

    public void setCropSize(final String _cropSize) {
        this._cropSize = _cropSize;
    }

    public void setDatabase(final String _database) {
        this._database = _database;
    }

    public void setMatchSuccess(final Boolean _matchSuccess) {
        this._matchSuccess = _matchSuccess;
    }

    public void setMinLensFocusDist(final Double _minLensFocusDist) {
        this._minLensFocusDist = _minLensFocusDist;
    }

    public void setNfiqScore(final Double _nfiqScore) {
        this._nfiqScore = _nfiqScore;
    }

    public void setOnyxLicenseKey(final String _onyxLicenseKey) {
        this._onyxLicenseKey = _onyxLicenseKey;
    }

    public void setSdkInt(final Double _sdkInt) {
        this._sdkInt = _sdkInt;
    }

    public void setThresholded(final Boolean _thresholded) {
        this._thresholded = _thresholded;
    }

    public void setUniqueUserId(final String _uniqueUserId) {
        this._uniqueUserId = _uniqueUserId;
    }

    public void setUpdatedAt(final String _updatedAt) {
        this._updatedAt = _updatedAt;
    }

    public void setUserId(final String _userId) {
        this._userId = _userId;
    }

}

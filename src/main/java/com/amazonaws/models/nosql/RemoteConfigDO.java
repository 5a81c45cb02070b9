package com.amazonaws.models.nosql;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.util.Map;

/**
 * Keyed the same way as capture metrics, so there is at most one config item per userId.
 */
@DynamoDBTable(tableName = "onyxcamerarelease-mobilehub-1699835068-RemoteConfig")

public class RemoteConfigDO {
    /**
     * Each outer key maps to its own string-to-string map, stored as a nested map attribute.
     */
    private Map<String, Map<String, String>> _buildModels;
    private Map<String, Map<String, String>> _licenseKeys;
    private String _userId;

    @DynamoDBAttribute(attributeName = "buildModels")
    public Map<String, Map<String, String>> getBuildModels() {
        return _buildModels;
    }

    @DynamoDBAttribute(attributeName = "licenseKeys")
    public Map<String, Map<String, String>> getLicenseKeys() {
        return _licenseKeys;
    }

    /**
     * Loading by userId returns at most one config item.
     */
    @DynamoDBAttribute(attributeName = "userId")
    @DynamoDBHashKey(attributeName = "userId")
    public String getUserId() {
        return _userId;
    }

    public void setBuildModels(final Map<String, Map<String, String>> _buildModels) {
        this._buildModels = _buildModels;
    }

    public void setLicenseKeys(final Map<String, Map<String, String>> _licenseKeys) {
        this._licenseKeys = _licenseKeys;
    }

    public void setUserId(final String _userId) {
        this._userId = _userId;
    }

}

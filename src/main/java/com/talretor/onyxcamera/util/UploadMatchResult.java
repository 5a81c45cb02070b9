/*
 * Records the outcome of one transaction's match as an item in DynamoDB. Callers set the four
 * fields through the constructor or setters, then call uploadMatchResult, which checks them and
 * starts a background thread. That thread initializes the shared AWSMobileClient from a raw
 * resource configuration, and only its success callback builds the client and mapper and saves the
 * item. Failures are logged or printed and never reported back to the caller.
 */
package com.talretor.onyxcamera.util;

import android.content.Context;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig;
import com.amazonaws.models.nosql.CaptureMetricsDO;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;

import java.time.Instant;

import timber.log.Timber;

public class UploadMatchResult {

    public Context context;
    public String transactionId;
    public boolean successfulMatch;
    public String databaseName;

    public UploadMatchResult(Context context, String transactionId, boolean successfulMatch, String databaseName) {
        this.context = context;
        this.transactionId = transactionId;
        this.successfulMatch = successfulMatch;
        this.databaseName = databaseName;
    }

    private void createDynamoDBClient()
    {
        try {
            // Credentials come from the shared AWSMobileClient, so this runs only from the
            // initialize success callback.
            AmazonDynamoDBClient dynamoDBClient = new AmazonDynamoDBClient(AWSMobileClient.getInstance().getAWSCredentials());
            DynamoDBMapper dynamoDBMapper = DynamoDBMapper.builder()
                    .dynamoDBClient(dynamoDBClient)
                    .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                    .build();

            final CaptureMetricsDO cmdo = new CaptureMetricsDO();
            cmdo.setUserId(transactionId);
            cmdo.setDatabase(databaseName);
            cmdo.setMatchSuccess(successfulMatch);
            // Instant.toString gives ISO-8601 text in UTC.
            cmdo.setUpdatedAt(Instant.now().toString());

            // UPDATE_SKIP_NULL_ATTRIBUTES leaves attributes that are null on cmdo unchanged on an
            // existing item instead of removing them.
            dynamoDBMapper.save(cmdo,new DynamoDBMapperConfig(DynamoDBMapperConfig.SaveBehavior.UPDATE_SKIP_NULL_ATTRIBUTES));
        } catch (Exception e) {
            Timber.e(e.getMessage());
        }
    }

    private void initializeDatabase()
    {
        // getIdentifier returns 0 when the package has no raw resource by that name.
        final int id = context.getResources().getIdentifier("onyx_camera_awsconfiguration", "raw", context.getPackageName());
        AWSConfiguration awsConfiguration = new AWSConfiguration(context, id);

        // onResult calls createDynamoDBClient whatever user state is reported; onError only prints
        // the trace.
        AWSMobileClient.getInstance().initialize(context, awsConfiguration, new Callback<UserStateDetails>() {
            @Override
            public void onResult(UserStateDetails userStateDetail) {
                createDynamoDBClient();
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void uploadToAWS()
    {
        // Runs off the calling thread, because Android forbids network work such as the save on
        // the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    initializeDatabase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public Context getContext() {
        return context;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public boolean isSuccessfulMatch() { return successfulMatch; }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public void setSuccessfulMatch(boolean successfulMatch) {
        this.successfulMatch = successfulMatch;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void uploadMatchResult()
    {
        // Uploads only when a context is set and both strings are non-empty; otherwise the call
        // does nothing.
        if ((context != null) && (!transactionId.isEmpty()) && (!databaseName.isEmpty())) {
            uploadToAWS();
        }
    }
}

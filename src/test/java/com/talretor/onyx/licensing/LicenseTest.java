/*
 * Tests License's validation, polling schedule, retry delays and response handling against a
 * LicenseServer run in process on loopback. Class setup routes HTTPS through that server as a
 * proxy and trusts its certificate by swapping the default SSLContext; both are put back after the
 * class. Each test resets the License singleton so it binds to the current application. Calls that
 * start request threads are wrapped in requests(), which joins those threads before any assertion
 * reads the cached status, the preferences or the LicenseContentProvider rows.
 */
package com.talretor.onyx.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talretor.iceunlock.util.ICEucator;
import com.talretor.onyx.licensing.License.LicenseStatus;
import com.talretor.onyx.licensing.provider.LicenseAPI;
import com.talretor.onyx.licensing.provider.LicenseContentProvider;
import com.talretor.onyx.licensing.provider.LicenseHandler;
import com.talretor.onyx.licensing.server.LicenseServer;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

    /**
     * The three keys differ only in their last digit. The tests treat TRIAL as polled once a day,
     * PER_DEVICE as polled once per stored threshold in seconds, and PER_USE as polled once per
     * threshold of uses.
     */
    private static final String TRIAL = "1234-5678-9012-3-0", PER_USE = "1234-5678-9012-3-1",
            PER_DEVICE = "1234-5678-9012-3-2";

    private static LicenseServer server;
    /**
     * The JVM's default TLS context from before setup, put back after the class so later tests use
     * the system trust again.
     */
    private static SSLContext systemTls;

    private final Context context = RuntimeEnvironment.getApplication();
    private License license;

    /** The device's proxy is the stand-in on loopback, and its certificate is trusted. */
    @BeforeClass
    public static void standInOnLoopback() throws Exception {
        server = new LicenseServer();
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The trust managers come only from the server's key store, so HTTPS in this JVM accepts
        // that server's certificate.
        trust.init(server.getKeyStore());
        SSLContext tls = SSLContext.getInstance("TLS");
        // With no key managers, the client presents no certificate.
        tls.init(null, trust.getTrustManagers(), null);
        systemTls = SSLContext.getDefault();
        SSLContext.setDefault(tls);
        // The standard https.proxyHost and https.proxyPort properties send HTTPS connections
        // through the server's port, whatever host License asks for.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }

    @AfterClass
    public static void systemSettings() throws Exception {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        SSLContext.setDefault(systemTls);
        server.close();
    }

    /** License is a process-wide singleton; each test has a new application. */
    @Before
    public void newLicense() throws Exception {
        license = newLicense(context);
    }

    /**
     * A new License for this test's application, made at once: a request of an earlier test that
     * is answered late must not make it without a context.
     */
    public static License newLicense(Context context) {
        // Clearing the private static field forces getInstance to build a new License bound to the
        // given context.
        ReflectionHelpers.setStaticField(License.class, "instance", null);
        return License.getInstance(context);
    }

    /** Runs the call, then waits for the request threads (unnamed) that it started. */
    private static void requests(ThrowingRunnable call) throws Throwable {
        // The threads alive before the call; any new thread found afterwards was started by it.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        call.run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The JVM names unnamed threads Thread-N, so only such new threads are joined. Each
            // join waits at most 10 s, so a hung request ends the wait and the assertions report
            // the failure.
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(10000);
            }
        }
    }

    private void store(String key, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(LicenseAPI.License.LICENSE_KEY_NAME, key);
        values.put(column, value);
        // Writes one column of the given key's row through the provider's update URI, which lets a
        // test set a threshold or usage count before the next request.
        context.getContentResolver().insert(LicenseAPI.License.CONTENT_UPDATE_LICENSE_URI, values);
    }

    @Test
    public void hiddenKeyIsMalformedAndTheServersRefusalIsStored() throws Throwable {
        String key = ICEucator.getObfuscatedKey();
        // validate throws for this key, and requests still waits for the thread the call started,
        // so the stored answer can be read afterwards.
        requests(() -> assertThrows(LicenseException.class, () -> license.validate(key)));

        assertEquals(LicenseStatus.INVALID, license.getCachedLicenseStatus());
        // getInit is true once an answer has arrived.
        assertTrue(license.getInit());
        try (Cursor row = context.getContentResolver().query(LicenseAPI.License.CONTENT_LICENSE_DETAILS_URI,
                null, "license_key_name=?", new String[] {key}, null)) {
            assertTrue(row.moveToFirst());
            // The provider stores the status as the enum's ordinal.
            assertEquals(LicenseStatus.INVALID.ordinal(), row.getInt(LicenseAPI.LICENSE_STATUS_COLUMN));
        }
    }

    @Test
    public void unansweredCheckStoresInvalidAndTheFailedRequestCompletes() throws Throwable {
        // Nothing listens at the proxy: requests fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            requests(() -> license.validate(TRIAL));
            // Two reads in a row give DEFAULT and then INVALID; the test fixes this order.
            assertEquals(LicenseStatus.DEFAULT, license.getCachedLicenseStatus());
            assertEquals(LicenseStatus.INVALID, license.getCachedLicenseStatus());
            // The failure is logged under the UriRequestTask tag, and getInit stays false.
            assertFalse(ShadowLog.getLogsForTag("UriRequestTask").isEmpty());
            assertFalse(license.getInit());
        } finally {
            // The port is restored in finally so that later tests reach the server even when an
            // assertion fails.
            System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        }
        // The failed request completed, so the same request goes out again.
        requests(license::updateLicenseStatus);
        // With the server reachable again, the answer arrives and getInit turns true.
        assertTrue(license.getInit());
    }

    @Test
    public void trialAndPerDeviceKeysPollOncePerPeriod() throws Throwable {
        // 24 * 60 * 60 = 86400 s, one day, for a trial key.
        pollsOncePer(TRIAL, 24 * 60 * 60);
        // Clearing the preferences forgets the trial key's next update time, so the per-device
        // key's first validate polls.
        License.getLicensePrefs(context).edit().clear().commit();
        // The threshold is stored before the first check, so the per-device period is 3600 s.
        store(PER_DEVICE, LicenseAPI.License.USAGE_THRESHOLD_NAME, 3600);
        pollsOncePer(PER_DEVICE, 3600);
    }

    private void pollsOncePer(String key, int seconds) throws Throwable {
        long now = System.currentTimeMillis() / 1000;
        requests(() -> license.validate(key));
        int next = license.getNextUpdateTime();
        // The next update time is in seconds and must land between now + seconds and 2 s later,
        // which allows for the time the request takes.
        assertTrue(next >= now + seconds && next <= now + seconds + 2);
        requests(() -> license.validate(key));
        // A second validate within the period sends nothing and leaves the time unchanged.
        assertEquals(next, license.getNextUpdateTime());
    }

    @Test
    public void perUseKeyPollsOnMultiplesOfItsThreshold() throws Throwable {
        requests(() -> license.validate(PER_USE));
        store(PER_USE, LicenseAPI.License.USAGE_THRESHOLD_NAME, 3);
        // Within 30 s of the first renewal the retry rules send nothing; each poll is answered,
        // and the answer resets the usage count.
        for (int expected : new int[] {1, 2, 0}) {
            requests(license::incrementUsageCount);
            assertEquals(expected, license.getUsageCount());
        }
    }

    @Test
    public void retryDelayGrowsEveryOtherRenewal() throws Throwable {
        // Each pair is the retry count and delay after one renewal. The count alternates between 1
        // and 2, and the delay rises by 30 s after every pair: 30, 30, 60, 60, 90.
        for (int[] countAndDelay : new int[][] {{1, 30}, {2, 30}, {1, 60}, {2, 60}, {1, 90}}) {
            requests(() -> license.validate(TRIAL));
            assertEquals(countAndDelay[0], license.getRetryCount());
            assertEquals(countAndDelay[1], license.getRetryTimeoutDelay());
        }
    }

    private void answer(String requestStatus, String licenseStatus, int interval) throws Exception {
        HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        response.setEntity(new StringEntity("{\"request_status\":\"" + requestStatus + "\",\"data\":"
                + "{\"license_status\":\"" + licenseStatus + "\",\"cycle\":{\"interval\":" + interval + "}}}"));
        // The response goes straight to a LicenseHandler over a provider that Robolectric sets up,
        // with no network. Its JSON carries request_status, data.license_status and
        // data.cycle.interval.
        new LicenseHandler(Robolectric.setupContentProvider(LicenseContentProvider.class, LicenseAPI.AUTHORITY),
                "answer").handleResponse(response, null);
    }

    @Test
    public void handlerStoresEachAnswer() throws Exception {
        answer("200 OK", "VALID", 10);
        assertEquals(LicenseStatus.VALID, license.getCachedLicenseStatus());
        // The cycle interval becomes the threshold.
        assertEquals(10, license.getThreshold());

        store("", LicenseAPI.License.USAGE_COUNT_NAME, 5);
        // A 500 request_status still stores the EXPIRED status, and the usage count of 5 is kept.
        answer("500 Internal Server Error", "EXPIRED", 20);
        assertEquals(LicenseStatus.EXPIRED, license.getCachedLicenseStatus());
        assertEquals(5, license.getUsageCount());

        answer("200 OK", "INVALID", 0);
        assertEquals(LicenseStatus.INVALID, license.getCachedLicenseStatus());
        // An INVALID answer with 200 OK resets the usage count to 0.
        assertEquals(0, license.getUsageCount());

        answer("200 OK", "unknown", 0);
        // A license_status that names no known status is stored as INVALID.
        assertEquals(LicenseStatus.INVALID, license.getCachedLicenseStatus());
    }
}

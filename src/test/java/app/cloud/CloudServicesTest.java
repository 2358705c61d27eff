/*
 * Exercises update checks, voice-assistant linking, error reports and a dropped connection through
 * CloudApi. A cloud is started and an account logged in before each test. Releases are published
 * on the cloud during a test to change what the checks answer.
 */
package app.cloud;

import static app.cloud.CloudTestSupport.await;
import static app.cloud.CloudTestSupport.awaitError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.welrerio.wifi.WebService.Models.AlexaRequest;
import com.welrerio.wifi.WebService.Models.ModuleDetailInfo;
import com.welrerio.wifi.WebService.Models.SOUpdateInfo;
import com.welrerio.wifi.WebService.Models.SoAppUpdateDetail;

import java.net.ServerSocket;
import java.net.Socket;

import callback.RequestErrorCallback;
import net.ApiRetrofitClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudStandIn;

/** Firmware and app updates, voice assistants, error reports, and failed requests. */
@RunWith(RobolectricTestRunner.class)
public class CloudServicesTest {
    private CloudStandIn cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = CloudTestSupport.startCloud();
        CloudTestSupport.logIn("ann@example.com");
    }

    @After
    public void stopCloud() {
        cloud.close();
    }

    @Test
    public void firmwareCheckOffersOnlyANewerRelease() {
        ModuleDetailInfo module = new ModuleDetailInfo();
        module.moduleType = "AK001-ZJ2101";
        // At version 8, with no release published, the check finds nothing; publishing 9 then
        // makes it report that release with status 1 and its text.
        module.firmwareVerNum = 8;
        assertFalse(await(CloudApi.checkNewVersion(module)).hasNewVersion);

        cloud.publishRelease("AK001-ZJ2101", 9, "Smoother fades");
        SOUpdateInfo update = await(CloudApi.checkNewVersion(module));
        assertTrue(update.hasNewVersion);
        assertEquals(1, update.status);
        assertEquals(9, update.firmwareVerNum_New);
        assertEquals("Smoother fades", update.content);

        SoAppUpdateDetail app = new SoAppUpdateDetail();
        app.appSys = "Android";
        // The SDK level serves as the app version, so a release published one higher counts as
        // newer.
        app.appVer = String.valueOf(Build.VERSION.SDK_INT);
        cloud.publishRelease("Android", Build.VERSION.SDK_INT + 1, "New look");
        assertTrue(await(CloudApi.checkAppVersion(app)).hasNewVersion);
    }

    @Test
    public void alexaLinksWithTheCodeOfItsPageAndUnlinks() {
        AlexaRequest request = new AlexaRequest();
        request.os = "Android";
        String url = await(CloudApi.bindToAlexa(request)).url;
        // The link code is everything after code=, whose 5 characters are skipped.
        String code = url.substring(url.indexOf("code=") + 5);

        assertTrue(await(CloudApi.linkAlexa("Android", code)));
        assertTrue(await(CloudApi.unlinkAlexa()));
        assertTrue(await(CloudApi.bindToGoogle()).startsWith(cloud.baseUrl()));
    }

    @Test
    public void errorReportReachesTheCloud() {
        CloudApi.reportError("B4E842E10588", "no state reply");
        // reportError returns nothing to await, so the test idles until the cloud's list holds the
        // line made of the MAC, a colon and the message.
        CloudTestSupport.idleUntil(() -> cloud.errorReports().contains("B4E842E10588: no state reply"));
    }

    @Test
    public void droppedConnectionReachesTheErrorCallback() throws Exception {
        // Port 0 takes a free port on loopback, with a backlog of 1.
        try (ServerSocket dropping = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            Thread closer = new Thread(() -> {
                // Accepts one connection and reads a single byte so the request has arrived, then
                // closes without replying.
                try (Socket socket = dropping.accept()) {
                    socket.getInputStream().read();
                } catch (Exception ignored) {
                }
            });
            closer.start();
            // Pointing the base URL at this socket makes the next request end on a dropped
            // connection, which must surface as CONNECTION_FAILED.
            System.setProperty(ApiRetrofitClient.BASE_URL_PROPERTY, "http://127.0.0.1:" + dropping.getLocalPort() + "/");
            assertEquals(RequestErrorCallback.CONNECTION_FAILED, awaitError(CloudApi.fetchUserGroups()).getCode());
            closer.join();
        }
    }
}

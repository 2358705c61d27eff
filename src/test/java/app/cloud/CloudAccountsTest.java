/*
 * Drives the account calls of CloudApi against the CloudStandIn that CloudTestSupport starts
 * before each test and closes after it. Each test logs in a fresh account, then checks a password
 * change, the mailed reset code, or the choice of server.
 */
package app.cloud;

import static app.cloud.CloudTestSupport.await;
import static app.cloud.CloudTestSupport.awaitError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welrerio.wifi.WebService.Models.LoginResponse;
import com.welrerio.wifi.WebService.Models.Nation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudStandIn;

/** Accounts through CloudApi against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountsTest {
    private CloudStandIn cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = CloudTestSupport.startCloud();
    }

    @After
    public void stopCloud() {
        cloud.close();
    }

    @Test
    public void registerLogInAndChangeThePassword() {
        LoginResponse login = CloudTestSupport.logIn("ann@example.com");
        assertEquals("ann@example.com", login.userID);

        assertTrue(await(CloudApi.updatePassword("secret", "better")));
        // Logging in with the new password must give the same userUniID, so the change kept the
        // account rather than creating another one.
        assertEquals(login.userUniID, await(CloudApi.login("ann@example.com", "better", "phone")).userUniID);
    }

    @Test
    public void forgottenPasswordCodeIsVerifiedAndCancelsTheAccount() {
        CloudTestSupport.logIn("bob@example.com");
        assertTrue(await(CloudApi.forgetPassword("bob@example.com")));
        // The code is read from the mail the cloud recorded; the same code both verifies the user
        // and cancels the account.
        String code = cloud.mailedCode("bob@example.com");

        assertTrue(await(CloudApi.verifyUserCode(code)));
        assertTrue(await(CloudApi.cancelAccount(code)));
    }

    @Test
    public void serverIsChosenAmongTheNations() {
        CloudTestSupport.logIn("cid@example.com");
        boolean listed = false;
        // Passes when any listed nation carries the server code EU, which is the code then
        // switched to.
        for (Nation nation : await(CloudApi.fetchNations())) listed |= nation.serverCode.equals("EU");
        assertTrue(listed);

        assertTrue(await(CloudApi.changeServer("EU")));
    }
}

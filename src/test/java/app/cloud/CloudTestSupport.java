package app.cloud;

import static org.junit.Assert.fail;

import com.welrerio.wifi.LanTestSupport;
import com.welrerio.wifi.WebService.Models.LoginResponse;
import com.welrerio.wifi.WebService.Models.SOModuleItem;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import callback.RequestErrorCallback;
import io.reactivex.Observable;
import net.ApiRetrofitClient;
import settings.AppSettings;
import standin.cloud.CloudStandIn;
import standin.device.LedDeviceStandIn;

/** Starts the cloud stand-in for a test class, points the app at it, and waits for cloud calls. */
public final class CloudTestSupport {
    /** Where the cloud relays device commands (the device stand-in's default address). */
    public static final String DEVICE_HOST = LanTestSupport.DEVICE_IP;
    public static final String DEVICE_MAC = LanTestSupport.MAC;

    private CloudTestSupport() {
    }

    /** The LED controller stand-in on DEVICE_HOST (plain protocol). */
    public static LedDeviceStandIn startDevice() throws Exception {
        return LanTestSupport.startDevice(4);
    }

    public static CloudStandIn startCloud() throws Exception {
        CloudStandIn cloud = CloudStandIn.start(DEVICE_HOST);
        System.setProperty(ApiRetrofitClient.BASE_URL_PROPERTY, cloud.baseUrl());
        return cloud;
    }

    /** Registers and logs in a new account, keeping its token as the app does after login. */
    public static LoginResponse logIn(String userID) {
        await(CloudApi.registerUser(userID, "secret", "US"));
        LoginResponse login = await(CloudApi.login(userID, "secret", "phone"));
        AppSettings.getInstance().putString("Token", login.token);
        return login;
    }

    /** The device as the set-up pages describe it to bindModule. */
    public static SOModuleItem module(String name) {
        SOModuleItem module = new SOModuleItem();
        module.deviceType = 0x33;
        module.moduleID = LanTestSupport.MODULE_ID;
        module.macAddress = DEVICE_MAC;
        module.deviceName = name;
        return module;
    }

    /** Subscribes as the app's screens do and idles the main looper until the value arrives. */
    public static <T> T await(Observable<T> call) {
        AtomicReference<Object> outcome = new AtomicReference<>();
        call.subscribe(outcome::set, new RequestErrorCallback() {
            @Override
            public void onError(RequestErrorException e) {
                outcome.set(e);
            }
        });
        idleUntil(() -> outcome.get() != null);
        if (outcome.get() instanceof RequestErrorException) {
            throw (RequestErrorException) outcome.get();
        }
        @SuppressWarnings("unchecked") T value = (T) outcome.get();
        return value;
    }

    /** The error a call ends with (fails when it succeeds). */
    public static RequestErrorException awaitError(Observable<?> call) {
        try {
            fail("succeeded with " + await(call));
        } catch (RequestErrorException e) {
            return e;
        }
        return null;
    }

    /** Idles the main looper until the condition holds (fails after 15 s). */
    public static void idleUntil(BooleanSupplier condition) {
        try {
            if (!LanTestSupport.waitFor(15000, condition)) fail("timed out");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}

// Stand-in for the vendor cloud's HTTP service: a plain HTTP server on 127.0.0.1 (a free port)
// answering the endpoints app.cloud.CloudApi calls in the {"code":0,"msg":"","data":...} envelope,
// from state kept in memory (accounts, bound devices and their names, groups, scenes, firmware
// releases). Commands for a device go to the device stand-in through DeviceRelay; mqtt/info
// hands out the login of the MQTT broker stand-in. It also answers com.welrerio.wifi.api.PayApi
// (products on sale, each account's purchases and its subscription) and keeps the crash reports
// the app's crash screen uploads.
package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welrerio.wifi.WebService.Models.AlexaUrlResponse;
import com.welrerio.wifi.WebService.Models.InsideIcon;
import com.welrerio.wifi.WebService.Models.LoginResponse;
import com.welrerio.wifi.WebService.Models.ModuleDetailInfo;
import com.welrerio.wifi.WebService.Models.Nation;
import com.welrerio.wifi.WebService.Models.RegisterResponse;
import com.welrerio.wifi.WebService.Models.SOAddGroup;
import com.welrerio.wifi.WebService.Models.SOBindModuleItem;
import com.welrerio.wifi.WebService.Models.SODataCommandItem;
import com.welrerio.wifi.WebService.Models.SOGroupAddDelete;
import com.welrerio.wifi.WebService.Models.SOGroupInfo;
import com.welrerio.wifi.WebService.Models.SOModuleItem;
import com.welrerio.wifi.WebService.Models.SOOTACheckCode;
import com.welrerio.wifi.WebService.Models.SOPayProductInfo;
import com.welrerio.wifi.WebService.Models.SOPayRecord;
import com.welrerio.wifi.WebService.Models.SOSaveSceneDetailItem;
import com.welrerio.wifi.WebService.Models.SOSceneItem;
import com.welrerio.wifi.WebService.Models.SOUpdateInfo;
import com.welrerio.wifi.WebService.Models.SOUserAccount;
import com.welrerio.wifi.WebService.Models.SoAppUpdateDetail;
import com.welrerio.wifi.WebService.Models.SoAppUpdateInfo;
import com.welrerio.wifi.WebService.Models.SoShareDeviceDetail;
import com.welrerio.wifi.WebService.Models.SynchronizeGroupScene;
import com.welrerio.wifi.WebService.Models.WidgetResponse;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.device.LedDeviceStandIn;
import z1.HexUtils;

/** The cloud's HTTP endpoints over in-memory state; run on its own with main(). */
public class CloudStandIn {
    public static final int BAD_REQUEST = 400;
    public static final int NOT_LOGGED_IN = 401;
    public static final int REFUSED = 403;
    public static final int NOT_FOUND = 404;
    public static final int EXISTS = 409;
    public static final int DEVICE_UNREACHABLE = 503;

    private static final byte[] STATE_QUERY = {(byte) 0x81, (byte) 0x8A, (byte) 0x8B, (byte) 0x96};
    private static final byte[] POWER_ON = {0x71, 0x23, 0x0F, (byte) 0xA3};
    private static final byte[] POWER_OFF = {0x71, 0x24, 0x0F, (byte) 0xA4};
    private static final int STATE_REPLY_LENGTH = 14;

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final DeviceRelay relay;
    private final MqttBrokerStandIn broker;
    private final Map<String, Handler> handlers = new HashMap<>();

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, Integer> releases = new HashMap<>();
    private final Map<String, String> releaseNotes = new HashMap<>();
    private final Map<String, String> upgrades = new HashMap<>();
    private final List<String> errorReports = new ArrayList<>();
    private final List<String> upgraded = new ArrayList<>();
    private final List<Nation> nations = new ArrayList<>();
    /** Products on sale by id, each with its service and the days a purchase subscribes for. */
    private final Map<String, SOPayProductInfo> payProducts = new LinkedHashMap<>();
    private final Map<String, String> productServices = new HashMap<>();
    private final Map<String, Integer> productDays = new HashMap<>();
    /** The purchases of each account, by its userUniID, in the order they were made. */
    private final Map<String, List<SOPayRecord>> payRecords = new HashMap<>();
    private final List<String> crashReports = new ArrayList<>();

    private interface Handler {
        Object handle(Request request) throws IOException;
    }

    private static class Account {
        String userID;
        String password;
        String userUniID = UUID.randomUUID().toString();
        String token;
        String serverCode;
        String verifyCode;
        String alexaCode;
        boolean alexaLinked;
        final Map<String, SOGroupInfo> groups = new LinkedHashMap<>();
        final Map<String, SynchronizeGroupScene> groupScenes = new HashMap<>();
        final Map<String, SOSceneItem> scenes = new LinkedHashMap<>();
    }

    private static class Device {
        SOModuleItem module;
        final Set<Account> users = new LinkedHashSet<>();
        boolean remoteClosed;
    }

    /** A failed request: answered as HTTP 200 with this code and message in the envelope. */
    private static class CloudError extends RuntimeException {
        final int code;

        CloudError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private class Request {
        final Account account;
        final JsonObject body;
        final Map<String, String> query = new HashMap<>();

        Request(HttpExchange exchange) throws IOException {
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            JsonElement json = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            body = json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
            account = byToken(exchange.getRequestHeaders().getFirst("token"));
        }

        Account account() {
            if (account == null) throw new CloudError(NOT_LOGGED_IN, "not logged in");
            return account;
        }

        String string(String key) {
            JsonElement value = body.has(key) ? body.get(key) : null;
            return value == null || value.isJsonNull() ? query.get(key) : value.getAsString();
        }

        <T> T as(Class<T> type) {
            return gson.fromJson(body, type);
        }
    }

    private CloudStandIn(String deviceHost) throws IOException {
        relay = new DeviceRelay(deviceHost);
        broker = MqttBrokerStandIn.start(relay);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        nations.add(nation("United States", "US"));
        nations.add(nation("Europe", "EU"));
        nations.add(nation("China", "CN"));
        routes();
        payRoutes();
    }

    /** Starts the HTTP server and the MQTT broker; devices are reached on deviceHost. */
    public static CloudStandIn start(String deviceHost) throws IOException {
        CloudStandIn cloud = new CloudStandIn(deviceHost);
        cloud.server.start();
        return cloud;
    }

    /** The base URL for the app's cloud.baseUrl setting, e.g. http://127.0.0.1:40123/. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void close() {
        server.stop(0);
        executor.shutdownNow();
        broker.close();
    }

    /** Releases firmware version (or, for "Android", the app version) for a module type. */
    public synchronized void publishRelease(String moduleType, int version, String notes) {
        releases.put(moduleType, version);
        releaseNotes.put(moduleType, notes);
    }

    /** The "uniID: message" lines reportError received. */
    public synchronized List<String> errorReports() {
        return new ArrayList<>(errorReports);
    }

    /** The uniIDs (of genCheckCode) whose upgrade the app confirmed. */
    public synchronized List<String> upgraded() {
        return new ArrayList<>(upgraded);
    }

    /** The code a forgetPassword request "mailed" to the account. */
    public synchronized String mailedCode(String userID) {
        return accounts.get(userID).verifyCode;
    }

    private void routes() {
        // accounts
        handlers.put("login/ZG001", r -> {
            Account account = accounts.get(r.string("userID"));
            if (account == null || !account.password.equals(r.string("password"))) {
                throw new CloudError(REFUSED, "wrong user or password");
            }
            account.token = UUID.randomUUID().toString();
            LoginResponse login = new LoginResponse();
            login.userID = account.userID;
            login.userUniID = account.userUniID;
            login.token = account.token;
            return login;
        });
        handlers.put("registerUser/ZG001", r -> {
            if (accounts.containsKey(r.string("userID"))) throw new CloudError(EXISTS, "user exists");
            Account account = new Account();
            account.userID = r.string("userID");
            account.password = r.string("password");
            account.serverCode = server(r.string("serverCode"));
            accounts.put(account.userID, account);
            RegisterResponse registered = new RegisterResponse();
            registered.userID = account.userID;
            registered.userUniID = account.userUniID;
            return registered;
        });
        handlers.put("forgetPassword/ZG001", r -> {
            Account account = accounts.get(r.string("userID"));
            if (account == null) throw new CloudError(NOT_FOUND, "no such user");
            // No mail is sent here: the code (a number from 100000 to 999999) is only stored on
            // the account, where mailedCode reads it. The vendor's forget-password service has to
            // deliver the code to the user, since the user needs it for the later verifyCode and
            // cancel requests.
            account.verifyCode = String.valueOf(100000 + new Random().nextInt(900000));
            return true;
        });
        handlers.put("user/verifyCode/ZG001", r -> r.string("userId").equals(r.account().verifyCode));
        handlers.put("updatePassword/ZG001", r -> {
            Account account = r.account();
            if (!account.password.equals(r.string("oldPassword"))) throw new CloudError(REFUSED, "wrong password");
            account.password = r.string("newPassword");
            return true;
        });
        handlers.put("user/cancel/ZG001", r -> {
            Account account = r.account();
            if (!r.string("authCode").equals(account.verifyCode)) throw new CloudError(REFUSED, "wrong code");
            accounts.remove(account.userID);
            for (Device device : devices.values()) device.users.remove(account);
            return true;
        });
        handlers.put("change/server", r -> {
            r.account().serverCode = server(r.string("serverCode"));
            return true;
        });
        handlers.put("loadNation/ZG001", r -> nations);

        // devices
        handlers.put("bindToMeWithModel/ZG001", r -> bind(r.account(), r.as(SOBindModuleItem.class)));
        handlers.put("bindToMeWithModelAES/ZG001", r -> {
            SOBindModuleItem item = r.as(SOBindModuleItem.class);
            if (!LedDeviceStandIn.securityId(item.module.macAddress).equals(item.securityID)) throw new CloudError(REFUSED, "bad security id");
            return bind(r.account(), item);
        });
        handlers.put("getMyBindDevicesAndState/ZG001", r -> {
            List<SOModuleItem> list = new ArrayList<>();
            for (Device device : devices.values()) {
                if (device.users.contains(r.account())) list.add(withState(device));
            }
            return list;
        });
        handlers.put("getOneDeviceAndState/ZG001", r -> withState(device(r.account(), r.string("macAddress"))));
        handlers.put("removeDevice/ZG001", r -> device(r.account(), r.string("macAddress")).users.remove(r.account()));
        handlers.put("postUpdateDeviceName/ZG001", r -> {
            for (JsonElement each : r.body.getAsJsonArray("devices")) {
                JsonObject info = each.getAsJsonObject();
                device(r.account(), info.get("macAddress").getAsString()).module.deviceName = info.get("deviceName").getAsString();
            }
            return true;
        });
        handlers.put("shareDevice/ZG001", r -> {
            SoShareDeviceDetail share = r.as(SoShareDeviceDetail.class);
            Account other = accounts.get(share.userID);
            if (other == null) throw new CloudError(NOT_FOUND, "no such user");
            return device(r.account(), share.macAddress).users.add(other);
        });
        handlers.put("getBindedUserListByMacAddress/ZG001", r -> {
            List<SOUserAccount> users = new ArrayList<>();
            for (Account account : device(r.account(), r.string("macAddress")).users) {
                SOUserAccount user = new SOUserAccount();
                user.userID = account.userID;
                user.userUniID = account.userUniID;
                users.add(user);
            }
            return users;
        });
        handlers.put("removeBindedUserItem/ZG001", r -> device(r.account(), r.string("macAddress")).users
                .removeIf(account -> account.userUniID.equals(r.string("bindedUniID"))));
        handlers.put("closeRemoteController/ZG001", r -> device(r.account(), r.string("macAddress")).remoteClosed = true);
        handlers.put("resetedSocketSuccess/ZG001", r -> true);

        // commands to devices
        handlers.put("sendCommandBatch/ZG001", r -> {
            for (JsonElement each : r.body.getAsJsonArray("dataCommandItems")) {
                SODataCommandItem item = gson.fromJson(each, SODataCommandItem.class);
                relay(r.account(), item.macAddress, HexUtils.fromHex(item.hexData), 0);
            }
            return true;
        });
        handlers.put("sendRequestCommand/ZG001", r -> HexUtils.toHex(relay(r.account(), r.string("macAddress"),
                HexUtils.fromHex(r.string("hexData")), r.body.get("responseCount").getAsInt())));

        // groups
        handlers.put("getUserGroupList/ZG001", r -> new ArrayList<>(r.account().groups.values()));
        handlers.put("addUserGroup/ZG001", r -> {
            SOAddGroup add = r.as(SOAddGroup.class);
            SOGroupInfo group = new SOGroupInfo();
            group.groupUniID = UUID.randomUUID().toString();
            group.groupName = add.groupName;
            group.macAddresses = new ArrayList<>();
            for (String mac : add.macAddresses) group.macAddresses.add(device(r.account(), mac).module.macAddress);
            r.account().groups.put(group.groupUniID, group);
            return group;
        });
        handlers.put("updateGroupAndDevices/ZG001", r -> {
            SOGroupAddDelete change = r.as(SOGroupAddDelete.class);
            SOGroupInfo group = group(r.account(), change.groupUniID);
            if (change.deleteMacAddresses != null) group.macAddresses.removeAll(change.deleteMacAddresses);
            if (change.addMacAddresses != null) {
                for (String mac : change.addMacAddresses) group.macAddresses.add(device(r.account(), mac).module.macAddress);
            }
            return group;
        });
        handlers.put("deleteUserGroup/ZG001", r -> {
            r.account().groupScenes.remove(group(r.account(), r.string("groupUniID")).groupUniID);
            return r.account().groups.remove(r.string("groupUniID")) != null;
        });
        handlers.put("batchGroupScene/ZG001", r -> {
            SynchronizeGroupScene sync = r.as(SynchronizeGroupScene.class);
            group(r.account(), sync.groupUniID);
            for (String sceneUniId : sync.sceneUniIDs) scene(r.account(), sceneUniId);
            r.account().groupScenes.put(sync.groupUniID, sync);
            return sync;
        });
        handlers.put("manipulationGroup/ZG001", r -> {
            boolean on = r.body.get("manipulation").getAsBoolean();
            List<SODataCommandItem> commands = new ArrayList<>();
            for (String mac : group(r.account(), r.string("groupUniID")).macAddresses) {
                commands.add(command(mac, on ? POWER_ON : POWER_OFF));
            }
            return run(r.account(), commands);
        });

        // scenes
        handlers.put("loadScene/ZG001", r -> new ArrayList<>(r.account().scenes.values()));
        handlers.put("loadSceneIcon/ZG001", r -> new ArrayList<InsideIcon>());
        handlers.put("saveScene/ZG001", r -> {
            SOSceneItem saved = r.as(SOSceneItem.class);
            SOSceneItem scene = r.account().scenes.get(saved.sceneUniId);
            if (scene == null) {
                scene = new SOSceneItem();
                scene.sceneUniId = saved.sceneUniId == null || saved.sceneUniId.isEmpty() ? UUID.randomUUID().toString() : saved.sceneUniId;
                scene.items = new ArrayList<>();
                r.account().scenes.put(scene.sceneUniId, scene);
            }
            scene.sceneName = saved.sceneName;
            scene.fileMd5 = saved.fileMd5;
            scene.fileFormat = saved.fileFormat;
            return scene;
        });
        handlers.put("saveSceneItems/ZG001", r -> {
            SOSaveSceneDetailItem detail = r.as(SOSaveSceneDetailItem.class);
            SOSceneItem scene = scene(r.account(), detail.sceneUniId);
            for (SODataCommandItem item : detail.items) device(r.account(), item.macAddress);
            scene.items = detail.items;
            return scene;
        });
        handlers.put("deleteScene/ZG001", r -> {
            String sceneUniId = scene(r.account(), r.string("sceneUniId")).sceneUniId;
            r.account().scenes.remove(sceneUniId);
            for (SynchronizeGroupScene sync : r.account().groupScenes.values()) sync.sceneUniIDs.remove(sceneUniId);
            return sceneUniId;
        });
        handlers.put("manipulationScene/ZG001", r -> run(r.account(), scene(r.account(), r.string("sceneUniID")).items));

        // firmware and app updates
        handlers.put("checkNewVer/ZG001", r -> {
            ModuleDetailInfo module = r.as(ModuleDetailInfo.class);
            SOUpdateInfo update = new SOUpdateInfo();
            Integer latest = releases.get(module.moduleType);
            update.hasNewVersion = latest != null && latest > module.firmwareVerNum;
            update.status = update.hasNewVersion ? 1 : 0;
            update.firmwareVerNum_New = latest == null ? module.firmwareVerNum : latest;
            update.content = update.hasNewVersion ? releaseNotes.get(module.moduleType) : "";
            update.timeoutSeconds = 120;
            return update;
        });
        handlers.put("genCheckCode/ZG001", r -> {
            r.account();
            SOOTACheckCode code = new SOOTACheckCode();
            code.uniID = UUID.randomUUID().toString();
            code.checkCode = UUID.randomUUID().toString().substring(0, 8);
            upgrades.put(code.uniID, r.string("moduleType"));
            return code;
        });
        handlers.put("upgradeSuccess/ZG001", r -> {
            if (upgrades.remove(r.string("uniID")) == null) throw new CloudError(NOT_FOUND, "no such upgrade");
            return upgraded.add(r.string("uniID"));
        });
        handlers.put("versionComparison/ZG001", r -> {
            SoAppUpdateDetail app = r.as(SoAppUpdateDetail.class);
            Integer latest = releases.get(app.appSys);
            SoAppUpdateInfo update = new SoAppUpdateInfo();
            update.hasNewVersion = latest != null && latest > Integer.parseInt(app.appVer);
            update.versionName = latest == null ? app.appVer : String.valueOf(latest);
            update.content = update.hasNewVersion ? releaseNotes.get(app.appSys) : "";
            return update;
        });

        // voice assistants
        handlers.put("bindToAlexa/ZG001", r -> {
            r.account().alexaCode = UUID.randomUUID().toString();
            AlexaUrlResponse url = new AlexaUrlResponse();
            url.url = baseUrl() + "alexa/authorize?code=" + r.account().alexaCode;
            return url;
        });
        handlers.put("linkToAlexa/ZG001", r -> {
            if (!r.string("code").equals(r.account().alexaCode)) throw new CloudError(REFUSED, "wrong code");
            return r.account().alexaLinked = true;
        });
        handlers.put("unlinkToAlexa/ZG001", r -> !(r.account().alexaLinked = false));
        handlers.put("bindToGoogle/ZG001", r -> baseUrl() + "google/authorize?user=" + r.account().userUniID);

        // MQTT and error reports
        handlers.put("mqtt/info/ZG001", r -> broker.loginInfo());
        handlers.put("reportError/ZG001", r -> errorReports.add(r.string("uniID") + ": " + r.string("errorMessage")));
    }

    /** Puts a product on sale: a purchase of it subscribes the account to the service for days. */
    public synchronized void addPayProduct(String service, String productId, String unit, String unitPrice, int days) {
        SOPayProductInfo product = new SOPayProductInfo();
        product.productId = productId;
        product.unit = unit;
        product.unitPrice = unitPrice;
        payProducts.put(productId, product);
        productServices.put(productId, service);
        productDays.put(productId, days);
    }

    /** Records a purchase the store reports for the account (as the store's notice to the vendor). */
    public synchronized void recordPurchase(String userID, String productId, Date payTime) {
        SOPayProductInfo product = payProducts.get(productId);
        SOPayRecord record = new SOPayRecord();
        record.productId = productId;
        record.unit = product.unit;
        record.unitPrice = product.unitPrice;
        record.payTime = payTime;
        payRecords.computeIfAbsent(accounts.get(userID).userUniID, key -> new ArrayList<>()).add(record);
    }

    /** The logContent of each crash report received. */
    public synchronized List<String> crashReports() {
        return new ArrayList<>(crashReports);
    }

    private void payRoutes() {
        handlers.put("pay/getPayProducts/ZG001", r -> new ArrayList<>(payProducts.values()));
        handlers.put("pay/getPayRecordList/ZG001", r -> {
            if (!r.account().userUniID.equals(r.string("userUniID"))) throw new CloudError(REFUSED, "not your records");
            return payRecords.getOrDefault(r.account().userUniID, new ArrayList<>());
        });
        handlers.put("pay/getVipStatus/ZG001", r -> {
            // each purchase subscribes from its time, or from the end of the time already paid for
            Date end = null;
            for (SOPayRecord record : payRecords.getOrDefault(r.account().userUniID, new ArrayList<>())) {
                if (!r.string("serviceName").equals(productServices.get(record.productId))) continue;
                long from = end != null && end.after(record.payTime) ? end.getTime() : record.payTime.getTime();
                end = new Date(from + productDays.get(record.productId) * 86400000L);
            }
            Map<String, Object> status = new LinkedHashMap<>();
            status.put("vipStatus", end == null ? 3 : end.after(new Date()) ? 1 : 2);
            if (end != null) status.put("enableTime", end);
            return status;
        });
        // the crash reports the app's crash screen uploads
        handlers.put("mawoniph/feedback/handle/log", r -> crashReports.add(r.string("logContent")));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, Object> envelope = new LinkedHashMap<>();
        try {
            Handler handler = handlers.get(exchange.getRequestURI().getPath().substring(1));
            if (handler == null) throw new CloudError(NOT_FOUND, "no endpoint " + exchange.getRequestURI().getPath());
            Request request = new Request(exchange);
            Object data;
            synchronized (this) {
                data = handler.handle(request);
            }
            envelope.put("code", 0);
            envelope.put("msg", "");
            envelope.put("data", data);
        } catch (RuntimeException e) {
            // a request without the fields an endpoint reads is refused as a bad request
            envelope.put("code", e instanceof CloudError ? ((CloudError) e).code : BAD_REQUEST);
            envelope.put("msg", String.valueOf(e.getMessage()));
        }
        byte[] reply = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private Account byToken(String token) {
        for (Account account : accounts.values()) {
            if (account.token != null && account.token.equals(token)) return account;
        }
        return null;
    }

    private String server(String serverCode) {
        for (Nation nation : nations) {
            if (nation.serverCode.equals(serverCode)) return serverCode;
        }
        throw new CloudError(NOT_FOUND, "no server " + serverCode);
    }

    private static Nation nation(String name, String serverCode) {
        Nation nation = new Nation();
        nation.nationName = name;
        nation.serverCode = serverCode;
        return nation;
    }

    private boolean bind(Account account, SOBindModuleItem item) {
        String mac = item.module.macAddress.toUpperCase();
        Device device = devices.computeIfAbsent(mac, key -> new Device());
        device.module = item.module;
        device.module.macAddress = mac;
        device.module.deviceName = item.moduleFriendlyName;
        device.remoteClosed = false;
        return device.users.add(account) || true;
    }

    private Device device(Account account, String mac) {
        Device device = mac == null ? null : devices.get(mac.toUpperCase());
        if (device == null || !device.users.contains(account)) throw new CloudError(NOT_FOUND, "no device " + mac);
        return device;
    }

    private SOGroupInfo group(Account account, String groupUniID) {
        SOGroupInfo group = account.groups.get(groupUniID);
        if (group == null) throw new CloudError(NOT_FOUND, "no group " + groupUniID);
        return group;
    }

    private SOSceneItem scene(Account account, String sceneUniId) {
        SOSceneItem scene = account.scenes.get(sceneUniId);
        if (scene == null) throw new CloudError(NOT_FOUND, "no scene " + sceneUniId);
        return scene;
    }

    /** The device's record with online and stateHex from a state query sent to it now. */
    private SOModuleItem withState(Device device) {
        SOModuleItem item = gson.fromJson(gson.toJson(device.module), SOModuleItem.class);
        try {
            item.stateHex = HexUtils.toHex(relay.send(item.macAddress, STATE_QUERY, STATE_REPLY_LENGTH));
            item.online = true;
        } catch (IOException e) {
            item.online = false;
        }
        return item;
    }

    private byte[] relay(Account account, String mac, byte[] command, int replyLength) {
        Device device = device(account, mac);
        if (device.remoteClosed) throw new CloudError(REFUSED, "remote control closed for " + mac);
        try {
            return relay.send(device.module.macAddress, command, replyLength);
        } catch (IOException e) {
            throw new CloudError(DEVICE_UNREACHABLE, "device " + mac + " unreachable: " + e.getMessage());
        }
    }

    private static SODataCommandItem command(String mac, byte[] command) {
        SODataCommandItem item = new SODataCommandItem();
        item.macAddress = mac;
        item.hexData = HexUtils.toHex(command);
        return item;
    }

    /** Sends each command; allow lists the devices reached, errorInfo tells why others were not. */
    private WidgetResponse run(Account account, List<SODataCommandItem> commands) {
        WidgetResponse response = new WidgetResponse();
        response.allow = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        for (SODataCommandItem item : commands == null ? new ArrayList<SODataCommandItem>() : commands) {
            try {
                relay(account, item.macAddress, HexUtils.fromHex(item.hexData), 0);
                if (!response.allow.contains(item.macAddress)) response.allow.add(item.macAddress);
            } catch (CloudError e) {
                errors.add(e.getMessage());
            }
        }
        response.errorInfo = String.join("; ", errors);
        return response;
    }

    /** Args: [device host, default 127.0.0.2]. Prints the base URL and runs until killed. */
    public static void main(String[] args) throws IOException {
        CloudStandIn cloud = start(args.length > 0 ? args[0] : "127.0.0.2");
        System.out.println("cloud stand-in: " + cloud.baseUrl() + " (MQTT " + cloud.broker.loginInfo().get("port") + ")");
    }
}

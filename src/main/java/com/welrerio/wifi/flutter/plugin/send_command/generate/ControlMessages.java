package com.welrerio.wifi.flutter.plugin.send_command.generate;

import java.util.ArrayList;
import java.util.HashMap;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

/**
 * Generated class from Pigeon.
 */
@SuppressWarnings({"unused", "unchecked"})
public class ControlMessages {

    /** 通信命令结构体 */
    public static class CommandList {
        /**
         * Raw ArrayList and HashMap types let any codec-supported element through. The unchecked
         * warnings are suppressed at class level.
         */
        private ArrayList commands;

        public ArrayList getCommands() {
            return commands;
        }

        public void setCommands(ArrayList setterArg) {
            this.commands = setterArg;
        }

        /**
         * The map keys are the field names the Dart side expects; renaming one breaks decoding
         * there. The list is put in as the same object, not a copy.
         */
        HashMap toMap() {
            HashMap toMapResult = new HashMap();
            toMapResult.put("commands", commands);
            return toMapResult;
        }

        static CommandList fromMap(HashMap map) {
            CommandList fromMapResult = new CommandList();
            // A missing key gives null, and a value that is not an ArrayList throws
            // ClassCastException.
            fromMapResult.commands = (ArrayList)map.get("commands");
            return fromMapResult;
        }
    }

    // This holds one command sent from Dart through pushCommand. All fields are nullable wrappers,
    // so absent values stay null.
    public static class CommInfo {
        private String controlId;
        private String exeType;
        private Boolean isImmediately;

        // 通道号
        private String communicationChannel;

        // 设备序列号
        private ArrayList devIds;

        // 命令体
        private HashMap cmd;

        public String getControlId() {
            return controlId;
        }

        public void setControlId(String setterArg) {
            this.controlId = setterArg;
        }

        public String getExeType() {
            return exeType;
        }

        public void setExeType(String setterArg) {
            this.exeType = setterArg;
        }

        public Boolean getIsImmediately() {
            return isImmediately;
        }

        public void setIsImmediately(Boolean setterArg) {
            this.isImmediately = setterArg;
        }

        public String getCommunicationChannel() {
            return communicationChannel;
        }

        public void setCommunicationChannel(String setterArg) {
            this.communicationChannel = setterArg;
        }

        public ArrayList getDevIds() {
            return devIds;
        }

        public void setDevIds(ArrayList setterArg) {
            this.devIds = setterArg;
        }

        public HashMap getCmd() {
            return cmd;
        }

        public void setCmd(HashMap setterArg) {
            this.cmd = setterArg;
        }

        /**
         * Every field is written even when it is null, so the Dart side always sees all six keys.
         */
        HashMap toMap() {
            HashMap toMapResult = new HashMap();
            toMapResult.put("controlId", controlId);
            toMapResult.put("exeType", exeType);
            toMapResult.put("isImmediately", isImmediately);
            toMapResult.put("communicationChannel", communicationChannel);
            toMapResult.put("devIds", devIds);
            // cmd goes in as the same HashMap object, so its entries must be types the codec can
            // encode.
            toMapResult.put("cmd", cmd);
            return toMapResult;
        }

        static CommInfo fromMap(HashMap map) {
            CommInfo fromMapResult = new CommInfo();
            // Each cast throws ClassCastException if Dart sent another type under the key. Absent
            // keys leave the field null.
            fromMapResult.controlId = (String)map.get("controlId");
            fromMapResult.exeType = (String)map.get("exeType");
            fromMapResult.isImmediately = (Boolean)map.get("isImmediately");
            fromMapResult.communicationChannel = (String)map.get("communicationChannel");
            fromMapResult.devIds = (ArrayList)map.get("devIds");
            fromMapResult.cmd = (HashMap)map.get("cmd");
            return fromMapResult;
        }
    }

    /** 设备状态更新 */
    public static class DeviceStateUpdateAgreementBean {
        private ArrayList devices;

        public ArrayList getDevices() {
            return devices;
        }

        public void setDevices(ArrayList setterArg) {
            this.devices = setterArg;
        }

        HashMap toMap() {
            HashMap toMapResult = new HashMap();
            toMapResult.put("devices", devices);
            return toMapResult;
        }

        static DeviceStateUpdateAgreementBean fromMap(HashMap map) {
            DeviceStateUpdateAgreementBean fromMapResult = new DeviceStateUpdateAgreementBean();
            fromMapResult.devices = (ArrayList)map.get("devices");
            return fromMapResult;
        }
    }

    /** 获取设备类型信息 */
    public static class RequestDeviceInfoAgreementBean {
        private String devId;

        public String getDevId() {
            return devId;
        }

        public void setDevId(String setterArg) {
            this.devId = setterArg;
        }

        HashMap toMap() {
            HashMap toMapResult = new HashMap();
            toMapResult.put("devId", devId);
            return toMapResult;
        }

        static RequestDeviceInfoAgreementBean fromMap(HashMap map) {
            RequestDeviceInfoAgreementBean fromMapResult = new RequestDeviceInfoAgreementBean();
            fromMapResult.devId = (String)map.get("devId");
            return fromMapResult;
        }
    }

    /** 请求获取分组信息 */
    public static class RequestGroupInfoAgreementBean {
        private String groupId;

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String setterArg) {
            this.groupId = setterArg;
        }

        HashMap toMap() {
            HashMap toMapResult = new HashMap();
            toMapResult.put("groupId", groupId);
            return toMapResult;
        }

        static RequestGroupInfoAgreementBean fromMap(HashMap map) {
            RequestGroupInfoAgreementBean fromMapResult = new RequestGroupInfoAgreementBean();
            fromMapResult.groupId = (String)map.get("groupId");
            return fromMapResult;
        }
    }

    /** 获取指令执行结果 */
    public static class PushCommandResult {
        private Long resultCode;
        private String msg;

        public Long getResultCode() {
            return resultCode;
        }

        public void setResultCode(Long setterArg) {
            this.resultCode = setterArg;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String setterArg) {
            this.msg = setterArg;
        }

        HashMap toMap() {
            HashMap toMapResult = new HashMap();
            // A Long is written as is; the codec picks the integer width on the wire.
            toMapResult.put("resultCode", resultCode);
            toMapResult.put("msg", msg);
            return toMapResult;
        }

        static PushCommandResult fromMap(HashMap map) {
            PushCommandResult fromMapResult = new PushCommandResult();
            Object resultCode = map.get("resultCode");
            // The codec decodes integers that fit in 32 bits as Integer and larger ones as Long,
            // so a plain (Long) cast would fail on small values. Both arms of the conditional
            // widen to long, so 200 arrives as Integer and is stored as 200L, while 5000000000
            // arrives as Long unchanged. A missing key stays null instead of unboxing.
            fromMapResult.resultCode = (resultCode == null) ? null : ((resultCode instanceof Integer) ? (Integer)resultCode : (Long)resultCode);
            fromMapResult.msg = (String)map.get("msg");
            return fromMapResult;
        }
    }

    /** 分组信息 */
    public static class GroupAgreementBean {
        private String id;
        private String entityType;
        private String name;
        private ArrayList groupDeviceIds;
        /**
         * The property map is stored and returned without copying, so callers share it.
         */
        private HashMap property;

        /** 分组ID */
        public String getId() {
            return id;
        }

        public void setId(String setterArg) {
            this.id = setterArg;
        }

        /** 实体类型 */
        public String getEntityType() {
            return entityType;
        }

        public void setEntityType(String setterArg) {
            this.entityType = setterArg;
        }

        /** 分组名称 */
        public String getName() {
            return name;
        }

        public void setName(String setterArg) {
            this.name = setterArg;
        }

        /** 分组下设备ID */
        public ArrayList getGroupDeviceIds() {
            return groupDeviceIds;
        }

        public void setGroupDeviceIds(ArrayList setterArg) {
            this.groupDeviceIds = setterArg;
        }

        /** 实体属性 */
        public HashMap getProperty() {
            return property;
        }

        public void setProperty(HashMap setterArg) {
            this.property = setterArg;
        }

        HashMap toMap() {
            HashMap toMapResult = new HashMap();
            toMapResult.put("id", id);
            toMapResult.put("entityType", entityType);
            toMapResult.put("name", name);
            toMapResult.put("groupDeviceIds", groupDeviceIds);
            toMapResult.put("property", property);
            return toMapResult;
        }

        static GroupAgreementBean fromMap(HashMap map) {
            GroupAgreementBean fromMapResult = new GroupAgreementBean();
            fromMapResult.id = (String)map.get("id");
            fromMapResult.entityType = (String)map.get("entityType");
            fromMapResult.name = (String)map.get("name");
            fromMapResult.groupDeviceIds = (ArrayList)map.get("groupDeviceIds");
            fromMapResult.property = (HashMap)map.get("property");
            return fromMapResult;
        }
    }

    /** 设备回信透传 */
    public static class DeviceResponseAgreementBean {
        private String communicationChannel;
        private String devId;
        /**
         * responseData is passed through to Dart unchanged inside toMap.
         */
        private HashMap responseData;

        /** 通道号 */
        public String getCommunicationChannel() {
            return communicationChannel;
        }

        public void setCommunicationChannel(String setterArg) {
            this.communicationChannel = setterArg;
        }

        /** 设备ID */
        public String getDevId() {
            return devId;
        }

        public void setDevId(String setterArg) {
            this.devId = setterArg;
        }

        /** 透传数据 */
        public HashMap getResponseData() {
            return responseData;
        }

        public void setResponseData(HashMap setterArg) {
            this.responseData = setterArg;
        }

        HashMap toMap() {
            HashMap toMapResult = new HashMap();
            toMapResult.put("communicationChannel", communicationChannel);
            toMapResult.put("devId", devId);
            toMapResult.put("responseData", responseData);
            return toMapResult;
        }

        static DeviceResponseAgreementBean fromMap(HashMap map) {
            DeviceResponseAgreementBean fromMapResult = new DeviceResponseAgreementBean();
            fromMapResult.communicationChannel = (String)map.get("communicationChannel");
            fromMapResult.devId = (String)map.get("devId");
            fromMapResult.responseData = (HashMap)map.get("responseData");
            return fromMapResult;
        }
    }

    /** 设备信息 */
    public static class DeviceAgreementBean {
        private String id;
        private String entityType;
        private Long productId;
        private Long deviceType;
        private String macAddress;
        private Long version;
        private String name;
        private byte[] stateData;
        /**
         * Both channel lists hold whatever elements the codec decoded; nothing here checks their
         * type.
         */
        private ArrayList localCommunicationChannels;
        private ArrayList remoteCommunicationChannels;
        private HashMap property;
        private HashMap attributes;

        /** 设备ID */
        public String getId() {
            return id;
        }

        public void setId(String setterArg) {
            this.id = setterArg;
        }

        /** 实体类型 */
        public String getEntityType() {
            return entityType;
        }

        public void setEntityType(String setterArg) {
            this.entityType = setterArg;
        }

        /** 产品ID */
        public Long getProductId() {
            return productId;
        }

        public void setProductId(Long setterArg) {
            this.productId = setterArg;
        }

        /** 设备类型 */
        public Long getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(Long setterArg) {
            this.deviceType = setterArg;
        }

        /** 设备MAC地址 */
        public String getMacAddress() {
            return macAddress;
        }

        public void setMacAddress(String setterArg) {
            this.macAddress = setterArg;
        }

        /** 设备版本号 */
        public Long getVersion() {
            return version;
        }

        public void setVersion(Long setterArg) {
            this.version = setterArg;
        }

        /** 设备名称 */
        public String getName() {
            return name;
        }

        public void setName(String setterArg) {
            this.name = setterArg;
        }

        /** 设备状态数据 */
        public byte[] getStateData() {
            return stateData;
        }

        public void setStateData(byte[] setterArg) {
            this.stateData = setterArg;
        }

        /** 本地通道 */
        public ArrayList getLocalCommunicationChannels() {
            return localCommunicationChannels;
        }

        public void setLocalCommunicationChannels(ArrayList setterArg) {
            this.localCommunicationChannels = setterArg;
        }

        /** 远程通道 */
        public ArrayList getRemoteCommunicationChannels() {
            return remoteCommunicationChannels;
        }

        public void setRemoteCommunicationChannels(ArrayList setterArg) {
            this.remoteCommunicationChannels = setterArg;
        }

        /** 设备实体属性 */
        public HashMap getProperty() {
            return property;
        }

        public void setProperty(HashMap setterArg) {
            this.property = setterArg;
        }

        public HashMap getAttributes() {
            return attributes;
        }

        public void setAttributes(HashMap setterArg) {
            this.attributes = setterArg;
        }

        HashMap toMap() {
            HashMap toMapResult = new HashMap();
            toMapResult.put("id", id);
            toMapResult.put("entityType", entityType);
            toMapResult.put("productId", productId);
            toMapResult.put("deviceType", deviceType);
            toMapResult.put("macAddress", macAddress);
            toMapResult.put("version", version);
            toMapResult.put("name", name);
            // StandardMessageCodec carries byte[] as a typed byte list, so stateData keeps its raw
            // bytes rather than becoming a list of numbers.
            toMapResult.put("stateData", stateData);
            toMapResult.put("localCommunicationChannels", localCommunicationChannels);
            toMapResult.put("remoteCommunicationChannels", remoteCommunicationChannels);
            toMapResult.put("property", property);
            toMapResult.put("attributes", attributes);
            return toMapResult;
        }

        /**
         * Strings, lists and maps are cast directly. Only the three numeric fields need the
         * Integer-or-Long handling.
         */
        static DeviceAgreementBean fromMap(HashMap map) {
            DeviceAgreementBean fromMapResult = new DeviceAgreementBean();
            fromMapResult.id = (String)map.get("id");
            fromMapResult.entityType = (String)map.get("entityType");
            Object productId = map.get("productId");
            // The same Integer-or-Long widening as resultCode applies here, so a productId of 7
            // read back from the channel becomes 7L.
            fromMapResult.productId = (productId == null) ? null : ((productId instanceof Integer) ? (Integer)productId : (Long)productId);
            Object deviceType = map.get("deviceType");
            // deviceType needs the same widening, because small type codes arrive as Integer.
            fromMapResult.deviceType = (deviceType == null) ? null : ((deviceType instanceof Integer) ? (Integer)deviceType : (Long)deviceType);
            fromMapResult.macAddress = (String)map.get("macAddress");
            Object version = map.get("version");
            // version needs the same widening. A missing version stays null instead of throwing on
            // unboxing.
            fromMapResult.version = (version == null) ? null : ((version instanceof Integer) ? (Integer)version : (Long)version);
            fromMapResult.name = (String)map.get("name");
            // The cast to byte[] holds only if the Dart side sent a byte list. A list of ints
            // would arrive as ArrayList and throw here.
            fromMapResult.stateData = (byte[])map.get("stateData");
            fromMapResult.localCommunicationChannels = (ArrayList)map.get("localCommunicationChannels");
            fromMapResult.remoteCommunicationChannels = (ArrayList)map.get("remoteCommunicationChannels");
            fromMapResult.property = (HashMap)map.get("property");
            fromMapResult.attributes = (HashMap)map.get("attributes");
            return fromMapResult;
        }
    }

    /**
     * Communication between Flutter and Native in SDK.
     */
    public interface FlutterDeviceControlApi {
        void requestDeviceInfo(RequestDeviceInfoAgreementBean arg, Result<DeviceAgreementBean> callback);
        void requestGroupInfo(RequestGroupInfoAgreementBean arg, Result<GroupAgreementBean> callback);
        void pushCommand(CommInfo arg, Result<PushCommandResult> callback);
        void pushCommandList(CommandList arg, Result<PushCommandResult> callback);

        /** Sets up an instance of `FlutterDeviceControlApi` to handle messages from the `binaryMessenger`. */
        static void setup(BinaryMessenger binaryMessenger, FlutterDeviceControlApi api) {
            {
                BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.FlutterDeviceControlApi.requestDeviceInfo", new StandardMessageCodec());
                // Passing a null api clears the handler on every one of the four channels, so this
                // same method also unregisters.
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> {
                        // Each reply is a map with a "result" entry on success or an "error" entry
                        // built by wrapError.
                        HashMap wrapped = new HashMap();
                        try {
                            // The reply is sent only from the success callback, so the Dart caller
                            // keeps waiting until the api calls it. The try covers only what
                            // happens before requestDeviceInfo returns; a callback run later on
                            // another call stack is outside it.
                            api.requestDeviceInfo(RequestDeviceInfoAgreementBean.fromMap((HashMap)message), result -> {
                                wrapped.put("result", result.toMap());
                                reply.reply(wrapped);
                            });
                        } catch (Exception exception) {
                            // A cast failure in fromMap, for example a non-map message or a
                            // wrongly typed field, lands here and is sent back as an error entry
                            // instead of a result.
                            wrapped.put("error", wrapError(exception));
                            reply.reply(wrapped);
                        }
                    });
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.FlutterDeviceControlApi.requestGroupInfo", new StandardMessageCodec());
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> {
                        HashMap wrapped = new HashMap();
                        try {
                            // Group lookups follow the same rule: the reply is sent only when the
                            // api calls success, and a bad message becomes an error reply.
                            api.requestGroupInfo(RequestGroupInfoAgreementBean.fromMap((HashMap)message), result -> {
                                wrapped.put("result", result.toMap());
                                reply.reply(wrapped);
                            });
                        } catch (Exception exception) {
                            wrapped.put("error", wrapError(exception));
                            reply.reply(wrapped);
                        }
                    });
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.FlutterDeviceControlApi.pushCommand", new StandardMessageCodec());
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> {
                        HashMap wrapped = new HashMap();
                        try {
                            // The CommInfo is rebuilt from the incoming map. A missing key leaves
                            // that field null rather than failing.
                            api.pushCommand(CommInfo.fromMap((HashMap)message), result -> {
                                wrapped.put("result", result.toMap());
                                reply.reply(wrapped);
                            });
                        } catch (Exception exception) {
                            wrapped.put("error", wrapError(exception));
                            reply.reply(wrapped);
                        }
                    });
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.FlutterDeviceControlApi.pushCommandList", new StandardMessageCodec());
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> {
                        HashMap wrapped = new HashMap();
                        try {
                            // Only the "commands" key is read. Its list elements are passed on
                            // exactly as the codec produced them.
                            api.pushCommandList(CommandList.fromMap((HashMap)message), result -> {
                                wrapped.put("result", result.toMap());
                                reply.reply(wrapped);
                            });
                        } catch (Exception exception) {
                            wrapped.put("error", wrapError(exception));
                            reply.reply(wrapped);
                        }
                    });
                } else {
                    channel.setMessageHandler(null);
                }
            }
        }
    }

    // There is only a success path. Errors reach Dart only as exceptions thrown before the api
    // method returns.
    public interface Result<T> {
        void success(T result);
    }

    /**
     * Calls from the native side into the Flutter app layer.
     */
    public static class NativeDeviceControlCallbackApi {
        private final BinaryMessenger binaryMessenger;
        /**
         * The messenger is stored once and reused by every callback method on this instance.
         */
        public NativeDeviceControlCallbackApi(BinaryMessenger argBinaryMessenger){
            this.binaryMessenger = argBinaryMessenger;
        }
        public interface Reply<T> {
            void reply(T reply);
        }

        /** 设备数据更新回调 */
        public void onDeviceUpdate(DeviceStateUpdateAgreementBean arg, Reply<Void> callback) {
            // A new channel object is built on every call, with the same name and codec each time.
            BasicMessageChannel<Object> channel =
                new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeDeviceControlCallbackApi.onDeviceUpdate", new StandardMessageCodec());
            // Whatever Dart sends back is ignored. The callback always receives null once the
            // channel answers.
            channel.send(arg.toMap(), channelReply -> {
                callback.reply(null);
            });
        }

        /** 设备通信回调 */
        public void onReceiveDeviceResponse(DeviceResponseAgreementBean arg, Reply<Void> callback) {
            BasicMessageChannel<Object> channel =
                new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeDeviceControlCallbackApi.onReceiveDeviceResponse", new StandardMessageCodec());
            channel.send(arg.toMap(), channelReply -> {
                callback.reply(null);
            });
        }
    }
    // This builds the error entry sent to Dart. "message" is the exception's toString(), which
    // includes its class name, "code" is the simple class name such as "ClassCastException", and
    // "details" is always null.
    private static HashMap wrapError(Exception exception) {
        HashMap errorMap = new HashMap();
        errorMap.put("message", exception.toString());
        errorMap.put("code", exception.getClass().getSimpleName());
        errorMap.put("details", null);
        return errorMap;
    }
}

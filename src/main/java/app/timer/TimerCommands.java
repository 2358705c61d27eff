/*
 * Static helpers that each run one request and reply exchange with an LED device and return the
 * outcome in an AsyncResult. Each method that takes a BaseDeviceInfo picks a DataChannel from the
 * device's connection status and calls connect(5577). It then sends a query built by
 * CommandBuilder, with a reply timeout and an expected reply length. The reply is parsed through
 * DeviceStates, returned as raw bytes, or, in sendData, not read at all. A null parse or reply
 * becomes "Response empty", a false connect becomes "Connection failed!", and an exception thrown
 * inside the try becomes its message. The timer-list methods send two queries on one connection,
 * timers then clock, and need both to succeed; each channel is built per call and reset in a
 * finally block.
 */
package app.timer;

import android.util.SparseArray;

import com.welrerio.wifi.ActivitySettingSwitch;
import com.welrerio.wifi.COMM.AbstractDeviceSession;
import com.welrerio.wifi.COMM.SessionChannel;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.COMM.DataChannel;
import com.welrerio.wifi.COMM.LedDeviceController;
import com.welrerio.wifi.COMM.TcpCommandChannel;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceState;
import com.welrerio.wifi.Model.TimerDetailItem;
import com.welrerio.wifi.flutter.bean.ble.BleAppConnectionManager;

import result.AsyncResult;
import timer.TimerGroup;
import timer.TimerListResult;
import app.timer.CommandBuilder.DeviceStates;
import ble.BleAppTransport;
import ble.BleTransport;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Has no fields and all methods are static, so calls share no connection state through this class.
 * Each method does its connect and request on the calling thread and returns only after the
 * channel has been reset.
 */
public class TimerCommands {
    /**
     * Sends the clock query with a 3000 ms reply wait and expected length 12, and parses the reply
     * with DeviceStates.parseClock. The AsyncResult holds either the parsed Calendar or an error
     * message, never both.
     */
    public static AsyncResult<Calendar> getDeviceClock(BaseDeviceInfo deviceInfo) {
        AsyncResult<Calendar> result = new AsyncResult<>();
        DataChannel dataChannel;
        // The channel choice is the same in every method here. A BLE-local device gets
        // BleAppTransport when the current ConnectionManager is a BleAppConnectionManager, and
        // BleTransport otherwise. Any other non-Wi-Fi status falls back to TCP on the device
        // address. For Wi-Fi, an existing AbstractDeviceSession client is wrapped in a SessionChannel;
        // any other client type gets a fresh TCP channel.
        if (deviceInfo.getConnectionStatus() != BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
            dataChannel = deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE
                    ? ConnectionManager.getCurrent() instanceof BleAppConnectionManager
                    ? new BleAppTransport(deviceInfo) : new BleTransport(deviceInfo)
                    : new TcpCommandChannel(deviceInfo.getAddress());
        } else {
            // The controller lookup and every channel constructor run before the try block. An
            // exception thrown while choosing or building the channel therefore reaches the caller
            // instead of becoming an error result, and the finally block does not run for it.
            LedDeviceController ledDeviceController =
                    ConnectionManager.getCurrent().getClient(deviceInfo);
            // instanceof is false for null, so if getClient returns null the Wi-Fi branch also
            // falls through to a new TcpCommandChannel on the device address rather than failing
            // here.
            dataChannel = ledDeviceController instanceof AbstractDeviceSession
                    ? new SessionChannel((AbstractDeviceSession) ledDeviceController)
                    : new TcpCommandChannel(deviceInfo.getAddress());
        }
        try {
            // The methods that take a timeout call connect(5577, timeout) here instead. This one
            // uses connect(5577), so the caller cannot bound the connect step.
            if (dataChannel.connect(5577)) {
                // The clock query is built with false, and the same false argument is used
                // wherever this class builds the clock query. If parseClock returns null the
                // caller gets "Response empty", not a partial Calendar.
                Calendar clock = DeviceStates.parseClock(
                        dataChannel.request(CommandBuilder.buildClockQuery(false), 3000, 12));
                if (clock != null) {
                    result.setResult(clock);
                } else {
                    result.setError("Response empty");
                }
            } else {
                result.setError("Connection failed!");
            }
        } catch (Exception e) {
            // Any exception from connect, request or parsing ends up here. The error text is
            // e.getMessage(), which can be null for exceptions created without a message.
            result.setError(e.getMessage());
        }
        finally {
            // Runs on every path, including when connect fails and nothing was sent. The channel
            // is built per call, so nothing should use it after this.
            dataChannel.reset();
        }
        return result;
    }

    /**
     * Delegates with replyLength 88. In getTimersOfType any length other than 100 selects
     * DeviceStates.parseTimerList, so this path parses differently from getTimers88, which uses
     * parseTimers88 with the same expected length.
     */
    public static AsyncResult<TimerListResult> getTimers(BaseDeviceInfo deviceInfo) {
        return getTimersOfType(deviceInfo, 88);
    }

    /**
     * replyLength is passed as the third argument to request, the expected response length. It
     * also selects the parser. Returns only enabled timers together with the
     * device clock. Both must succeed, or the whole call is an error.
     */
    public static AsyncResult<TimerListResult> getTimersOfType(BaseDeviceInfo deviceInfo,
                                                    int replyLength) {
        // Same flow as the other timer getters, except that the expected length and the parser
        // come from the caller instead of being fixed.
        AsyncResult<TimerListResult> result = new AsyncResult<>();
        DataChannel dataChannel;
        if (deviceInfo.getConnectionStatus() != BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
            dataChannel = deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE
                    ? ConnectionManager.getCurrent() instanceof BleAppConnectionManager
                    ? new BleAppTransport(deviceInfo) : new BleTransport(deviceInfo)
                    : new TcpCommandChannel(deviceInfo.getAddress());
        } else {
            LedDeviceController ledDeviceController =
                    ConnectionManager.getCurrent().getClient(deviceInfo);
            dataChannel = ledDeviceController instanceof AbstractDeviceSession
                    ? new SessionChannel((AbstractDeviceSession) ledDeviceController)
                    : new TcpCommandChannel(deviceInfo.getAddress());
        }
        try {
            if (dataChannel.connect(5577)) {
                // The query itself does not vary with replyLength; only the expected length and the
                // parser do. getEnabledTimers sends the same query with 100.
                byte[] response = dataChannel.request(CommandBuilder.buildTimerQuery(false), 5000, replyLength);
                // A response of length 100 is parsed with a different layout
                ArrayList<TimerDetailItem> timers;
                // Example: replyLength 100 goes to parseTimers100. A replyLength of 88, 58, 94 or
                // any other value goes to parseTimerList, so the dedicated parsers in getTimers58,
                // getTimers94, getTimers106 and getTimers88 are never chosen here.
                if (replyLength == 100) {
                    timers = DeviceStates.parseTimers100(response);
                } else {
                    timers = DeviceStates.parseTimerList(response);
                }
                // A null list from the parser stops here with "Response empty", and the clock
                // query is not sent.
                if (timers != null) {
                    ArrayList<TimerDetailItem> enabledTimers = new ArrayList<>();
                    // Enabled items are copied into a new list in their original order and
                    // disabled ones are dropped. If no timer is enabled the call can still
                    // succeed, with an empty list, as long as the clock reply parses.
                    for (TimerDetailItem item : timers) {
                        if (item.isEnabled()) {
                            enabledTimers.add(item);
                        }
                    }
                    // The clock is read on the same connected channel right after the timer reply
                    // and before reset. If this parse returns null, the already filtered timers
                    // are discarded and the whole call reports "Response empty".
                    Calendar clock = DeviceStates.parseClock(
                            dataChannel.request(CommandBuilder.buildClockQuery(false), 3000, 12));
                    if (clock != null) {
                        // TimerListResult is filled by assigning its public fields directly. Both
                        // fields are set only on this success path.
                        TimerListResult timerResult = new TimerListResult();
                        timerResult.timers = enabledTimers;
                        timerResult.clock = clock;
                        result.setResult(timerResult);
                    } else {
                        result.setError("Response empty");
                    }
                } else {
                    result.setError("Response empty");
                }
            } else {
                result.setError("Connection failed!");
            }
        } catch (Exception e) {
            result.setError(e.getMessage());
        }
        finally {
            dataChannel.reset();
        }
        return result;
    }


    /**
     * Same two-step flow as getTimersOfType, with the expected timer reply length fixed at 58 and
     * parsed by DeviceStates.parseTimers58.
     */
    public static AsyncResult<TimerListResult> getTimers58(BaseDeviceInfo deviceInfo) {
        AsyncResult<TimerListResult> result = new AsyncResult<>();
        DataChannel dataChannel;
        if (deviceInfo.getConnectionStatus() != BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
            dataChannel = deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE
                    ? ConnectionManager.getCurrent() instanceof BleAppConnectionManager
                    ? new BleAppTransport(deviceInfo) : new BleTransport(deviceInfo)
                    : new TcpCommandChannel(deviceInfo.getAddress());
        } else {
            LedDeviceController ledDeviceController =
                    ConnectionManager.getCurrent().getClient(deviceInfo);
            dataChannel = ledDeviceController instanceof AbstractDeviceSession
                    ? new SessionChannel((AbstractDeviceSession) ledDeviceController)
                    : new TcpCommandChannel(deviceInfo.getAddress());
        }
        try {
            if (dataChannel.connect(5577)) {
                // The timer query gets a 5000 ms reply wait, while the clock query below gets 3000
                // ms. The expected length here must match what parseTimers58 reads.
                ArrayList<TimerDetailItem> timers = DeviceStates.parseTimers58(
                        dataChannel.request(CommandBuilder.buildTimerQuery(false), 5000, 58));
                if (timers != null) {
                    ArrayList<TimerDetailItem> enabledTimers = new ArrayList<>();
                    for (TimerDetailItem item : timers) {
                        if (item.isEnabled()) {
                            enabledTimers.add(item);
                        }
                    }
                    Calendar clock = DeviceStates.parseClock(
                            dataChannel.request(CommandBuilder.buildClockQuery(false), 3000, 12));
                    if (clock != null) {
                        TimerListResult timerResult = new TimerListResult();
                        timerResult.timers = enabledTimers;
                        timerResult.clock = clock;
                        result.setResult(timerResult);
                    } else {
                        result.setError("Response empty");
                    }
                } else {
                    result.setError("Response empty");
                }
            } else {
                result.setError("Connection failed!");
            }
        } catch (Exception e) {
            result.setError(e.getMessage());
        }
        finally {
            dataChannel.reset();
        }
        return result;
    }


    /**
     * Same two-step flow as getTimersOfType, with the expected length fixed at 106 and parsed by
     * DeviceStates.parseTimers106. The disabled-timer filtering and clock handling are identical.
     */
    public static AsyncResult<TimerListResult> getTimers106(BaseDeviceInfo deviceInfo) {
        AsyncResult<TimerListResult> result = new AsyncResult<>();
        DataChannel dataChannel;
        if (deviceInfo.getConnectionStatus() != BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
            dataChannel = deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE
                    ? ConnectionManager.getCurrent() instanceof BleAppConnectionManager
                    ? new BleAppTransport(deviceInfo) : new BleTransport(deviceInfo)
                    : new TcpCommandChannel(deviceInfo.getAddress());
        } else {
            LedDeviceController ledDeviceController =
                    ConnectionManager.getCurrent().getClient(deviceInfo);
            dataChannel = ledDeviceController instanceof AbstractDeviceSession
                    ? new SessionChannel((AbstractDeviceSession) ledDeviceController)
                    : new TcpCommandChannel(deviceInfo.getAddress());
        }
        try {
            if (dataChannel.connect(5577)) {
                ArrayList<TimerDetailItem> timers = DeviceStates.parseTimers106(
                        dataChannel.request(CommandBuilder.buildTimerQuery(false), 5000, 106));
                if (timers != null) {
                    ArrayList<TimerDetailItem> enabledTimers = new ArrayList<>();
                    for (TimerDetailItem item : timers) {
                        if (item.isEnabled()) {
                            enabledTimers.add(item);
                        }
                    }
                    Calendar clock = DeviceStates.parseClock(
                            dataChannel.request(CommandBuilder.buildClockQuery(false), 3000, 12));
                    if (clock != null) {
                        TimerListResult timerResult = new TimerListResult();
                        timerResult.timers = enabledTimers;
                        timerResult.clock = clock;
                        result.setResult(timerResult);
                    } else {
                        result.setError("Response empty");
                    }
                } else {
                    result.setError("Response empty");
                }
            } else {
                result.setError("Connection failed!");
            }
        } catch (Exception e) {
            result.setError(e.getMessage());
        }
        finally {
            dataChannel.reset();
        }
        return result;
    }


    /**
     * Same two-step flow as getTimersOfType, with the expected length fixed at 94 and parsed by
     * DeviceStates.parseTimers94.
     */
    public static AsyncResult<TimerListResult> getTimers94(BaseDeviceInfo deviceInfo) {
        AsyncResult<TimerListResult> result = new AsyncResult<>();
        DataChannel dataChannel;
        if (deviceInfo.getConnectionStatus() != BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
            dataChannel = deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE
                    ? ConnectionManager.getCurrent() instanceof BleAppConnectionManager
                    ? new BleAppTransport(deviceInfo) : new BleTransport(deviceInfo)
                    : new TcpCommandChannel(deviceInfo.getAddress());
        } else {
            LedDeviceController ledDeviceController =
                    ConnectionManager.getCurrent().getClient(deviceInfo);
            dataChannel = ledDeviceController instanceof AbstractDeviceSession
                    ? new SessionChannel((AbstractDeviceSession) ledDeviceController)
                    : new TcpCommandChannel(deviceInfo.getAddress());
        }
        try {
            if (dataChannel.connect(5577)) {
                ArrayList<TimerDetailItem> timers = DeviceStates.parseTimers94(
                        dataChannel.request(CommandBuilder.buildTimerQuery(false), 5000, 94));
                if (timers != null) {
                    ArrayList<TimerDetailItem> enabledTimers = new ArrayList<>();
                    for (TimerDetailItem item : timers) {
                        if (item.isEnabled()) {
                            enabledTimers.add(item);
                        }
                    }
                    Calendar clock = DeviceStates.parseClock(
                            dataChannel.request(CommandBuilder.buildClockQuery(false), 3000, 12));
                    if (clock != null) {
                        TimerListResult timerResult = new TimerListResult();
                        timerResult.timers = enabledTimers;
                        timerResult.clock = clock;
                        result.setResult(timerResult);
                    } else {
                        result.setError("Response empty");
                    }
                } else {
                    result.setError("Response empty");
                }
            } else {
                result.setError("Connection failed!");
            }
        } catch (Exception e) {
            result.setError(e.getMessage());
        }
        finally {
            dataChannel.reset();
        }
        return result;
    }

    /**
     * Same two-step flow with expected length 88, but parsed by DeviceStates.parseTimers88.
     * getTimers(deviceInfo) sends the same length and uses parseTimerList instead.
     */
    public static AsyncResult<TimerListResult> getTimers88(BaseDeviceInfo deviceInfo) {
        AsyncResult<TimerListResult> result = new AsyncResult<>();
        DataChannel dataChannel;
        if (deviceInfo.getConnectionStatus() != BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
            dataChannel = deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE
                    ? ConnectionManager.getCurrent() instanceof BleAppConnectionManager
                    ? new BleAppTransport(deviceInfo) : new BleTransport(deviceInfo)
                    : new TcpCommandChannel(deviceInfo.getAddress());
        } else {
            LedDeviceController ledDeviceController =
                    ConnectionManager.getCurrent().getClient(deviceInfo);
            dataChannel = ledDeviceController instanceof AbstractDeviceSession
                    ? new SessionChannel((AbstractDeviceSession) ledDeviceController)
                    : new TcpCommandChannel(deviceInfo.getAddress());
        }
        try {
            if (dataChannel.connect(5577)) {
                ArrayList<TimerDetailItem> timers = DeviceStates.parseTimers88(
                        dataChannel.request(CommandBuilder.buildTimerQuery(false), 5000, 88));
                if (timers != null) {
                    ArrayList<TimerDetailItem> enabledTimers = new ArrayList<>();
                    for (TimerDetailItem item : timers) {
                        if (item.isEnabled()) {
                            enabledTimers.add(item);
                        }
                    }
                    Calendar clock = DeviceStates.parseClock(
                            dataChannel.request(CommandBuilder.buildClockQuery(false), 3000, 12));
                    if (clock != null) {
                        TimerListResult timerResult = new TimerListResult();
                        timerResult.timers = enabledTimers;
                        timerResult.clock = clock;
                        result.setResult(timerResult);
                    } else {
                        result.setError("Response empty");
                    }
                } else {
                    result.setError("Response empty");
                }
            } else {
                result.setError("Connection failed!");
            }
        } catch (Exception e) {
            result.setError(e.getMessage());
        }
        finally {
            dataChannel.reset();
        }
        return result;
    }

    /**
     * Sends a single timer-group query with a 5000 ms reply wait and expected length 56. The
     * groups are returned as parsed, with no enabled filtering and no clock read.
     */
    public static AsyncResult<ArrayList<TimerGroup>> getTimerGroups(BaseDeviceInfo deviceInfo) {
        AsyncResult<ArrayList<TimerGroup>> result = new AsyncResult<>();
        DataChannel dataChannel;
        if (deviceInfo.getConnectionStatus() != BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
            dataChannel = deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE
                    ? ConnectionManager.getCurrent() instanceof BleAppConnectionManager
                    ? new BleAppTransport(deviceInfo) : new BleTransport(deviceInfo)
                    : new TcpCommandChannel(deviceInfo.getAddress());
        } else {
            LedDeviceController ledDeviceController =
                    ConnectionManager.getCurrent().getClient(deviceInfo);
            dataChannel = ledDeviceController instanceof AbstractDeviceSession
                    ? new SessionChannel((AbstractDeviceSession) ledDeviceController)
                    : new TcpCommandChannel(deviceInfo.getAddress());
        }
        try {
            if (dataChannel.connect(5577)) {
                ArrayList<TimerGroup> groups = DeviceStates.parseTimerGroups(
                        dataChannel.request(CommandBuilder.buildTimerGroupQuery(false), 5000, 56));
                // Only a null list is an error. An empty list from the parser is returned as a
                // successful result.
                if (groups != null) {
                    result.setResult(groups);
                } else {
                    result.setError("Response empty");
                }
            } else {
                result.setError("Connection failed!");
            }
        } catch (Exception e) {
            result.setError(e.getMessage());
        }
        finally {
            dataChannel.reset();
        }

        return result;
    }

    /**
     * Uses the timers query with expected length 100 and keeps only enabled items. Unlike the
     * timer methods above, it does not read the clock.
     */
    public static AsyncResult<ArrayList<TimerDetailItem>> getEnabledTimers(BaseDeviceInfo deviceInfo) {
        AsyncResult<ArrayList<TimerDetailItem>> result = new AsyncResult<>();
        DataChannel dataChannel;
        if (deviceInfo.getConnectionStatus() != BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
            dataChannel = deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE
                    ? ConnectionManager.getCurrent() instanceof BleAppConnectionManager
                    ? new BleAppTransport(deviceInfo) : new BleTransport(deviceInfo)
                    : new TcpCommandChannel(deviceInfo.getAddress());
        } else {
            LedDeviceController ledDeviceController =
                    ConnectionManager.getCurrent().getClient(deviceInfo);
            dataChannel = ledDeviceController instanceof AbstractDeviceSession
                    ? new SessionChannel((AbstractDeviceSession) ledDeviceController)
                    : new TcpCommandChannel(deviceInfo.getAddress());
        }
        try {
            if (dataChannel.connect(5577)) {
                ArrayList<TimerDetailItem> timers = DeviceStates.parseTimers100(
                        dataChannel.request(CommandBuilder.buildTimerQuery(false), 5000, 100));
                if (timers != null) {
                    ArrayList<TimerDetailItem> enabledTimers = new ArrayList<>();
                    for (TimerDetailItem item : timers) {
                        if (item.isEnabled()) {
                            enabledTimers.add(item);
                        }
                    }
                    // The result holds only enabled timers and may be empty. No clock is attached,
                    // which is why this returns a plain list instead of a TimerListResult.
                    result.setResult(enabledTimers);
                } else {
                    result.setError("Response empty");
                }
            } else {
                result.setError("Connection failed!");
            }
        } catch (Exception e) {
            result.setError(e.getMessage());
        }
        finally {
            dataChannel.reset();
        }
        return result;
    }

    /**
     * Returns the unparsed reply to the raw query, with the expected length 13. The caller's
     * timeout bounds both the connect and the reply wait.
     */
    public static AsyncResult<byte[]> getRawResponse(BaseDeviceInfo deviceInfo, int timeout) {
        AsyncResult<byte[]> result = new AsyncResult<>();
        DataChannel dataChannel;
        if (deviceInfo.getConnectionStatus() != BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
            dataChannel = deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE
                    ? ConnectionManager.getCurrent() instanceof BleAppConnectionManager
                    ? new BleAppTransport(deviceInfo) : new BleTransport(deviceInfo)
                    : new TcpCommandChannel(deviceInfo.getAddress());
        } else {
            LedDeviceController ledDeviceController =
                    ConnectionManager.getCurrent().getClient(deviceInfo);
            dataChannel = ledDeviceController instanceof AbstractDeviceSession
                    ? new SessionChannel((AbstractDeviceSession) ledDeviceController)
                    : new TcpCommandChannel(deviceInfo.getAddress());
        }
        try {
            // connect takes the caller's timeout here, unlike connect(5577) in the parsing methods.
            if (dataChannel.connect(5577, timeout)) {
                byte[] response = dataChannel.request(
                        CommandBuilder.buildRawQuery(), timeout, 13);
                // Only null is checked here. A non-null reply is returned as is, with no check of
                // its length against the 13 passed to request.
                if (response != null) {
                    result.setResult(response);
                } else {
                    result.setError("Response empty");
                }
            } else {
                result.setError("Connection failed!");
            }
        } catch (Exception e) {
            result.setError(e.getMessage());
        }
        finally {
            dataChannel.reset();
        }
        return result;
    }

    /**
     * Both flags go into buildRawFlagsQuery, and expectBle also sets the expected reply length.
     * Neither flag affects which channel is used, because that choice depends only on the device's
     * connection status.
     */
    public static AsyncResult<byte[]> getRawResponseWithFlags(BaseDeviceInfo deviceInfo,
                                                              int timeout,
                                                              boolean useShortHeader,
                                                              boolean expectBle) {
        AsyncResult<byte[]> result = new AsyncResult<>();
        DataChannel dataChannel;
        if (deviceInfo.getConnectionStatus() != BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
            dataChannel = deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE
                    ? ConnectionManager.getCurrent() instanceof BleAppConnectionManager
                    ? new BleAppTransport(deviceInfo) : new BleTransport(deviceInfo)
                    : new TcpCommandChannel(deviceInfo.getAddress());
        } else {
            LedDeviceController ledDeviceController =
                    ConnectionManager.getCurrent().getClient(deviceInfo);
            dataChannel = ledDeviceController instanceof AbstractDeviceSession
                    ? new SessionChannel((AbstractDeviceSession) ledDeviceController)
                    : new TcpCommandChannel(deviceInfo.getAddress());
        }
        try {
            if (dataChannel.connect(5577, timeout)) {
                // Example: expectBle true asks for 0x42 bytes and false asks for 0x05.
                // useShortHeader changes only the query that is built, not the expected length or
                // the timeout.
                byte[] response = dataChannel.request(
                        CommandBuilder.buildRawFlagsQuery(useShortHeader, expectBle), timeout,
                        expectBle ? 0x42 : 0x05);
                if (response != null) {
                    result.setResult(response);
                } else {
                    result.setError("Response empty");
                }
            } else {
                result.setError("Connection failed!");
            }
        } catch (Exception e) {
            result.setError(e.getMessage());
        }
        finally {
            dataChannel.reset();
        }
        return result;
    }


    /**
     * Sends a packet built by the caller without changing it. expectedLength and timeout are
     * passed straight to request, and the reply is returned without parsing or length checks, as
     * in getRawResponse.
     */
    public static AsyncResult<byte[]> sendRawPacket(BaseDeviceInfo deviceInfo,
                                          byte[] packet,
                                          int expectedLength, int timeout) {
        AsyncResult<byte[]> result = new AsyncResult<>();
        DataChannel dataChannel;
        if (deviceInfo.getConnectionStatus() != BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
            dataChannel = deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE
                    ? ConnectionManager.getCurrent() instanceof BleAppConnectionManager
                    ? new BleAppTransport(deviceInfo) : new BleTransport(deviceInfo)
                    : new TcpCommandChannel(deviceInfo.getAddress());
        } else {
            LedDeviceController ledDeviceController =
                    ConnectionManager.getCurrent().getClient(deviceInfo);
            dataChannel = ledDeviceController instanceof AbstractDeviceSession
                    ? new SessionChannel((AbstractDeviceSession) ledDeviceController)
                    : new TcpCommandChannel(deviceInfo.getAddress());
        }
        try {
            if (dataChannel.connect(5577, timeout)) {
                byte[] response = dataChannel.request(
                        packet, timeout, expectedLength);
                if (response != null) {
                    result.setResult(response);
                } else {
                    result.setError("Response empty");
                }
            } else {
                result.setError("Connection failed!");
            }
        } catch (Exception e) {
            result.setError(e.getMessage());
        }
        finally {
            dataChannel.reset();
        }
        return result;
    }

    /**
     * Always uses TCP to the given address, whatever that device's connection status is, so
     * BLE-only devices cannot be reached here. timeout is used both as the connect timeout and as
     * the reply timeout.
     */
    public static AsyncResult<DeviceState> getDeviceStateByAddress(String address, int timeout) {
        // The address string is used directly, so this works without a BaseDeviceInfo. No
        // ConnectionManager lookup or session reuse takes place.
        AsyncResult<DeviceState> result = new AsyncResult<>();

        TcpCommandChannel dataChannel = new TcpCommandChannel(address);
        try {
            if (dataChannel.connect(5577, timeout)) {
                // Asks for 0x0E bytes and parses them with DeviceStates.parse, passing false as
                // its second argument. A null DeviceState is reported as "Response empty".
                DeviceState deviceState = DeviceStates.parse(
                        dataChannel.request(CommandBuilder.buildStateQuery(false), timeout, 0x0E), false);
                if (deviceState != null) {
                    result.setResult(deviceState);
                } else {
                    result.setError("Response empty");
                }
            } else {
                result.setError("Connection failed!");
            }
        } catch (Exception e) {
            // Of the methods in this class, only this one prints the stack trace before storing
            // the message in the result.
            e.printStackTrace();
            result.setError(e.getMessage());
        }
        finally {
            dataChannel.reset();
        }
        return result;
    }

    /**
     * Uses the request without a timeout argument. The reply must be exactly length
     * bytes long.
     */
    public static AsyncResult<byte[]> sendPacketExpectLength(BaseDeviceInfo deviceInfo,
                                                      byte[] packet, int length) {
        // Calls connect(5577) with no timeout and the two-argument request, which takes no
        // timeout, so neither step is bounded by the caller.
        AsyncResult<byte[]> result = new AsyncResult<>();
        DataChannel dataChannel;
        if (deviceInfo.getConnectionStatus() != BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
            dataChannel = deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE
                    ? ConnectionManager.getCurrent() instanceof BleAppConnectionManager
                    ? new BleAppTransport(deviceInfo) : new BleTransport(deviceInfo)
                    : new TcpCommandChannel(deviceInfo.getAddress());
        } else {
            LedDeviceController ledDeviceController =
                    ConnectionManager.getCurrent().getClient(deviceInfo);
            dataChannel = ledDeviceController instanceof AbstractDeviceSession
                    ? new SessionChannel((AbstractDeviceSession) ledDeviceController)
                    : new TcpCommandChannel(deviceInfo.getAddress());
        }
        try {
            if (dataChannel.connect(5577)) {
                byte[] response = dataChannel.request(packet, length);
                // Example: with length 14, a 13-byte reply or a null reply both fail here. The
                // error text is "Connection failed!", the same message as a refused connect, so
                // callers cannot tell the two cases apart by message.
                if (response == null || response.length != length) {
                    result.setError("Connection failed!");
                } else {
                    result.setResult(response);
                }
            } else {
                result.setError("Connection failed!");
            }
        } catch (Exception e) {
            result.setError(e.getMessage());
        }
        finally {
            dataChannel.reset();
        }
        return result;
    }

    /**
     * Returns the unparsed state reply, with expected length 0x0E (14), over the selected channel.
     * getDeviceStateByAddress sends the same query over TCP only.
     */
    public static AsyncResult<byte[]> getRawResponseSimple(BaseDeviceInfo deviceInfo, int timeout) {
        AsyncResult<byte[]> result = new AsyncResult<>();
        DataChannel dataChannel;
        if (deviceInfo.getConnectionStatus() != BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
            dataChannel = deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE
                    ? ConnectionManager.getCurrent() instanceof BleAppConnectionManager
                    ? new BleAppTransport(deviceInfo) : new BleTransport(deviceInfo)
                    : new TcpCommandChannel(deviceInfo.getAddress());
        } else {
            LedDeviceController ledDeviceController =
                    ConnectionManager.getCurrent().getClient(deviceInfo);
            dataChannel = ledDeviceController instanceof AbstractDeviceSession
                    ? new SessionChannel((AbstractDeviceSession) ledDeviceController)
                    : new TcpCommandChannel(deviceInfo.getAddress());
        }
        try {
            // The caller's timeout bounds the connect and the reply wait here. getDeviceClock and
            // the timer getters use connect(5577) with fixed reply waits.
            if (dataChannel.connect(5577, timeout)) {
                byte[] response = dataChannel.request(
                        CommandBuilder.buildStateQuery(false), timeout, 0x0E);
                if (response != null) {
                    result.setResult(response);
                } else {
                    result.setError("Response empty");
                }
            } else {
                result.setError("Connection failed!");
            }
        } catch (Exception e) {
            result.setError(e.getMessage());
        }
        finally {
            dataChannel.reset();
        }
        return result;
    }

    /**
     * Sends one query with a 5000 ms reply wait and expected length 7, and parses the reply into a
     * SparseArray of ElectrifyState through DeviceStates.parseElectrifyStates.
     */
    public static AsyncResult<SparseArray<ActivitySettingSwitch.ElectrifyState>> getElectrifyStates(BaseDeviceInfo deviceInfo) {
        AsyncResult<SparseArray<ActivitySettingSwitch.ElectrifyState>> result = new AsyncResult<>();
        DataChannel dataChannel;
        if (deviceInfo.getConnectionStatus() != BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
            dataChannel = deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE
                    ? ConnectionManager.getCurrent() instanceof BleAppConnectionManager
                    ? new BleAppTransport(deviceInfo) : new BleTransport(deviceInfo)
                    : new TcpCommandChannel(deviceInfo.getAddress());
        } else {
            LedDeviceController ledDeviceController =
                    ConnectionManager.getCurrent().getClient(deviceInfo);
            dataChannel = ledDeviceController instanceof AbstractDeviceSession
                    ? new SessionChannel((AbstractDeviceSession) ledDeviceController)
                    : new TcpCommandChannel(deviceInfo.getAddress());
        }
        try {
            if (dataChannel.connect(5577)) {
                SparseArray<ActivitySettingSwitch.ElectrifyState> states = DeviceStates.parseElectrifyStates(
                        dataChannel.request(CommandBuilder.buildElectrifyQuery(false), 5000, 7));
                // Only a null array is an error. Whatever the parser returns otherwise, including
                // an empty SparseArray, becomes the result.
                if (states != null) {
                    result.setResult(states);
                } else {
                    result.setError("Response empty");
                }
            } else {
                result.setError("Connection failed!");
            }
        } catch (Exception e) {
            result.setError(e.getMessage());
        }
        finally {
            dataChannel.reset();
        }
        return result;
    }

    /**
     * Fire-and-forget send. A TRUE result means only that request returned without throwing; no
     * reply is read or checked.
     */
    public static AsyncResult<Boolean> sendData(BaseDeviceInfo deviceInfo, byte[] data) {
        AsyncResult<Boolean> result = new AsyncResult<>();
        DataChannel dataChannel;
        if (deviceInfo.getConnectionStatus() != BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
            dataChannel = deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE
                    ? ConnectionManager.getCurrent() instanceof BleAppConnectionManager
                    ? new BleAppTransport(deviceInfo) : new BleTransport(deviceInfo)
                    : new TcpCommandChannel(deviceInfo.getAddress());
        } else {
            LedDeviceController ledDeviceController =
                    ConnectionManager.getCurrent().getClient(deviceInfo);
            dataChannel = ledDeviceController instanceof AbstractDeviceSession
                    ? new SessionChannel((AbstractDeviceSession) ledDeviceController)
                    : new TcpCommandChannel(deviceInfo.getAddress());
        }
        try {
            // Uses connect(5577) without a timeout and the one-argument request. The value request
            // returns is ignored, so an empty or missing reply still yields TRUE.
            if (dataChannel.connect(5577)) {
                dataChannel.request(data);
                result.setResult(Boolean.TRUE);
            } else {
                result.setError("Connection failed!");
            }
        } catch (Exception e) {
            result.setError(e.getMessage());
        }
        finally {
            // reset runs as soon as the send returns or throws. Nothing waits here for the device
            // to act on the data before the channel is reset.
            dataChannel.reset();
        }
        return result;
    }

}

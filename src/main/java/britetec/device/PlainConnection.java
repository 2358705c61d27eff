package britetec.device;

import android.os.Handler;
import android.os.Looper;

import com.welrerio.wifi.COMM.LedDeviceController;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceState;

import java.util.Arrays;

import app.timer.CommandBuilder;

/**
 * 明文协议连接实现。
 */
public class PlainConnection extends LedDeviceController implements LedDeviceController.DataListener {
    /**
     * Set by the first state that parses in parseState. closeClient clears it so a reconnect can
     * accept a new confirmation.
     */
    private boolean responded = false;
    /**
     * Bound to the main looper, so listener callbacks always run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public PlainConnection(String host, BaseDeviceInfo deviceInfo) {
        super(host, deviceInfo);
        addDataListener(this);
    }

    /**
     * 将原始数据分发到外部监听器。
     *
     * @param listener 设备控制器监听器
     * @param rawData 原始数据包
     * @param length 数据长度
     */
    private void dispatchData(LedDeviceController.DeviceControllerListener listener, byte[] rawData, int length) {
        listener.onDataReceived(this, rawData, length);
    }

    /**
     * 将解析后的设备状态分发到外部监听器。
     *
     * @param listener 设备控制器监听器
     * @param state 设备状态
     */
    private void dispatchState(LedDeviceController.DeviceControllerListener listener, DeviceState state) {
        listener.onStateConfirmed(this, state);
    }

    @Override
    public void onReceived(byte[] rawData, int length) {
        LedDeviceController.DeviceControllerListener listener = getListener();
        if (listener != null && rawData != null && length > 0) {
            // Raw data is posted before the parsed state, and the main looper runs the two posts
            // in that order. The parse uses a copy cut to length, so trailing buffer bytes are
            // ignored. Only a state that comes before parseState has set responded is posted as
            // the confirmation.
            handler.post(() -> this.dispatchData(listener, rawData, length));
            DeviceState deviceState = CommandBuilder.DeviceStates.parse(Arrays.copyOf(rawData, length), false);
            if (deviceState != null && !this.responded) {
                handler.post(() -> this.dispatchState(listener, deviceState));
            }

        }
    }

    @Override
    public void closeClient() {
        // Drops pending dispatches so no listener callback runs after close.
        this.handler.removeCallbacksAndMessages(null);
        this.responded = false;
        super.closeClient();
    }

    /**
     * 构造明文协议查询命令。
     */
    @Override
    protected byte[] buildQueryCommand() {
        return CommandBuilder.buildQueryCommand();
    }

    /**
     * 明文协议无固定长度响应。
     */
    @Override
    protected int getExpectedLength() {
        return 0;
    }

    /**
     * 解析状态确认包。
     *
     * @param rawData 响应原始数据
     */
    @Override
    protected DeviceState parseState(byte[] rawData) {
        // Only the first parsed state counts as a confirmation. Later calls return null until
        // closeClient resets the flag.
        if (this.responded) {
            return null;
        } else {
            DeviceState deviceState = CommandBuilder.DeviceStates.parse(rawData, false);
            if (deviceState != null) {
                this.responded = true;
            }

            return deviceState;
        }
    }
}

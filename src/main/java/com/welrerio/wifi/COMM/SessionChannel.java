/*
 * Adapts an AbstractDeviceSession to DataChannel: a request sends through the session and blocks
 * until ResponseDispatcher hands over a matching reply or the timeout passes. Each send registers
 * a SequenceFilter that matches on the sequence number returned by sendPacket and on the device's
 * MAC address, and completes the TaskChain callback with the reply bytes. Only the latest filter
 * is kept; a new request unregisters the previous one first.
 */
package com.welrerio.wifi.COMM;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import o9.ResponseDispatcher;

import wd.TaskCallback;
import wd.TaskChain;

public class SessionChannel implements DataChannel {
    private AbstractDeviceSession controller;
    /**
     * Filter of the most recent send; replaced on each request.
     */
    private SequenceFilter filter;

    public SessionChannel(AbstractDeviceSession controller) {
        this.controller = controller;
    }


    private void sendWithFilter(byte[] data, TaskCallback taskCallback) {
        // The filter is registered before sending so that a fast reply is not missed: it is held
        // locked until it knows the sequence to expect, so a reply waits for that.
        filter = new SequenceFilter(taskCallback);
        synchronized (filter) {
            ResponseDispatcher.getInstance().register(filter);
            int seq = controller.sendPacket(data);
            filter.setExpectedSequence(seq);
        }
    }

    private void removeFilter() {
        ResponseDispatcher.getInstance().unregister(filter);
    }

    @Override
    public boolean connect(int port) {
        // The port is passed on as the two-argument connect's first parameter, which it ignores.
        return connect(port, 8000);
    }

    @Override
    public byte[] request(byte[] data, int timeout, int minResLen) {
        // Drops the previous request's filter so a late reply to it is no longer matched.
        if (filter != null) {
            ResponseDispatcher.getInstance().unregister(filter);
        }
        TaskChain<byte[]> taskChain = TaskChain.create((taskCallback) -> {
            sendWithFilter(data, taskCallback);
        });
        // Blocks the caller for up to timeout ms; if the chain is cancelled, the hook unregisters
        // the filter.
        return taskChain.withTimeout(timeout, TimeUnit.MILLISECONDS)
                .onCancel(() -> {
                    removeFilter();
                })
                .execute();
    }

    @Override
    public byte[] request(byte[] data, int minResLen) {
        // Default timeout is 8000 ms.
        return request(data, 8000, minResLen);
    }

    @Override
    public byte[] request(byte[] data) {
        return request(data, 8000, 0);
    }

    @Override
    public void reset() {

    }

    @Override
    public boolean connect(int port, int timeout) {
        // Opens nothing; only reports whether the session's link is already ready.
        return controller != null && controller.ready;
    }

    private class SequenceFilter extends ResponseDispatcher.ResponseFilter {
        /**
         * Replaced by setExpectedSequence with the number sendPacket returned, before any reply
         * can be checked.
         */
        private int expectedSequence = 0x103;
        private TaskCallback<byte[]> resultCallback;

        public SequenceFilter(TaskCallback<byte[]> resultCallback) {
            this.resultCallback = resultCallback;
        }

        @Override
        public synchronized boolean onResponse(BaseDeviceInfo deviceInfo, byte[] data, int subCommand) {
            // Example: with expected sequence 7, a reply with subCommand 7 from a device with the
            // same MAC address matches; the same subCommand from another device does not.
            boolean matched = expectedSequence == subCommand && Objects.equals(deviceInfo.getMacAddress(), controller.getDeviceInfo().getMacAddress());
            // Only the first match completes the callback; later matches still return true.
            if (matched && !resultCallback.isDone()) {
                resultCallback.complete(data);
            }
            return matched;
        }


        public void setExpectedSequence(int expectedSequence) {
            this.expectedSequence = expectedSequence;
        }
    }
}

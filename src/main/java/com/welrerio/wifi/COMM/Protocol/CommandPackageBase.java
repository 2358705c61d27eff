package com.welrerio.wifi.COMM.Protocol;

/** A command package that waits in a CommandQueueSender until its turn to be sent. */
public abstract class CommandPackageBase {
}

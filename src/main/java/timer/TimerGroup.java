package timer;

/** One of the timer groups a device keeps (CommandBuilder.DeviceStates.parseTimerGroups). */
public class TimerGroup {
}

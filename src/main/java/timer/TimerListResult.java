package timer;

import com.welrerio.wifi.Model.TimerDetailItem;

import java.util.ArrayList;
import java.util.Calendar;

/** A device's timers with its clock, which their times refer to. */
public class TimerListResult {
    public ArrayList<TimerDetailItem> timers;
    public Calendar clock;
}

/*
 * Shows the shared light-control layout with the colour-temperature note, and opens the picker
 * from its adjust button. A confirmed pick is sent as a white-light command through the host
 * activity, if there is one.
 */
package app.styleattrs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrerio.wifi.ActivityCMDBase;
import com.welrerio.wifi.BaseFragment;
import com.welrerio.wifi.R;

import app.timer.CommandBuilder;
import app.ui.CctSelectorPopup;

/**
 * Colour temperature with brightness, picked in CctSelectorPopup: its warm and cold values (0-255
 * each, together the brightness) become the warm share and the brightness in percent.
 */
public class CctFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_light_control, container, false);
        ((TextView) view.findViewById(R.id.tv_control_note)).setText(R.string.control_note_cct);
        view.findViewById(R.id.btn_control_adjust).setOnClickListener(v -> new CctSelectorPopup(requireContext()) {
            @Override
            public void onColorConfirmed(int warmValue, int coldValue) {
                ActivityCMDBase host = getControlActivity();
                if (host != null) {
                    // For warm 192 and cold 64, the total is 256. That gives a warm share of 75
                    // and a brightness of round(100.4) = 100, which buildCctLevelCommand also caps
                    // at 100. An all-zero pick sends share 50 and brightness 0.
                    int total = warmValue + coldValue;
                    int warm = total == 0 ? 50 : Math.round(warmValue * 100f / total);
                    host.sendCommand(CommandBuilder.buildCctLevelCommand(warm, Math.round(total * 100f / 255), 0), false);
                }
            }
        }.show(v));
        return view;
    }
}

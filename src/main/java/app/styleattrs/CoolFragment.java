/*
 * Uses the shared light-control layout with the cool note. Its adjust button opens the brightness
 * picker, and a confirmed level goes to the host activity as a white-light command.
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
import app.ui.BrightnessSelectorPopup;

/** The cool (or, on a dimmer, the only) channel's level, picked in BrightnessSelectorPopup. */
public class CoolFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_light_control, container, false);
        ((TextView) view.findViewById(R.id.tv_control_note)).setText(R.string.control_note_cool);
        view.findViewById(R.id.btn_control_adjust).setOnClickListener(v -> new BrightnessSelectorPopup(requireContext()) {
            @Override
            public void onBrightnessConfirmed(int brightness) {
                // Nothing is sent when getControlActivity returns null.
                ActivityCMDBase host = getControlActivity();
                if (host != null) {
                    // A warm share of 0 selects all cool. The 0-255 level becomes a percent, so
                    // 128 gives round(50.2) = 50, sent at speed 0.
                    host.sendCommand(CommandBuilder.buildCctLevelCommand(0, Math.round(brightness * 100f / 255), 0), false);
                }
            }
        }.show(v));
        return view;
    }
}

/*
 * Uses the shared light-control layout with the warm note. The adjust button opens the wheel
 * picker, and a confirmed value is sent to the host activity as a white-light command.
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
import app.ui.WarmSelectorPopup;

/** The warm channel's level, picked on WarmSelectorPopup's wheel. */
public class WarmFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_light_control, container, false);
        ((TextView) view.findViewById(R.id.tv_control_note)).setText(R.string.control_note_warm);
        view.findViewById(R.id.btn_control_adjust).setOnClickListener(v -> new WarmSelectorPopup(requireContext()) {
            @Override
            public void onConfirm(float brightness) {
                ActivityCMDBase host = getControlActivity();
                if (host != null) {
                    // A warm share of 100 selects all warm. The float is scaled by 100, so 0.37
                    // gives 37, and buildCctLevelCommand clamps any result outside 0-100.
                    host.sendCommand(CommandBuilder.buildCctLevelCommand(100, Math.round(brightness * 100), 0), false);
                }
            }
        }.show(v));
        return view;
    }
}

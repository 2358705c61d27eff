package com.welrerio.wifi.activity.NewSymphony;

import static com.welrerio.wifi.LanTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;
import com.welrerio.wifi.R;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import z1.HexUtils;

/**
 * The README's symphony run: with the device stand-in and the Flutter host as SymphonyTest sets
 * them up, it opens the symphony page by its intent for the stand-in's strip, edits step 1
 * (rainbow at speed 70), previews it, confirms, saves, and prints what the stand-in received.
 * Not a test (surefire skips the name); main() runs it through JUnit for the Robolectric sandbox.
 */
public class SymphonyStart extends SymphonyTest {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(SymphonyStart.class, "run"));
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        NewSymphonyActivity page = openPage();
        System.out.println("symphony page for " + page.getGroupDeviceMacs() + ": " + row(page, 0));
        View popup = editStep(page, 0);
        click(popup, R.id.pop_symphony_item_edit_layoutBtnEffect);
        pickEffect(6);
        ((SeekBar) popup.findViewById(R.id.pop_symphony_item_edit_seekBarSpeed)).setProgress(70);
        click(popup, R.id.pop_symphony_item_edit_btnPreview);
        waitFor(3000, () -> device.symphonyRunning() != null);
        System.out.println("preview: the device runs " + Arrays.toString(device.symphonyRunning()));
        click(popup, R.id.pop_symphony_item_edit_btnConfirm);
        System.out.println("confirmed: " + row(page, 0));
        page.findViewById(R.id.symphony_btn_save).performClick();
        waitFor(3000, () -> !device.symphonySteps().isEmpty());
        System.out.println("saved: result code " + shadowOf(page).getResultCode());
        for (int[] step : device.symphonySteps()) {
            System.out.println("the device keeps the step " + Arrays.toString(step));
        }
        for (byte[] message : device.received()) {
            System.out.println("the device received " + HexUtils.toHex(message));
        }
    }
}

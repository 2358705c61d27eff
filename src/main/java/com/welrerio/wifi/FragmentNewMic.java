/*
 * Shows a microphone-driven light effect. A bound RecordService delivers a colour, a level and
 * audio bytes for each frame to an AudioCallback. The callback sends colours, or warm and
 * brightness levels, through the control activity, and feeds a gain-scaled copy of the bytes to a
 * VisualizerRenderer drawing on a TextureView. A MusicViewModel supplies the mode (0 to 3) and the
 * colour list, which observers push into the mode button, the colour adapter and the binder.
 * Recording is requested once the fragment is visible and its view exists, and released when it is
 * hidden or its view is destroyed. A main-looper Handler schedules starting and stopping
 * FlutterMicService, and musicActive gates sending while a mode change goes out.
 */
package com.welrerio.wifi;

import visualizer.AudioBuffer;
import visualizer.ContextSize;
import visualizer.ContextSizeListener;
import visualizer.VisualizerRenderer;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ActionSheetPopup;
import app.ui.ModeRgbPopup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.Model.PreventConfusionModels.MusicColor;
import com.welrerio.wifi.Record.FlutterMicService;
import com.welrerio.wifi.Record.RecordService;

import viewmodel.MusicViewModel;
import adapter.ColorListAdapter;
import handler.HandlerFactory;
import utils.AppLog;
import settings.AppSettings;
import color.ColorTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FragmentNewMic extends BaseFragment {
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    private Unbinder bindings;

    @BindView(R.id.gl_view)
    TextureView glView;
    @BindView(R.id.seekBar_correction)
    SeekBar seekBarCorrection;
    @BindView(R.id.tv_note)
    TextView tvNote;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.button_music_mode)
    Button buttonMusicMode;
    @BindView(R.id.tv_unable)
    TextView tvUnable;
    @BindView(R.id.ll_unable)
    LinearLayout llUnable;

    /**
     * Created in setupViews; the audio callback hands each frame's scaled bytes to it for drawing.
     */
    private VisualizerRenderer textureRenderer;

    /**
     * Gates sending to devices only: while it is false, audio frames are still drawn but nothing
     * is sent. scheduleModeChange clears it and enableSending sets it again.
     */
    private boolean musicActive = false;
    private float level = 0f;

    private ColorListAdapter colorAdapter;
    private MusicViewModel musicViewModel;
    /**
     * RGB values of the current colour list, rebuilt by applyColors; sendColorWithLevel picks
     * entries from it at random.
     */
    private int[] colors;
    /**
     * Read from the KEY_IS_CCT argument; when true, frames are sent as warm and brightness levels
     * and the colour list is hidden.
     */
    private boolean cctMode;

    /**
     * visibleToUser and viewCreated together decide when recording is requested; stopped is true
     * between onStop and onStart.
     */
    private boolean visibleToUser = false;
    private boolean viewCreated = false;
    private boolean stopped = false;
    /**
     * Both are set while the service is bound, and releaseRecording clears both.
     */
    private ServiceConnection serviceConnection = null;
    private RecordService.RecordBinder recordBinder = null;
    private RecordService.AudioCallback audioCallback;

    /**
     * Carries messages 5 and 6, which start and stop FlutterMicService in handleMessage.
     */
    private Handler uiHandler;

    /**
     * Every step is guarded by a null check, so this can run repeatedly from setUserVisibleHint, onDestroyView and
     * setupViews. Clearing the callback stops frames from reaching this fragment. The service stop
     * is then scheduled 2 s later.
     */
    private void releaseRecording() {
        // Devices are told music mode is off and the activity that the mic is idle before the
        // binding is dropped.
        if (ConnectionManager.getCurrent() != null) {
            ConnectionManager.getCurrent().changeMusicMode(false);
        }
        if (this.getControlActivity() != null) {
            this.getControlActivity().setMicIdle(true);
        }
        if (this.serviceConnection != null) {
            this.requireActivity().unbindService(this.serviceConnection);
            this.serviceConnection = null;
        }
        if (this.recordBinder != null) {
            this.recordBinder.setCallback(null);
            this.recordBinder = null;
        }
        // Runs even when nothing was bound, so each call pushes the pending stop back to 2 s from
        // now.
        scheduleStopNow();
    }

    /**
     * Both observers use the view lifecycle owner, so updates stop when the view is destroyed and
     * start again with a new view.
     */
    private void observeViewModel() {
        this.musicViewModel.musicMode.observe(this.getViewLifecycleOwner(), this::updateModeLabel);

        this.musicViewModel.musicColors.observe(this.getViewLifecycleOwner(), this::applyColors);
    }

    private void startRecording() {

        AppLog.log("FragmentMic initPlay");
        if (ConnectionManager.getCurrent() != null) {
            ConnectionManager.getCurrent().changeMusicMode(true);
        }
        Intent serviceIntent = new Intent(this.activity, RecordService.class);
        // An existing connection object is reused, so repeated calls bind with the same
        // connection.
        if (this.serviceConnection == null) {
            this.serviceConnection = new MicServiceConnection();
        }

        // micSource records which host started the mic: 1 for the bulb tab, 2 for the RGB tab; any
        // other host leaves it unchanged.
        ActivityBase host = this.activity;
        if (host instanceof ActivityTabForBulb) {
            App.getInstance().micSource = 1;
        } else if (host instanceof ActivityTabForRGB) {
            App.getInstance().micSource = 2;
        }

        // The binder arrives later, in MicServiceConnection.onServiceConnected.
        this.getControlActivity().bindService(serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        // onStart and onStop schedule nothing on API 34 and up, so there, and also when the
        // fragment is already stopped, FlutterMicService is started 10 ms later from here.
        if (stopped || Build.VERSION.SDK_INT >= 34) {
            scheduleStartDelayed();
        }
    }

    /**
     * Sets the button label for modes 0 to 3; any other value leaves the label as it was. The mode
     * is sent to devices only while the fragment is visible, through scheduleModeChange.
     */
    private void updateModeLabel(Integer mode) {
        switch (mode) {
            case 0:
                this.buttonMusicMode.setText(R.string.txt_breathe);
                break;
            case 1:
                this.buttonMusicMode.setText(R.string.txt_gradual);
                break;
            case 2:
                this.buttonMusicMode.setText(R.string.txt_transition);
                break;
            case 3:
                this.buttonMusicMode.setText(R.string.txt_Strobe);
                break;
        }
        if (visibleToUser) {
            scheduleModeChange(mode);
        }
    }

    /**
     * Rebuilds colors in list order from each MusicColor's RGB, so colors[i] matches list item i.
     * If the service is not bound yet, onServiceConnected pushes the same array later.
     */
    private void applyColors(List<MusicColor> list) {
        this.colors = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            this.colors[i] = list.get(i).getRGB();
        }
        this.colorAdapter.setColors(list);
        if (this.recordBinder != null) {
            this.recordBinder.setColors(this.colors);
        }
    }

    /**
     * The binder starts with the colours loaded so far and the slider's current correction.
     */
    class MicServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null binder is ignored and leaves recordBinder as it was.
            if (service != null) {
                FragmentNewMic.this.recordBinder = (RecordService.RecordBinder) service;
                if (FragmentNewMic.this.audioCallback != null) {
                    FragmentNewMic.this.recordBinder.setCallback(FragmentNewMic.this.audioCallback);
                }

                // The correction is read from the slider at connect time; later slider moves reach
                // the binder through the listener in setupViews.
                FragmentNewMic.this.recordBinder.setCorrection(FragmentNewMic.this.seekBarCorrection.getProgress());
                if (FragmentNewMic.this.colors != null) {
                    FragmentNewMic.this.recordBinder.setColors(FragmentNewMic.this.colors);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    /**
     * Turns a level into a warm share and a brightness. The cold and warm parts are the level
     * scaled by 128 and 127, and warm is the warm part's percentage of their sum, so it stays near
     * 50. For level 0.5, cold is 64, warm rounds 63.5 up to 64, the sum is 128 and warm is
     * 64*100/128 = 50. A level of 0 gives a sum of 0, which is handled as warm 0. Brightness is
     * the level times 100, truncated.
     */
    private void sendVolumeLevel(float level) {
        int coldLevel = Math.round(level * 128);
        int warmLevel = Math.round(level * 127);
        int allLevel = coldLevel + warmLevel;
        int warm = allLevel == 0 ? 0 : warmLevel * 100 / allLevel;

        // Modes 0 and 2 send every frame; mode 1 sends only at level 0.2 or above and mode 3 only
        // at 0.5 or above. Any other mode sends nothing.
        int mode = musicViewModel.musicMode.getValue();
        switch (mode) {
            case 0:
                //呼吸
                getControlActivity().sendCctLevel(warm, (int) (level * 100), 20);
                break;
            case 1:
                //渐变
                if (level >= 0.2) {
                    getControlActivity().sendCctLevel(warm, (int) (level * 100), 20);
                }
                break;
            case 2:
                //跳变
                getControlActivity().sendCctLevel(warm, (int) (level * 100), 20);
                break;
            case 3:
                //频闪
                if (level >= 0.5) {
                    getControlActivity().sendCctLevel(warm, (int) (level * 100), 20);
                }
                break;
        }
    }

    /**
     * Used when the devices do not support music mode. The colour is sent only when none of its
     * three channels equals any of the six listed values; for example rgb(0x10, 0xcc, 0x00) is
     * dropped because green is 0xcc. Color.rgb rebuilds the colour with full alpha.
     */
    private void sendSingleColor(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        if (red != 0xdd && green != 0xdd && blue != 0xdd
                && red != 0xcc && green != 0xcc && blue != 0xcc
                && red != 0xbb && green != 0xbb && blue != 0xbb
                && red != 0x99 && green != 0x99 && blue != 0x99
                && red != 0x88 && green != 0x88 && blue != 0x88
                && red != 0x56 && green != 0x56 && blue != 0x56) {
            if (getControlActivity() != null)
                getControlActivity().sendRgbColor(Color.rgb(red, green, blue));
        }
    }

    private void sendColorWithLevel(int color, float level) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // Same channel filter as sendSingleColor: a frame with any channel at one of these six
        // values sends nothing in any mode.
        if (red != 0xdd && green != 0xdd && blue != 0xdd
                && red != 0xcc && green != 0xcc && blue != 0xcc
                && red != 0xbb && green != 0xbb && blue != 0xbb
                && red != 0x99 && green != 0x99 && blue != 0x99
                && red != 0x88 && green != 0x88 && blue != 0x88
                && red != 0x56 && green != 0x56 && blue != 0x56) {

            // Mode 0 sends the frame's own colour on every frame. Modes 1 and 2 send a random
            // entry of colors scaled by level through ColorTools.scale, and mode 3 sends a random
            // entry unscaled, each only at level 0.5 or above. colors must be non-empty for those
            // modes, since Random.nextInt needs a positive bound.
            int mode = musicViewModel.musicMode.getValue();
            switch (mode) {
                case 0:
                    //呼吸
                    getControlActivity().sendColor(color, 20);
                    break;
                case 1:
                    //渐变
                    if (level >= 0.5)
                        getControlActivity().sendColor(ColorTools.scale(colors[new Random().nextInt(colors.length)], level), 20);
                    break;
                case 2:
                    //跳变
                    int scaledColor = ColorTools.scale(colors[new Random().nextInt(colors.length)], level);
                    if (level >= 0.5) {
                        getControlActivity().sendColor(scaledColor, 20);
                    }
                    break;
                case 3:
                    //频闪
                    color = colors[new Random().nextInt(colors.length)];
                    if (level >= 0.5) {
                        getControlActivity().sendColor(color, 20);
                    }
                    break;
            }
        }
    }

    /**
     * Message 5 starts FlutterMicService and 6 stops it; other codes are ignored. Any exception,
     * such as one caused by getContext() returning null once the fragment is detached, is caught
     * and printed.
     */
    private boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 5:
                    getContext().startService(new Intent(getContext(), FlutterMicService.class));
                    break;
                case 6:
                    getContext().stopService(new Intent(getContext(), FlutterMicService.class));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Does nothing once there is no control activity, which can happen because scheduleModeChange
     * posts this call 500 ms ahead.
     */
    private void applyMode(int mode) {
        if (getControlActivity() == null)
            return;
        getControlActivity().sendMusicMode(mode, false);
    }

    private void enableSending() {
        this.musicActive = true;
    }

    /**
     * The flag travels in the bundle under KEY_IS_CCT, and onViewCreated reads it back through getArguments().
     */
    public static FragmentNewMic newInstance(boolean isCCT) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_IS_CCT", isCCT);
        FragmentNewMic fragment = new FragmentNewMic();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Creates the handler and the audio callback once per instance; the same callback is handed to
     * each new binder in onServiceConnected.
     */
    public FragmentNewMic() {
        uiHandler = HandlerFactory.create(Looper.getMainLooper(), this::handleMessage);
        audioCallback = new RecordService.AudioCallback() {
            @Override
            public void onAudioData(int color, float level, byte[] bytes) {
                // Sending is skipped while musicActive is false, but the drawing below still runs.
                if (FragmentNewMic.this.musicActive) {
                    if (getControlActivity() == null)
                        return;
                    // Devices with music mode get either CCT levels or colours, depending on
                    // cctMode; the rest get the frame colour through sendSingleColor.
                    if (getControlActivity().isMusicModeSupported()) {
                        if (FragmentNewMic.this.cctMode) {
                            FragmentNewMic.this.sendVolumeLevel(level);
                        } else {
                            FragmentNewMic.this.sendColorWithLevel(color, level);
                        }
                    } else {
                        FragmentNewMic.this.sendSingleColor(color);
                    }
                }

                // The gain is the slider progress divided by 45, with 0.5 added once it passes 1:
                // progress 90 gives 2.0 and then 2.5, progress 45 stays at 1.0, and progress 30
                // gives about 0.67.
                float gain = (float) FragmentNewMic.this.seekBarCorrection.getProgress() / 45;
                if (gain > 1)
                    gain += 0.5f;

                if (bytes == null)
                    return;

                // Each byte is read as unsigned 0 to 255, multiplied by the gain, capped at 127
                // and written back into the same array. Byte 0x40 with gain 2.5 becomes 160 and is
                // capped to 127; with gain 1.0 it stays 64, while 0xC0 (192) is capped to 127.
                for (int i = 0; i < bytes.length; i++) {
                    int temp = (int) ((bytes[i] & 0xff) * gain);
                    if (temp > 127) {
                        temp = 127;
                    } else if (temp < -128) {
                        temp = -127;
                    }
                    bytes[i] = (byte) temp;
                }
                // The renderer receives the scaled bytes from offset 0, with half the array length
                // as the third argument.
                FragmentNewMic.this.textureRenderer.updateAudio(new AudioBuffer(bytes, 0, bytes.length / 2));
            }
        };
    }

    private void setupViews() {
        // The capture size is the largest Visualizer supports, capped at 512, and the renderer
        // gets half of it: a maximum of 1024 gives 512 and then 256.
        int size = Math.min(Visualizer.getCaptureSizeRange()[1], 512);
        this.textureRenderer = new VisualizerRenderer(getControlActivity(), size / 2);
        this.glView.setSurfaceTextureListener(this.textureRenderer);

        // Layout changes report the view's size to the renderer, and requestLayout asks for a
        // layout pass so that a size is reported.
        this.glView.addOnLayoutChangeListener(this::onLayoutChanged);
        this.glView.requestLayout();

        // -1 is the default when nothing is stored, and it leaves the slider at its layout value.
        int savedCorrection = AppSettings.getInstance().getInt("MicphoneCorrection", -1);
        if (savedCorrection != -1) {
            this.seekBarCorrection.setProgress(savedCorrection);
        }
        // The renderer reports its context and size through this factory, which passes them to
        // attach as a ContextSize.
        this.textureRenderer.setContextFactory(new ContextSizeListener() {
            @Override
            public void create(Context context, int width, int height) {
                attach(new ContextSize(context, width, height));
            }
        });

        // Every progress change goes straight to the bound service, but the value is saved only
        // when the user lets go of the slider, under the key read above.
        this.seekBarCorrection.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (recordBinder != null) {
                    recordBinder.setCorrection(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                AppSettings.getInstance().putInt("MicphoneCorrection", seekBar.getProgress());
            }
        });

        this.colorAdapter = new ColorListAdapter();
        this.recyclerView.setAdapter(this.colorAdapter);
        this.tvNote.setText(R.string.mic_note);

        // Add and edit open an RGB picker with its light section set to GONE; each result goes to
        // the view model, whose colour-list observer then calls applyColors.
        this.colorAdapter.setListener(new ColorListAdapter.ColorAdapterListener() {
            @Override
            public void onAddColor() {
                ModeRgbPopup popup = new ModeRgbPopup(FragmentNewMic.this.activity) {
                    @Override
                    public void onColorSelected(int r, int g, int b) {
                        MusicColor color = new MusicColor();
                        color.red = r;
                        color.green = g;
                        color.blue = b;
                        musicViewModel.addColor(color);
                    }
                };
                popup.setLightVisibility(View.GONE);
                popup.show(FragmentNewMic.this.recyclerView);
            }

            @Override
            public void onEditColor(final int index) {
                ModeRgbPopup popup = new ModeRgbPopup(FragmentNewMic.this.activity) {
                    @Override
                    public void onColorSelected(int r, int g, int b) {
                        musicViewModel.updateColor(index, r, g, b);
                    }
                };
                // index is a position in the current musicColors list. The picker opens on that colour.
                popup.setColor(musicViewModel.musicColors.getValue().get(index).getRGB());
                popup.setLightVisibility(View.GONE);
                popup.show(FragmentNewMic.this.recyclerView);
            }

            @Override
            public void onDeleteColor(final MusicColor color) {
                // Deleting is refused while the list has one colour or fewer, so the list keeps at
                // least one entry.
                if (musicViewModel.musicColors.getValue().size() <= 1) {
                    Toast.makeText(FragmentNewMic.this.requireContext(), R.string.str_cannot_delete, Toast.LENGTH_LONG).show();
                    return;
                }
                ActionSheetPopup popup = new ActionSheetPopup(FragmentNewMic.this.activity) {
                    @Override
                    public void onItemSelected(int index, ListValueItem item) {
                        switch (index) {
                            case 0:
                                musicViewModel.removeColor(color);
                                break;

                            default:
                                break;
                        }
                    }
                };
                // The sheet holds a single item; selecting index 0 removes the colour, and any
                // other index does nothing.
                ArrayList<ListValueItem> arrayList = new ArrayList<>();
                arrayList.add(new ListValueItem(0, getString(R.string.txt_delete)));

                popup.setItems(arrayList);
                popup.show(FragmentNewMic.this.recyclerView);
            }
        });

        this.buttonMusicMode.setOnClickListener(this::showModePicker);

        // In CCT mode the colour list is hidden, because frames are sent as levels and not as
        // colours.
        if (this.cctMode) {
            this.recyclerView.setVisibility(View.GONE);
        }

        if (!getControlActivity().isMusicModeSupported()) {
            this.buttonMusicMode.setVisibility(View.GONE);
        }

        //检测禁麦标志
        for (BaseDeviceInfo baseDeviceInfo : getControlActivity().getDevices()) {
            if (baseDeviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly) {
                this.tvUnable.setOnClickListener(this::openFaq);
                this.llUnable.setOnClickListener(FragmentNewMic::onUnableClick);
                this.llUnable.setVisibility(View.VISIBLE);
                releaseRecording();
                return;
            }
        }
    }

    /**
     * Its body is empty; setting it as a listener makes the panel clickable, so it takes clicks
     * instead of the views behind it.
     */
    private static void onUnableClick(View view) {
    }

    /**
     * Only the view's new width and height are used; the renderer is passed a null surface
     * texture.
     */
    private void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        this.textureRenderer.onSurfaceTextureSizeChanged(null, v.getWidth(), v.getHeight());
    }

    /**
     * Lists modes 0 to 3 with the same labels updateModeLabel uses. The chosen index goes to the
     * view model, whose observer updates the label and schedules the mode.
     */
    private void showModePicker(View view) {
        ActionSheetPopup modePicker = new ActionSheetPopup(this.activity) {
            @Override
            public void onItemSelected(int index, ListValueItem item) {
                musicViewModel.setMode(index);
            }
        };
        ArrayList<ListValueItem> listValueItems = new ArrayList<>();
        listValueItems.add(new ListValueItem(0, getString(R.string.txt_breathe)));
        listValueItems.add(new ListValueItem(1, getString(R.string.txt_gradual)));
        listValueItems.add(new ListValueItem(2, getString(R.string.txt_transition)));
        listValueItems.add(new ListValueItem(3, getString(R.string.txt_Strobe)));
        modePicker.setItems(listValueItems);
        modePicker.show(this.recyclerView);
    }

    /**
     * Opens a fixed help page through the control activity.
     */
    private void openFaq(View view) {
        String link = "http://faqsys.example:8089/wifi/faqLocalOffline?webType=Android&appFrom=APP_ID";
        this.getControlActivity().openUrl(link);
    }


    /**
     * Request code 110 is answered in onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestRecordPermission() {
        // Below API 23 the permission is granted at install time, so recording starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {android.Manifest.permission.RECORD_AUDIO};
            if (this.activity.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(permissions, 110);
                return;
            }
        }
        startRecording();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 121 is the return from the app-settings screen opened in onRequestPermissionsResult. Permission is checked
        // again, and recording starts only if it was granted there.
        if (requestCode == 121) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (this.activity.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    startRecording();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_mic, container, false);
        // viewCreated marks that the views are bound, which setUserVisibleHint checks before
        // asking for the mic.
        this.bindings = ButterKnife.bind(this, view);
        this.viewCreated = true;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Recording is released before the bindings are cleared, so the audio callback is taken
        // off the binder before unbind nulls seekBarCorrection and the other views it reads.
        releaseRecording();
        this.bindings.unbind();
    }

    /**
     * Becoming visible requests recording only once onCreateView has created the view. Becoming hidden
     * always releases recording.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        this.visibleToUser = visible;
        if (!visible) {
            releaseRecording();
        } else {
            if (this.viewCreated) {
                requestRecordPermission();
                // The current mode is sent again each time the fragment becomes visible with a
                // view.
                scheduleModeChange(this.musicViewModel.musicMode.getValue());
            }
            if (this.getControlActivity() != null) {
                this.getControlActivity().setMicIdle(false);
            }
        }
    }

    /**
     * Below API 34, returning to the foreground while sending is active schedules
     * FlutterMicService's stop 2 s later and drops any start still pending from onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.getControlActivity().setMicIdle(false);
        this.stopped = false;
        if (this.musicActive && Build.VERSION.SDK_INT < 34) {
            scheduleStopNow();
        }
    }

    /**
     * Below API 34, leaving the foreground while sending is active schedules FlutterMicService's
     * start 2 s later; an onStart within that time cancels it.
     */
    @Override
    public void onStop() {
        super.onStop();
        this.stopped = true;
        if (this.musicActive && Build.VERSION.SDK_INT < 34) {
            scheduleStopDelayed();
        }
    }

    /**
     * Sending pauses, the mode goes out at 500 ms, and sending resumes at 1000 ms, so no frames
     * are sent while the mode changes. These posts use App's handler, so the removeMessages calls
     * on uiHandler never cancel them; a fragment that has left its screen by then sends no mode.
     */
    private void scheduleModeChange(final int mode) {
        this.musicActive = false;
        App.getMainHandler().postDelayed(() -> FragmentNewMic.this.applyMode(mode), 500L);
        App.getMainHandler().postDelayed(() -> enableSending(), 1000L);
    }

    /**
     * Posts message 5, which starts FlutterMicService, after 2 s. All three schedulers first drop
     * any pending 5 and 6, so only the latest request stays queued.
     */
    private void scheduleStopDelayed() {
        uiHandler.removeMessages(5);
        uiHandler.removeMessages(6);
        uiHandler.sendEmptyMessageDelayed(5, 2000L);
    }

    /**
     * Posts message 5 after only 10 ms.
     */
    private void scheduleStartDelayed() {
        uiHandler.removeMessages(5);
        uiHandler.removeMessages(6);
        uiHandler.sendEmptyMessageDelayed(5, 10L);
    }

    /**
     * Posts message 6, which stops FlutterMicService, after 2 s.
     */
    private void scheduleStopNow() {
        uiHandler.removeMessages(5);
        uiHandler.removeMessages(6);
        uiHandler.sendEmptyMessageDelayed(6, 2000L);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 110) {
            // An empty grantResults, as when the request is interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecording();
            } else {
                // When shouldShowRequestPermissionRationale is false, a dialog offers the app-settings screen. Its result comes back
                // under code 121.
                if (!shouldShowRequestPermissionRationale(android.Manifest.permission.RECORD_AUDIO)) {
                    String title = getString(R.string.permission_apply);
                    String txt = getString(R.string.apply_permission_message);
                    activity.showConfirmDialog(title, txt, new ActivityBase.ConfirmCallback() {
                        @Override
                        public void onFinish(boolean navigate) {
                            if (navigate) {
                                Intent intent = new Intent();
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                Uri uri = Uri.parse("package:" + App.getInstance().getAppPackageName());
                                intent.setData(uri);
                                FragmentNewMic.this.startActivityForResult(intent, 121);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model is scoped to this fragment's store. If the fragment is already visible,
        // permission is requested here, because setUserVisibleHint may have run before the view existed.
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(this.requireActivity().getApplication());
        this.musicViewModel = new ViewModelProvider(this.getViewModelStore(), factory).get(MusicViewModel.class);

        // Fragments made by newInstance carry this bundle, which getArguments() must return here.
        this.cctMode = this.getArguments().getBoolean("KEY_IS_CCT", false);

        if (this.visibleToUser) {
            requestRecordPermission();
        }

        // setupViews runs before observeViewModel because the colour observer uses colorAdapter,
        // which setupViews creates.
        setupViews();
        observeViewModel();

        // load is called after the observers are attached, so the loaded mode and colours reach
        // the label, the adapter and the binder.
        this.musicViewModel.load();

    }
}

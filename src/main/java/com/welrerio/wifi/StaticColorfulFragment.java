/*
 * Lists saved static color schemes held by a view model and lets the user create, edit, delete or
 * apply them, or build a new scheme from the colors of a photo or gallery image. View model
 * LiveData events open action-sheet menus. A mode choice leads either straight to the setting
 * activity or to a permission check, a camera or gallery intent, bitmap decoding in
 * onActivityResult, and Palette color extraction that launches the setting activity with preset
 * colors. That activity's "edit" or "create" result is then handed back to the view model. The
 * gradualMode field is written when the image source menu opens and read later in the asynchronous
 * Palette callback.
 */
package com.welrerio.wifi;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.app.Activity;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.Model.colorful.StaticColorful;
import com.welrerio.wifi.Model.colorful.StaticColorfulColor;

import ea.WiringDeviceInfo;

import androidx.palette.graphics.Palette;

import app.ui.ActionSheetPopup;

import ja.StaticColorfulViewModel;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import ob.StaticColorfulAdapter;

import z1.BitmapUtils;

public class StaticColorfulFragment extends BaseFragment {

    private StaticColorfulViewModel viewModel;
    private RecyclerView recyclerView;
    private ProgressBar loadingBar;
    /**
     * Set by showImageSourceMenu before any image is chosen and read when Palette finishes. True
     * when the first mode entry (value 0) was picked.
     */
    private boolean gradualMode;

    @TargetApi(23)
    private void requestGalleryPermission(){
        // API 33 and up asks for READ_MEDIA_IMAGES, API 23 to 32 asks for WRITE_EXTERNAL_STORAGE,
        // and older devices have no runtime permissions, so they fall through to openGallery at
        // once.
        if (Build.VERSION.SDK_INT >= 33) {
            String permission = "android.permission.READ_MEDIA_IMAGES";
            if (requireActivity().checkSelfPermission(permission) != PERMISSION_GRANTED) {
                String[] permissions = new String[]{permission};
                // Request code 1 is matched in onRequestPermissionsResult, which opens the gallery
                // after a grant; the return keeps it from opening before that.
                requestPermissions(permissions,1);
                return;
            }

        } else if (Build.VERSION.SDK_INT >= 23) {
            String[] requestPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            String storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            if (requireActivity().checkSelfPermission(storagePermission) != PERMISSION_GRANTED) {
                requestPermissions(requestPermissions, 1);
                return;
            }
        }
        openGallery();
    }

    /**
     * Extras for the setting activity: the group's device MACs, wiring type and device type, all
     * read from the host activity at call time.
     */
    private Bundle buildActivityArguments(){
        Bundle args=new Bundle();
        args.putStringArrayList(ActivityCMDBase.GROUP_DEVICE_MAC, getHostActivity().getGroupDeviceMacs());
        args.putInt(ActivityCMDBase.WIRING_TYPE, getHostActivity().getWiringType());
        args.putInt(ActivityCMDBase.DEVICE_TYPE, getHostActivity().getDeviceType());
        return args;
    }

    /**
     * Only the first device is inspected. An empty list, or a first device that is not a
     * WiringDeviceInfo, yields kind 0.
     */
    private int getDeviceKind() {
        int kind = 0;
        if (getHostActivity().getDevices().size() > 0) {
            BaseDeviceInfo device = getHostActivity().getDevices().get(0);
            if (device instanceof WiringDeviceInfo) {
                kind = ((WiringDeviceInfo) device).getKind();
            }
        }

        return kind;
    }

    private void openGallery() {
        Intent openAlbumIntent = new Intent("android.intent.action.PICK");
        openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 11 routes the picked image to the gallery branch of onActivityResult.
        startActivityForResult(openAlbumIntent, 11);
    }

    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an output URI the camera returns only a small thumbnail in the "data" extra,
        // which onActivityResult reads under request code 10.
        startActivityForResult(takePictureIntent, 10);
    }

    // 0 while the list is loading, 1 once it has been loaded
    private void updateLoadingState(Integer loadState) {
        // Any value other than 0 or 1 leaves both views exactly as they were.
        int state = loadState;

        if (state == 0) {
            loadingBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else if (state == 1) {
            loadingBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When direct is true, picking a mode opens the setting activity in create mode right away.
     * Otherwise it goes on to the photo or album menu, passing true for the first entry (value 0).
     */
    private void showGradualModeMenu(Boolean direct) {
        if (direct == null) {
            return;
        }

        ActionSheetPopup menu = new ActionSheetPopup(context) {
            @Override
            public void onItemSelected(int position, ListValueItem item) {
                if (direct) {
                    Bundle arguments = buildActivityArguments();
                    ActivityStaticColorfulSetting.startCreate(StaticColorfulFragment.this, getDeviceKind(), item.value == 0, arguments);
                } else {
                    showImageSourceMenu(item.value == 0);
                }
            }
        };

        ArrayList<ListValueItem> items = new ArrayList<>();
        items.add(new ListValueItem(0, getString(R.string.symphony_gradual_gradual)));
        items.add(new ListValueItem(1, getString(R.string.symphony_gradual_pure)));
        menu.setItems(items);
        menu.show(recyclerView);
        // Clearing the event makes the observer fire again with null, which the check above
        // ignores. Because LiveData redelivers its latest value to a re-attached observer, this
        // keeps the menu from reappearing after the view is recreated.
        viewModel.modeMenuEvent.setValue(null);
    }

    private void showColorfulItemMenu(StaticColorful colorful){
        if (colorful ==null) {
            return;
        }

        ActionSheetPopup menu = new ActionSheetPopup(context) {
            @Override
            public void onItemSelected(int position, ListValueItem item) {
                // Every value except 1 opens the editor for this scheme; 1 deletes it by its id
                // through the view model.
                if (item.value != 1) {
                    Bundle arguments = buildActivityArguments();
                    ActivityStaticColorfulSetting.startEdit(StaticColorfulFragment.this, getDeviceKind(), colorful, arguments);
                } else {
                    viewModel.deleteColorful(colorful.getId());
                }

            }
        };

        ArrayList<ListValueItem> items = new ArrayList<>();
        items.add(new ListValueItem(0, getString(R.string.txt_Edit)));
        items.add(new ListValueItem(1, getString(R.string.txt_delete)));
        menu.setItems(items);
        menu.show(recyclerView);
        // Cleared for the same reason as modeMenuEvent, so a recreated view does not show the item
        // menu again.
        viewModel.itemMenuEvent.setValue(null);
    }

    private void applyStaticColorful(StaticColorful colorful) {
        if (colorful == null) {
            return;
        }

        getHostActivity().sendStaticColorful(colorful, true);
        // Cleared after sending so the same scheme is not resent when the observer re-attaches.
        viewModel.applyEvent.setValue(null);
    }

    private void showDifferentGroupTip(Boolean different){
        // Only a true value shows the tip; this event is never cleared here.
        if (different) {
            Snackbar.make(recyclerView, R.string.symphony_gradual_group_differenttip, Snackbar.LENGTH_SHORT).show();
        }
    }

    private void openAppSettings(boolean confirmed){
        if (confirmed) {
            // Opens the system details page for this app so the user can grant a permission by
            // hand after a denial. Nothing happens when the dialog is dismissed.
            String dataUrl = "package:" + App.getInstance().getAppPackageName();
            Uri packageUrl = Uri.parse(dataUrl);
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageUrl);
            startActivity(intent);
        }
    }

    public static StaticColorfulFragment newInstance() {
        return new StaticColorfulFragment();
    }

    /**
     * Loading is shown before the asynchronous Palette run, and onGenerated hides it again on the
     * main thread.
     */
    private void extractPaletteColors(Bitmap bitmap) {
        getHostActivity().showLoading(getString(R.string.symphony_gradual_loading_picture));
        Palette.from(bitmap)
                .maximumColorCount(8)
                .generate(new Palette.PaletteAsyncListener() {
            // 0 is the default passed for a missing swatch, so absent swatches are skipped. A real
            // color whose int value is 0 is skipped as well.
            private void addColor(int color, List<Integer> list){
                if (color != 0) {
                    list.add(color);
                }
            }

            @Override
            public void onGenerated(Palette palette) {
                List<StaticColorfulColor> colors = new ArrayList<>();
                List<Integer> colorValues = new ArrayList<>();
                addColor(palette.getDominantColor(0), colorValues);
                addColor(palette.getVibrantColor(0), colorValues);
                addColor(palette.getLightVibrantColor(0), colorValues);
                addColor(palette.getDarkVibrantColor(0), colorValues);
                addColor(palette.getMutedColor(0), colorValues);
                // Stops are spread evenly from 0 and never reach 1.0; with four colors the
                // positions are 0, 0.25, 0.5 and 0.75.
                for (int i = 0; i < colorValues.size(); i++) {
                    colors.add(new StaticColorfulColor(i, colorValues.get(i), (float) i / colorValues.size()));
                }

                // a single extracted color is completed with white
                if (colors.size() == 1 && gradualMode) {
                    colors.add(new StaticColorfulColor(1, Color.WHITE, 1.0f));
                }

                getHostActivity().hideLoading();

                // When no swatch is found, the setting activity opens empty, just as in direct
                // creation.
                if (colors.isEmpty()) {
                    ActivityStaticColorfulSetting.startCreate(StaticColorfulFragment.this, getDeviceKind(), gradualMode, buildActivityArguments());
                    return;
                }
                ActivityStaticColorfulSetting.startCreateWithColors(StaticColorfulFragment.this, getDeviceKind(), gradualMode, new ArrayList<>(colors), buildActivityArguments());
            }
        });
    }

    private void requestPermissionWithRationale(String message){
        String title = getString(R.string.permission_apply);
        // Confirming the dialog calls openAppSettings with true; cancelling passes false and
        // nothing opens.
        getHostActivity().showConfirmDialog(title, message, confirmed -> openAppSettings(confirmed));
    }

    private void showImageSourceMenu(boolean gradual) {
        // Stored in a field because the image arrives later in onActivityResult, after this menu
        // and the permission callbacks have already returned.
        gradualMode = gradual;
        ActionSheetPopup menu = new ActionSheetPopup(context) {
            @Override
            public void onItemSelected(int position, ListValueItem item) {
                // Value 0 (take photo) goes through the camera permission; any other value goes
                // through the gallery permission.
                if (item.value == 0) {
                    requestCameraPermission();
                } else {
                    requestGalleryPermission();
                }
            }
        };

        ArrayList<ListValueItem> items = new ArrayList<>();
        items.add(new ListValueItem(0, getString(R.string.scene_take_photo)));
        items.add(new ListValueItem(1, getString(R.string.txt_photo_album)));
        menu.setItems(items);
        menu.show(recyclerView);
    }

    @TargetApi(23)
    void requestCameraPermission() {
        // Request code 111 marks the camera permission in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] requestPermissions = new String[]{Manifest.permission.CAMERA};
            String cameraPermission = Manifest.permission.CAMERA;
            if (requireActivity().checkSelfPermission(cameraPermission) != PERMISSION_GRANTED) {
                requestPermissions(requestPermissions, 111);
                return;
            }
        }
        openCamera();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null data ends handling for every request code, so a cancelled camera, picker or setting
        // activity does nothing.
        if (data == null) {
            return;
        }

        Bitmap bitmap = null;
        // Request 10 comes from openCamera and 11 from
        // openGallery.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK){

            try {
                Bundle extras = data.getExtras();
                // Reading the extra or starting Palette can throw, for example when extras are
                // absent; the catch below reports a generic failure.
                bitmap = (Bitmap) extras.get("data");
                extractPaletteColors(bitmap);
            }
            catch (Exception ex) {
                // Loading may already be showing if extractPaletteColors was reached before the
                // exception, so it is hidden here.
                getHostActivity().hideLoading();
                Toast.makeText(requireContext(), getString(R.string.widget_send_fail), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        if (requestCode == 11 && resultCode == Activity.RESULT_OK){

            try {
                Uri pictureUri = data.getData();
                // The dp_40 dimension, converted to pixels, is passed as both the width and height
                // bound, so Palette works on a small bitmap.
                float maxLength = requireContext().getResources().getDimension(R.dimen.dp_40);
                bitmap = BitmapUtils.decodeScaledBitmap(requireContext(), pictureUri, maxLength, maxLength);
                extractPaletteColors(bitmap);
            }
            catch (Exception ex) {
                getHostActivity().hideLoading();
                // A missing file gets its own message; every other failure shows the generic one.
                if (ex instanceof FileNotFoundException) {
                    Toast.makeText(requireContext(), getString(R.string.symphony_gradual_picture_not_found), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(requireContext(), getString(R.string.widget_send_fail), Toast.LENGTH_SHORT).show();
                }
            }
            return;
        }

        // Results from the setting activity are told apart by intent action, not request code or
        // result code. "edit" replaces an existing scheme, "create" adds one, and any other action
        // is ignored.
        if ("edit".equals(data.getAction())) {
            StaticColorful colorful = (StaticColorful) data.getParcelableExtra("result");
            if (colorful != null) {
                viewModel.updateColorful(colorful, true);
            }
        } else if ("create".equals(data.getAction())) {
            StaticColorful colorful = (StaticColorful) data.getParcelableExtra("result");
            if (colorful != null) {
                viewModel.addColorful(colorful, true);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The factory hands the host's device list to the view model. Scoping it to this fragment
        // lets it survive configuration changes, and it exists before onViewCreated wires the
        // adapter to it.
        StaticColorfulViewModel.ViewModelFactory factory = new StaticColorfulViewModel.ViewModelFactory(getHostActivity().getDevices());
        viewModel = new ViewModelProvider(this, factory).get(StaticColorfulViewModel.class);
        return inflater.inflate(R.layout.fragment_static_colorful, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first entry is read, since each request here asks for a single permission; a
        // cancelled request has none and counts as denied.
        boolean grantPermission = grantResults.length > 0 && grantResults[0] == PERMISSION_GRANTED;
        int message;

        // Camera request: a grant opens the camera. When the system would still show its
        // rationale, the denial is left silent; otherwise the dialog pointing to app settings is
        // shown.
        if (requestCode == 111) {
            if (grantPermission) {
                openCamera();
                return;
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                return;
            }
            message = R.string.apply_permission_camera;
        } else {
            // Codes other than 1 and 111 are not ours and are ignored.
            if (requestCode != 1) {
                return;
            }
            if (grantPermission) {
                openGallery();
                return;
            } else if (shouldShowRequestPermissionRationale(Build.VERSION.SDK_INT >= 33
                    ? "android.permission.READ_MEDIA_IMAGES" : Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return;
            }
            message = R.string.apply_permission_store;
        }

        // Reached only on a denial without rationale, which typically follows a "don't ask again"
        // choice, so the dialog offers the settings page instead of another request.
        requestPermissionWithRationale(getString(message));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        loadingBar = (ProgressBar) view.findViewById(R.id.loading);
        StaticColorfulAdapter adapter = new StaticColorfulAdapter(viewModel);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
        // Every observer is bound to the view lifecycle, so it stops with the view and is
        // re-registered, receiving the latest values, when the view is recreated.
        viewModel.colorfulList.observe(getViewLifecycleOwner(), adapter::submitList);
        viewModel.loadState.observe(getViewLifecycleOwner(), loadState -> updateLoadingState(loadState));
        viewModel.modeMenuEvent.observe(getViewLifecycleOwner(), direct -> showGradualModeMenu(direct));
        viewModel.itemMenuEvent.observe(getViewLifecycleOwner(), colorfulItem -> showColorfulItemMenu(colorfulItem));
        viewModel.applyEvent.observe(getViewLifecycleOwner(), colorfulItem -> applyStaticColorful(colorfulItem));
        viewModel.differentGroupEvent.observe(getViewLifecycleOwner(), isDifferent -> showDifferentGroupTip(isDifferent));
    }
}

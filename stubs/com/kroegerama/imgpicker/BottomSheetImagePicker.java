// Replacement for kroegerama's BottomSheetImagePicker (com.kroegerama.imgpicker), which no registry here serves:
// a bottom sheet that offers the gallery through the platform's picker and, where the device has one, the camera,
// and hands the picked image to the host that implements OnImagesSelectedListener.
package com.kroegerama.imgpicker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Unlike the library, which lists the device's recent images in a grid to pick from, this picker
 * shows only a gallery tile and a camera tile.
 */
public class BottomSheetImagePicker extends BottomSheetDialogFragment {

    public interface OnImagesSelectedListener {
        void onImagesSelected(List<Uri> uris, String tag);
    }

    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_CAMERA = 2;

    private Builder builder;
    private Uri photoUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        if (builder == null) return root;
        if (builder.title != 0) root.addView(text(builder.title));
        LinearLayout tiles = new LinearLayout(requireContext());
        root.addView(tiles);
        int size = builder.columnSize != 0 ? getResources().getDimensionPixelSize(builder.columnSize) : pad * 6;
        // Button and Tile both give a tile here, unlike the library, which shows Button as a
        // button above the image grid and Tile as a tile inside the grid.
        if (builder.gallery != ButtonType.None) tile(tiles, "Gallery", size, this::openGallery);
        boolean hasCamera = requireContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        if (builder.camera != ButtonType.None && hasCamera) tile(tiles, "Camera", size, this::openCamera);
        return root;
    }

    private TextView text(int res) {
        TextView t = new TextView(requireContext());
        t.setText(res);
        t.setPadding(0, 0, 0, 24);
        return t;
    }

    private void tile(LinearLayout into, String label, int size, Runnable onClick) {
        TextView t = new TextView(requireContext());
        t.setText(label);
        t.setGravity(Gravity.CENTER);
        t.setBackgroundColor(0xFFE3F2FD);
        t.setTextColor(0xFF0D47A1);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.rightMargin = 16;
        t.setOnClickListener(v -> onClick.run());
        into.addView(t, lp);
    }

    private void openGallery() {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(pick, null), REQUEST_GALLERY);
    }

    private void openCamera() {
        File file = new File(requireContext().getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        photoUri = FileProvider.getUriForFile(requireContext(), builder.provider, file);
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
        Uri uri = requestCode == REQUEST_CAMERA ? photoUri : data == null ? null : data.getData();
        if (uri == null) return;
        OnImagesSelectedListener listener = getParentFragment() instanceof OnImagesSelectedListener
                ? (OnImagesSelectedListener) getParentFragment()
                : getActivity() instanceof OnImagesSelectedListener ? (OnImagesSelectedListener) getActivity() : null;
        if (listener != null) listener.onImagesSelected(Collections.singletonList(uri), getTag());
        dismissAllowingStateLoss();
    }

    public static class Builder {
        final String provider;
        ButtonType camera = ButtonType.Button;
        ButtonType gallery = ButtonType.Button;
        int columnSize;
        int title;

        public Builder(String provider) {
            this.provider = provider;
        }

        public Builder cameraButton(ButtonType type) { camera = type; return this; }

        public Builder galleryButton(ButtonType type) { gallery = type; return this; }

        public Builder columnSize(int dimenRes) { columnSize = dimenRes; return this; }

        public Builder singleSelectTitle(int stringRes) { title = stringRes; return this; }

        /** The picker lists no images itself, so it shows no empty or loading text. */
        public Builder emptyText(int stringRes) { return this; }

        public Builder loadingText(int stringRes) { return this; }

        public void show(FragmentManager fm) { show(fm, null); }

        public void show(FragmentManager fm, String tag) {
            BottomSheetImagePicker picker = new BottomSheetImagePicker();
            picker.builder = this;
            picker.show(fm, tag);
        }
    }
}

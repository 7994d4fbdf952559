/*
 * Reads the device's picture paths from MediaStore into a three-column grid that the user toggles,
 * up to maxCount. The adapter, the click handler and showCount all share the images and selected
 * lists. The Done button's text shows the running count. Done, or a camera shot that was written,
 * ends the screen with RESULT_OK and paths under EXTRA_RESULT. A shot goes through the camera app
 * into a file under getExternalFilesDir. That file's path is kept in the saved state, so
 * onActivityResult can still find it if the screen was recreated meanwhile.
 */
package com.dalrolio.timeline.widget.multi_image_selector;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrolio.chatservice.util.ScaleUtil;
import com.dalrolio.timeline.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The picture picker: the device's pictures, newest first, each tap choosing or unchoosing one
 * (up to the count); "done" returns the chosen paths. With the camera shown (and allowed), the
 * first cell takes a picture, which is returned at once.
 */
public class MultiImageSelectorActivity extends Activity {
    /**
     * onActivityResult matches this code to recognise the camera app's answer.
     */
    private static final int REQUEST_CAMERA = 100;
    private static final String KEY_CAMERA_FILE = "camera_file";

    private final List<String> images = new ArrayList<String>();
    private final ArrayList<String> selected = new ArrayList<String>();
    private int maxCount;
    private boolean cameraCell;
    /**
     * The target file of the current shot. takePicture sets it, onCreate restores it, and
     * onActivityResult reads it.
     */
    private File cameraFile;
    private Button done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen can be destroyed while the camera app is in front. Restoring the path here
        // lets the shot still be returned.
        if (savedInstanceState != null && savedInstanceState.getString(KEY_CAMERA_FILE) != null) {
            cameraFile = new File(savedInstanceState.getString(KEY_CAMERA_FILE));
        }
        maxCount = getIntent().getIntExtra(MultiImageSelector.EXTRA_SELECT_COUNT, 9);
        // The camera cell appears only if the camera permission is already granted. Nothing here
        // asks for it, so without it the grid simply has no camera cell.
        cameraCell = getIntent().getBooleanExtra(MultiImageSelector.EXTRA_SHOW_CAMERA, false)
                && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        // Runs on the main thread in onCreate and lists the file paths (the DATA column) newest
        // first. A null cursor leaves the grid with no pictures.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
            cursor.close();
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        done = new Button(this);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(selected);
            }
        });
        layout.addView(done);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // With the camera cell, every picture moves one position along. With 5 images the
                // count is 6, position 0 is the camera, and position 3 shows images[2].
                return images.size() + (cameraCell ? 1 : 0);
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                int size = ScaleUtil.dip2px(MultiImageSelectorActivity.this, 100);
                View cell;
                if (cameraCell && position == 0) {
                    TextView camera = new TextView(MultiImageSelectorActivity.this);
                    camera.setText(R.string.timeline_camera);
                    cell = camera;
                } else {
                    String path = images.get(position - (cameraCell ? 1 : 0));
                    ImageView image = new ImageView(MultiImageSelectorActivity.this);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    image.setImageBitmap(BitmapFactory.decodeFile(path, options));
                    // Half opacity is the only mark of a chosen picture. notifyDataSetChanged
                    // after each tap redraws the cells.
                    image.setAlpha(selected.contains(path) ? 0.5f : 1f);
                    cell = image;
                }
                cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (cameraCell && position == 0) {
                    takePicture();
                    return;
                }
                String path = images.get(position - (cameraCell ? 1 : 0));
                // remove returns true for a picture already chosen, so tapping it unchooses it.
                // Otherwise the picture is added only while below maxCount. With a maximum of 9
                // and 9 chosen, a new tap does nothing, and tapping a chosen picture drops the
                // count to 8.
                if (!selected.remove(path) && selected.size() < maxCount) {
                    selected.add(path);
                }
                adapter.notifyDataSetChanged();
                showCount();
            }
        });
        // A height of 0 with weight 1 makes the grid take all the space below the button.
        layout.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        // Shows the 0 count before any tap, which needs done to have been created above.
        showCount();
    }

    private void showCount() {
        // The timeline_done format receives the chosen count and then the maximum.
        done.setText(getString(R.string.timeline_done, selected.size(), maxCount));
    }

    private void takePicture() {
        // The timestamp makes a new file name for each shot. getUriForFile needs a FileProvider
        // registered under the package name plus ".fileprovider" whose paths cover this directory.
        cameraFile = new File(getExternalFilesDir(null), "camera_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
        // EXTRA_OUTPUT makes the camera app write the full picture into cameraFile.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri), REQUEST_CAMERA);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString(KEY_CAMERA_FILE, cameraFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled shot leaves the screen open. A missing or empty file has length 0, so a shot
        // the camera app did not write is not returned.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile != null && cameraFile.length() > 0) {
            ArrayList<String> taken = new ArrayList<String>();
            taken.add(cameraFile.getAbsolutePath());
            // Only the new shot is returned, and pictures chosen in the grid are dropped.
            finishWith(taken);
        }
    }

    private void finishWith(ArrayList<String> paths) {
        // Done with nothing chosen still gives RESULT_OK, with an empty list.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(MultiImageSelector.EXTRA_RESULT, paths));
        finish();
    }
}

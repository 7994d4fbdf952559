/*
 * Provides a screen for composing a timeline post from text, an optional topic theme prefix and up
 * to nine pictures picked from storage or taken with the camera. onCreate wires the views, and the
 * send handler builds a TimelineItem from getTopicText and the adapter's picture list. It uploads
 * the pictures through sendPicToAws, then hands the item to FirebaseManager or HttpController
 * depending on ECGUtils.timeLineReviewEnable(). onTopicThemeSelect, the TextWatcher and
 * clearSelectTopicTheme share mTopicTheme and mTopicThemeLength, which must describe the prefix
 * currently at the start of the edit text. The picker and camera results arrive in
 * onActivityResult; permission grants come back through onPermissionsGranted, which re-runs the
 * picker or the camera.
 */
package com.dalrolio.timeline.view;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.ndk.ECGUtils;
import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.HttpController;
import com.dalrolio.timeline.manager.TimelineCallback;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.PhotoInfo;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.model.TopicTheme;
import com.dalrolio.timeline.utils.ImageHelper;
import com.dalrolio.timeline.utils.ImageUtil;
import com.dalrolio.timeline.utils.SpanHelper;
import com.dalrolio.timeline.utils.TopicThemeUtils;
import com.dalrolio.timeline.view.adapter.SelectPicAdapetr;
import com.dalrolio.timeline.widget.TopicThemeSelector;
import com.dalrolio.timeline.widget.multi_image_selector.MultiImageSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * @description: 一键发帖
 */
public class ReleaseBbsActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Request codes that route results: the first two go to onActivityResult for the picker and
     * the camera, the last two go to the EasyPermissions callbacks.
     */
    private static final int REQUEST_IMAGE = 1001;

    private static final int REQUEST_CAMERA = 1002;

    private static final int REQUEST_STORAGE_PERMISSION = 1003;

    private static final int REQUEST_CAMERA_PERMISSION = 1004;

    EditText editText;

    TextView cancel, send;

    ImageView addpicimageView, camrea;

    private GridView mgridview;

    private SelectPicAdapetr selectPicAdapetr;

    /**
     * The adapter is built over this list, but onActivityResult later reassigns the field to each
     * picker batch.
     */
    List<String> path = new ArrayList<>();

    private ProgressDialog mDialog;

    private ImageView mTopicThemeIcon;

    private TextView mTopicThemeName;

    private TopicThemeSelector mTopicThemeList;

    private TopicTheme mTopicTheme;

    /**
     * The length of the theme's text, taken as the number of leading characters that belong to the
     * prefix; it is 0 when no theme is set or its text is empty.
     */
    private int mTopicThemeLength;

    /**
     * Only used while sending: 1 or 2, chosen from the picture count.
     */
    private int topicType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_releasebbs);
        addpicimageView = (ImageView) findViewById(R.id.add_pic);
        camrea = (ImageView) findViewById(R.id.camrea);
        mgridview = (GridView) findViewById(R.id.circle_realease_gridview);
        cancel = (TextView) findViewById(R.id.cancel);
        cancel.setText(LanguageManager.getLangByKey("9400633"));
        send = (TextView) findViewById(R.id.send);
        send.setText(LanguageManager.getLangByKey("112143"));
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(LanguageManager.getLangByKey("112142"));
        editText = (EditText) findViewById(R.id.content_edittext);
        editText.setHint(LanguageManager.getLangByKey("112144"));
        editText.addTextChangedListener(mTextWatcher);

        mTopicThemeName = (TextView) findViewById(R.id.topic_theme_name);
        mTopicThemeName.setText(LanguageManager.getLangByKey("112187"));
        mTopicThemeIcon = (ImageView) findViewById(R.id.topic_theme_icon);
        mTopicThemeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mTopicThemeList = (TopicThemeSelector) findViewById(R.id.topic_theme_list);
        mTopicThemeList.setThemeSelectListener(new TopicThemeSelector.OnThemeSelectListener() {
            @Override
            public void onSelect(TopicTheme theme) {
                onTopicThemeSelect(theme);
            }
        });

        // The dialog opens before the text is checked, so every branch below must close it, either
        // directly or through a callback.
        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(LanguageManager.getLangByKey("132143"));

                String text = getTopicText();

                if (!TextUtils.isEmpty(text)) {
                    TimelineItem topic = new TimelineItem();
                    topic.setCreateUid(UserManager.getInstance().user.getUid());
                    // Type 1 is a text-only post and type 2 a post with pictures: those of the
                    // grid, picked in any batch or taken with the camera.
                    List<String> pictures = selectPicAdapetr.picpath;
                    if (pictures == null || pictures.size() == 0) {
                        topicType = 1;
                    } else {
                        topicType = 2;
                    }
                    topic.setTopicType(topicType);
                    topic.setText(text);
                    if (mTopicTheme != null) {
                        topic.setThemeId(mTopicTheme.getId());
                    }
                    // Uploads run before createTopic is called; a text-only post gets null media
                    // info, because sendPicToAws returns null for an empty list.
                    ArrayList<PhotoInfo> pics = sendPicToAws(pictures);
                    topic.setMediaInfo(pics);
                    topic.setCreateTime(System.currentTimeMillis());
                    // The switch picks the Firebase path or the HTTP path, and each has its own
                    // toast key. On Firebase failure the dialog closes and the screen finishes
                    // silently. On HTTP failure only finish() runs here, because onFinish hides
                    // the dialog.
                    if (ECGUtils.timeLineReviewEnable()) {
                        FirebaseManager.getInstance(getApplicationContext()).createTopic(topic, new IDataChange() {
                            @Override
                            public void OnSuccess(Object obj) {
                                hideDialog();
                                Toast.makeText(ReleaseBbsActivity.this, LanguageManager.getLangByKey("112175"), Toast.LENGTH_LONG).show();
                                finish();
                            }

                            @Override
                            public void OnFailed() {
                                hideDialog();
                                finish();
                            }
                        });
                    } else {

                        HttpController.getInstance().createTopic(topic, new TimelineCallback() {
                            @Override
                            public void onSuccess(String data) {
                                Log.e("@@suc", data);
                                hideDialog();
                                Toast.makeText(ReleaseBbsActivity.this, LanguageManager.getLangByKey("112174"), Toast.LENGTH_LONG).show();
                                finish();
                            }

                            @Override
                            public void onFailed(int error, String msg) {
                                finish();
                            }

                            @Override
                            public void onFinish() {
                                hideDialog();
                            }
                        });
                    }
                } else {
                    hideDialog();
                    Toast.makeText(getApplicationContext(), LanguageManager.getLangByKey("112103"), Toast.LENGTH_SHORT).show();
                }

            }
        });

        camrea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The limit of nine pictures is enforced here and in pickImage; at nine or more,
                // the click does nothing.
                if (selectPicAdapetr.picpath != null && selectPicAdapetr.picpath.size() < 9)
                    pickSystemImage();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addpicimageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectPicAdapetr.picpath != null && selectPicAdapetr.picpath.size() < 9)
                    pickImage();
            }
        });


        selectPicAdapetr = new SelectPicAdapetr(this, this.path);
        mgridview.setAdapter(selectPicAdapetr);
        mgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only the last laid-out cell opens the picker, and not when that cell is at
                // position 9.
                if (position == parent.getChildCount() - 1 && position != 9) {
                    pickImage();
                }
            }
        });

        queryTopicThemes();
    }

    private void onTopicThemeSelect(TopicTheme theme) {
        // The text after the previous theme's prefix, which the new prefix replaces.
        Editable text = editText.getText();
        // If the previous prefix was 5 characters and the field holds 12, the body is characters 5
        // to 12. Math.min guards against text shorter than the recorded prefix.
        CharSequence body = text.subSequence(mTopicTheme == null ? 0 : Math.min(mTopicThemeLength, text.length()), text.length());
        mTopicTheme = theme;
        // The length is updated before the new text is set, so the watcher and getTopicText
        // measure against the new prefix.
        mTopicThemeLength = (mTopicTheme == null || TextUtils.isEmpty(mTopicTheme.getText())) ? 0 : mTopicTheme.getText().length();

        SpannableStringBuilder builder = SpanHelper.getTextSpan(theme);
        if (builder != null) {
            builder.append(body);
        }
        // The watcher is detached while the text is replaced, so that setText does not trigger
        // clearSelectTopicTheme and drop the theme that was just chosen.
        editText.removeTextChangedListener(mTextWatcher);
        editText.setText(builder);
        editText.setSelection(builder.length());
        editText.addTextChangedListener(mTextWatcher);
    }


    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // after == 0 means characters are being removed and none inserted. If the removal
            // starts inside the prefix, the whole theme is dropped. With a 5-character prefix,
            // deleting at index 4 clears it, and deleting at index 5 does not.
            if (after == 0 && mTopicTheme != null && start <= mTopicThemeLength - 1) {
                clearSelectTopicTheme(s);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

    /**
     * Removes the prefix and forgets the theme. Only the text after the first mTopicThemeLength
     * characters is kept, and it is null-cleared if nothing follows. The selector's highlight is
     * also reset, so the UI and the fields agree.
     */
    private void clearSelectTopicTheme(CharSequence text) {
        if (text == null) {
            return;
        }
        TopicTheme theme = mTopicTheme;
        int len = mTopicThemeLength;
        // The watcher is detached so that this setText cannot re-enter beforeTextChanged.
        editText.removeTextChangedListener(mTextWatcher);
        if (text.length() > len) {
            editText.setText(text.subSequence(len, text.length()).toString());
        } else {
            editText.setText(null);
        }
        editText.addTextChangedListener(mTextWatcher);

        mTopicTheme = null;
        mTopicThemeLength = 0;
        mTopicThemeList.clearSelect();
    }


    /**
     * Strips the theme prefix, so the posted text holds only what the user typed. With a
     * 4-character prefix and "#Fun hello", it returns " hello". Text shorter than the prefix is
     * returned unchanged, as is any text when no theme is set.
     */
    private String getTopicText() {
        String text = editText.getText().toString();
        if (mTopicTheme == null) {
            return text;
        }

        int len = text.length();
        if (len < mTopicThemeLength) {
            return text;
        }

        return text.substring(mTopicThemeLength);
    }

    /**
     * One ProgressDialog is created lazily and reused, and each call only updates its message.
     */
    private void showDialog(String messgae) {
        if (mDialog == null) {
            mDialog = new ProgressDialog(this);
        }
        mDialog.setMessage(messgae);
        mDialog.show();
    }

    private void hideDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Uploads each local path with ImageUtil.sendImageToAws. A null result is skipped, so the
     * returned list can be shorter than the input. For three paths where one upload returns null,
     * two PhotoInfo entries come back.
     */
    private ArrayList<PhotoInfo> sendPicToAws(List<String> pics) {
        if (pics == null || pics.isEmpty()) {
            return null;
        }
        ArrayList<PhotoInfo> amazonKeys = new ArrayList<>();
        for (int i = 0; i < pics.size(); i++) {
            PhotoInfo mediaInfo = ImageUtil.sendImageToAws(this, pics.get(i));
            if (mediaInfo != null) {
                amazonKeys.add(mediaInfo);
            }
        }
        return amazonKeys;
    }

    /**
     * Opens the multi-selector with its camera tile. Its count is the room left under nine: with
     * three pictures already chosen, it allows six more. Without storage read permission it asks
     * for it instead, and onPermissionsGranted calls this again.
     */
    public void pickImage() {
        String[] perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            MultiImageSelector.create()
                    .showCamera(true)
                    .count(9 - selectPicAdapetr.picpath.size())
                    .start(this, REQUEST_IMAGE);
        } else {
            EasyPermissions.requestPermissions(this, LanguageManager.getLangByKey("112101"),
                    REQUEST_STORAGE_PERMISSION, perms);
        }

    }

    private void pickSystemImage() {
        // The camera needs its permission. Without it, the permission is requested, and
        // onPermissionsGranted calls this again.
        String[] perms = new String[]{Manifest.permission.CAMERA};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, LanguageManager.getLangByKey("112101"),
                    REQUEST_CAMERA_PERMISSION, perms);
            return;
        }
        // Every capture targets the same image.jpg in the external storage root. It is shared with
        // the camera app through a FileProvider whose authority is the package name plus
        // ".fileprovider".
        File file = new File(Environment.getExternalStorageDirectory(), "image.jpg");
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        Log.d("RBA", "create uri: uri=" + uri + ", pn=" + getPackageName());
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picker results are handled whenever data is present, whatever the result code. Camera
        // results need RESULT_OK.
        if (requestCode == REQUEST_IMAGE) {
            if (data != null) {
                // The field is reassigned to this batch, while the adapter keeps its own list and
                // appends the batch below; the post uploads the adapter's list.
                path = data.getStringArrayListExtra("select_result");
                if (path != null && path.size() != 0) {
                    for (int i = 0; i < path.size(); i++) {
                        selectPicAdapetr.picpath.add(path.get(i));
                    }
                }
                selectPicAdapetr.notifyDataSetChanged();
                this.setResult(RESULT_OK, data);
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                // Adds the saved file's path to the adapter. If ImageHelper returns null, the
                // capture is only logged and the grid is unchanged.
                String path = ImageHelper.saveImageToFile(this, data);
                if (path != null) {
                    Log.d("RBA", "save image: name=" + path);
                    selectPicAdapetr.picpath.add(path);
                    selectPicAdapetr.notifyDataSetChanged();
                    this.setResult(RESULT_OK, data);
                } else {
                    Log.d("RBA", "save image: name=null");
                }
            }
        }

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            pickImage();
        } else if (requestCode == REQUEST_CAMERA_PERMISSION) {
            pickSystemImage();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Toast.makeText(this, LanguageManager.getLangByKey("112102"),
                Toast.LENGTH_LONG).show();
    }

    private void queryTopicThemes() {
        // Fills the selector with the themes that TopicThemeUtils.wrapValidThemes keeps. On
        // failure the selector keeps whatever data it had.
        FirebaseManager.getInstance(this).queryTopicThemes(new IDataChange<List<TopicTheme>>() {
            @Override
            public void OnSuccess(List<TopicTheme> f) {
                mTopicThemeList.setData(TopicThemeUtils.wrapValidThemes(f));
            }

            @Override
            public void OnFailed() {
            }
        });
    }


}

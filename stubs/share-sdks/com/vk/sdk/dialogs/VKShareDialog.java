// Stand-in for the VK SDK 1.x (com.vk.sdk; the served 1.6.x differs in the members the app calls): those members only.
// The SDK's share dialog: it shows the post (text, link, pictures) and posts it to the user's wall
// through VK's API, which this stand-in cannot reach; so only Cancel is offered, and the post's
// answer from VK is what a test plays with posted(postId).
package com.vk.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.vk.sdk.api.photo.VKUploadImage;

public class VKShareDialog extends DialogFragment {
    public interface VKShareDialogListener {
        void onVkShareComplete(int postId);

        void onVkShareCancel();
    }

    private CharSequence text;
    private String linkTitle, linkUrl;
    private VKUploadImage[] images;
    private VKShareDialogListener listener;

    public VKShareDialog setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public VKShareDialog setAttachmentLink(String title, String url) {
        linkTitle = title;
        linkUrl = url;
        return this;
    }

    public VKShareDialog setAttachmentImages(VKUploadImage[] images) {
        this.images = images;
        return this;
    }

    public VKShareDialog setShareDialogListener(VKShareDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public CharSequence getText() {
        return text;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        StringBuilder post = new StringBuilder(text == null ? "" : text);
        if (linkUrl != null) post.append("\n").append(linkTitle).append(" ").append(linkUrl);
        if (images != null) post.append("\n[").append(images.length).append(" photo(s)]");
        return new AlertDialog.Builder(getActivity()).setTitle("VK").setMessage(post)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onVkShareCancel();
                    }
                }).create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) listener.onVkShareCancel();
    }

    /** VK's answer to the post: the post on the wall, with its id. */
    public void posted(int postId) {
        dismissAllowingStateLoss();
        if (listener != null) listener.onVkShareComplete(postId);
    }
}

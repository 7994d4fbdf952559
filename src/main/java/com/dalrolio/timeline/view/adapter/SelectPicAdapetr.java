/*
 * Fills a grid with one 72 dp square cell for each picture path, plus a trailing "+" cell. Callers
 * may change the public picpath list directly, because getCount and getView read it again each
 * time. A new view is built on every getView, and convertView is never reused.
 */
package com.dalrolio.timeline.view.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrolio.chatservice.util.ScaleUtil;

import java.util.List;

/** The grid of a post's pictures (their paths), with an "add" cell at the end. */
public class SelectPicAdapetr extends BaseAdapter {
    private final Context context;
    public List<String> picpath;

    public SelectPicAdapetr(Context context, List<String> picpath) {
        this.context = context;
        this.picpath = picpath;
    }

    @Override
    public int getCount() {
        // The one extra slot is the "add" cell, so an empty list still shows a single "+" cell.
        return picpath.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The "add" cell stands for no picture, so its item is null.
        return position < picpath.size() ? picpath.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int size = ScaleUtil.dip2px(context, 72);
        View cell;
        if (position < picpath.size()) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of the width and height: a 4000×3000 photo becomes 1000×750,
            // which is enough for a thumbnail. A file that can't be decoded gives a null bitmap,
            // and that cell stays blank.
            options.inSampleSize = 4;
            image.setImageBitmap(BitmapFactory.decodeFile(picpath.get(position), options));
            cell = image;
        } else {
            TextView add = new TextView(context);
            add.setText("+");
            add.setTextSize(32);
            add.setGravity(Gravity.CENTER);
            add.setBackgroundColor(0xFFDDDDDD);
            cell = add;
        }
        cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
        return cell;
    }
}

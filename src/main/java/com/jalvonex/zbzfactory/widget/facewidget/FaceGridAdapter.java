/*
 * Adapts one page's list of faces to a GridView, reusing cells through a view holder. Each face is
 * drawn in one of three ways: the delete key from its drawable id, a blank cell when the face has
 * no text, or the face's asset image scaled to 24dp tall.
 */
package com.jalvonex.zbzfactory.widget.facewidget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalroVia.logging.AssetUtil;
import com.jalroVia.logging.ViewUtils;
import com.jalvonex.zbzfactory.R;

import java.util.List;

public class FaceGridAdapter extends BaseAdapter {
    /**
     * Fixed at construction; later changes to the list are not reflected in getCount.
     */
    private int count = 0;
    private List<Face> faces;
    private LayoutInflater inflater;

    public FaceGridAdapter(Context context, List<Face> faces) {
        inflater = LayoutInflater.from(context);
        this.faces = faces;
        count = faces.size();
        this.context = context;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int i) {
        return faces.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FaceViewHolder holder;
        Face face = faces.get(i);
        // A cell is inflated only when no recycled view is passed in; the holder kept in its tag
        // saves later lookups.
        if (view == null) {
            holder = new FaceViewHolder();
            view = inflater.inflate(R.layout.item_face, null);
            holder.imageView = (ImageView) view.findViewById(R.id.item_iv_face);
            view.setTag(holder);
        } else {
            holder = (FaceViewHolder) view.getTag();
        }
        if (face.getIconRes() == R.drawable.face_del_icon) {
            view.setBackgroundDrawable(null);
            holder.imageView.setImageResource(face.getIconRes());
            // An emoji may have widened this cell; the key is square again.
            ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
            params.width = params.height;
            holder.imageView.setLayoutParams(params);
        } else if (TextUtils.isEmpty(face.getText())) {
            view.setBackgroundDrawable(null);
            holder.imageView.setImageDrawable(null);
        } else {
            holder.imageView.setTag(face);
            Drawable drawable = AssetUtil.loadDrawable(context, face.getImagePath());
            holder.imageView.setImageDrawable(drawable);
            ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
            params.height = ViewUtils.dpToPx(context, 24.0F);
            // Width keeps the image's aspect ratio, multiplying before dividing so integer math
            // loses less: a 48 by 24 image gets twice the 24dp height.
            params.width = ViewUtils.dpToPx(context, 24.0F) * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
            holder.imageView.setLayoutParams(params);
        }
        return view;
    }

    private Context context;

    class FaceViewHolder {

        public ImageView imageView;
    }
}

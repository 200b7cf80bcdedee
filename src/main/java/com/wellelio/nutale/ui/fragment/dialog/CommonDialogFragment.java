/*
 * Dialog that shows a round photo, a title and an optional message inside the builder's custom
 * view. Each factory stores the values in the fragment arguments and keeps the builder.
 * DialogBuilder.onCreateView then attaches the custom view and calls bindCustomView, which reads
 * the values back. The builder must carry a custom view holding the photo, title and content ids,
 * because bindCustomView runs only when there is a custom view and looks the ids up there.
 */
package com.wellelio.nutale.ui.fragment.dialog;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wellelio.nutale.ImageLoader;
import com.wellelio.nutale.R;
import com.wellelio.nutale.ui.widget.CircleImageView;

public class CommonDialogFragment extends DialogBuilder {
    public static CommonDialogFragment newInstance(String picUrl, String title, String content, AlertDialogBuilder
            builder) {
        CommonDialogFragment fragment = new CommonDialogFragment();
        fragment.setBuilder(builder);
        Bundle args = new Bundle();
        args.putString("pic_url", picUrl);
        args.putString("title", title);
        args.putString("message", content);
        fragment.setArguments(args);
        return fragment;
    }
    public static CommonDialogFragment newInstance(int drawableId, String title, String content, AlertDialogBuilder
            builder) {
        CommonDialogFragment fragment = new CommonDialogFragment();
        fragment.setBuilder(builder);
        Bundle args = new Bundle();
        args.putInt("drawable_id", drawableId);
        args.putString("title", title);
        args.putString("message", content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void bindCustomView(View view) {
        // getInt yields 0 when the key is absent, so a fragment made from a URL reads drawableId
        // 0.
        int drawableId = getArguments().getInt("drawable_id");
        String picUrl = getArguments().getString("pic_url");
        String title = getArguments().getString("title");
        String content = getArguments().getString("message");
        CircleImageView photoView = (CircleImageView) view.findViewById(R.id.riv_dialog_photo);
        TextView titleView = (TextView) view.findViewById(R.id.tv_dialog_title);
        TextView contentView = (TextView) view.findViewById(R.id.tv_dialog_content);
        titleView.setText(title);
        // Empty or null content hides the line entirely rather than leaving a blank gap.
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(content);
            contentView.setVisibility(View.VISIBLE);
        }
        // A non-empty URL wins; otherwise a positive drawable id is shown with a transparent
        // border.
        if (!TextUtils.isEmpty(picUrl))
            ImageLoader.loadMenuImage(photoView, picUrl);
        else if(drawableId > 0){
            photoView.setImageResource(drawableId);
            photoView.setBorderColor(ContextCompat.getColor(getActivity(),android.R.color.transparent));
        }else
            ImageLoader.loadMenuImage(photoView, picUrl);
    }
}

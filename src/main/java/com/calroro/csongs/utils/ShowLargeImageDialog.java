/*
 * A translucent full-screen dialog showing one image, fetched from a link with AQuery or taken
 * from a bundled drawable when no link is given. The link goes through the fragment arguments, so
 * the empty constructor used on recreation still finds it in onCreate. The cross icon and taps
 * outside the content both dismiss it.
 */
package com.calroro.csongs.utils;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.dranonor.famous.qadri.naats.R;

public class ShowLargeImageDialog extends DialogFragment {

    private String imageLink;

    /**
     * Used by the system when it recreates the fragment; the link comes back from its arguments.
     */
    public ShowLargeImageDialog() {
    }

    public ShowLargeImageDialog(String imageLink) {
        Bundle args = new Bundle();
        args.putString("imageLink", imageLink);
        setArguments(args);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments set, as the one-argument constructor does, or getArguments() is null.
        imageLink = getArguments().getString("imageLink");
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_show_large_image, container, false);
        // The layout's view with this id must be a RoundCornerImageView, or the cast throws
        // ClassCastException.
        RoundCornerImageView desiredImageView = (RoundCornerImageView) v.findViewById(R.id.desiredImageView);
        ImageView crossImageView = (ImageView) v.findViewById(R.id.crossImageView);

        LinearLayout dialogMainContent = (LinearLayout) v.findViewById(R.id.dialogMainContent);
        RelativeLayout mainDialogContentLinearLayout = (RelativeLayout) v.findViewById(R.id.mainDialogContentRelativeLayout);
        dialogMainContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        crossImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // consume clicks on the content so they don't reach the dismissing background
        mainDialogContentLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        if(imageLink != null){
            AQuery aq = new AQuery(getActivity());
            // Arguments in order: memory cache on, file cache on, target width 0 (no downscaling),
            // no fallback resource, no preset bitmap, no animation, and an aspect ratio of 1.0,
            // height equal to width.
            aq.id(desiredImageView).image(imageLink, true, true, 0, 0, null, 0, 1.0f);
        }else{
            // Unlike ShareDialog's placeholder, this drawable is shown as is, without being
            // cropped to a circle.
            desiredImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.que_header));
        }

        return v;
    }

}

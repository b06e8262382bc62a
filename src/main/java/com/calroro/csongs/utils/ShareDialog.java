/*
 * A full-screen translucent dialog that shows a title, an optional description, a placeholder
 * image and a share link, with buttons that hand the link to Utils for Facebook or Twitter
 * sharing. Its data travels through the fragment arguments. The four-argument constructor writes
 * them, onCreate reads them back into fields, and onCreateView binds those fields to the views, so
 * the same path works when the system recreates the fragment with the empty constructor. Tapping
 * the outer area dismisses it.
 */
package com.calroro.csongs.utils;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranonor.famous.qadri.naats.R;

public class ShareDialog extends DialogFragment {

    /**
     * Link prefixes, one per kind of shared item, each ending with a path segment and a slash.
     */
    public static final String SHARE_URL_SONG = "http://beta.musicshare.example/#/home/song/";
    public static final String SHARE_URL_ARTIST = "http://beta.musicshare.example/#/home/artist/";
    public static final String SHARE_URL_ALBUM = "http://beta.musicshare.example/#/home/album/";
    public static final String SHARE_URL_PLAYLIST = "http://beta.musicshare.example/#/home/playlist/";

    private String shareLink;
    private String imagePath;
    private String title;
    private String description;

    /**
     * Used by the system when it recreates the fragment; the data comes back from its arguments.
     */
    public ShareDialog() {
    }

    /**
     * Stores values in arguments rather than fields so they survive recreation; any may be null,
     * and onCreateView handles a null imagePath or description.
     */
    public ShareDialog(String shareLink, String title, String description, String imagePath) {
        Bundle args = new Bundle();
        args.putString("shareLink", shareLink);
        args.putString("title", title);
        args.putString("description", description);
        args.putString("imagePath", imagePath);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set, as the four-argument constructor does; getArguments()
        // returns null otherwise.
        shareLink = getArguments().getString("shareLink");
        title = getArguments().getString("title");
        description = getArguments().getString("description");
        imagePath = getArguments().getString("imagePath");
        // No frame on a translucent theme, so the inflated layout supplies the whole visible
        // dialog, including its tappable background.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_share,container,false);
        ImageView titleImageView = (ImageView)v.findViewById(R.id.titleImageView);
        TextView titleTextView = (TextView)v.findViewById(R.id.titleTextView);
        TextView descriptionTextView = (TextView)v.findViewById(R.id.descriptionTextView);
        TextView linkTextView = (TextView)v.findViewById(R.id.linkTextView);
        Button shareFacebookButton = (Button)v.findViewById(R.id.shareFacebookButton);
        Button shareTwitterButton = (Button)v.findViewById(R.id.shareTwitterButton);

        LinearLayout dialogMainContent = (LinearLayout)v.findViewById(R.id.dialogMainContent);
        LinearLayout mainDialogContentLinearLayout = (LinearLayout) v.findViewById(R.id.mainDialogContentLinearLayout);

        shareFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both share buttons send only the link; the title, description and image are for
                // display only.
                Utils.shareViaFacebook(getActivity(),shareLink);
            }
        });
        shareTwitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.shareViaTwitter(getActivity(),shareLink);
            }
        });

        dialogMainContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outer layout acts as the tap-outside area that closes the dialog.
                dismiss();
            }
        });
        // consume clicks on the content so they don't reach the dismissing background
        mainDialogContentLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //set fonts
        titleTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
        // PFonts.getInstance loads the Lato faces once on first use and returns the same instance
        // afterwards, so these repeated calls don't reload assets.
        descriptionTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
        linkTextView.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
        shareFacebookButton.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));
        shareTwitterButton.setTypeface(PFonts.getInstance(getActivity()).getFont(PFonts.FONT_LATO_REGULAR));

        //if there is no image then it will load image from its resource as a place holder
        if(imagePath == null){
            // When imagePath is set, nothing is loaded here and the image view keeps what the
            // layout gives it.
            titleImageView.setImageBitmap(Utils.getCircleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.que_header)));
        }

        // A null description leaves the layout's text in place; title and link are set even when
        // null, which TextView shows as empty text.
        if(description !=null) {
            descriptionTextView.setText(description);
        }
        titleTextView.setText(title);
        linkTextView.setText(shareLink);
        return v;
    }
}

/*
 * Shows Artist entries as rows with a name, a description and a picture loaded through AQuery.
 * Each row is 30% of the window height tall. The picture URL is built from the artist id, placed
 * into three directory levels of three digits each. Any exception while binding a row is printed
 * and the rest of that row's binding is skipped.
 */
package com.calroro.csongs.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.calroro.csongs.entity.Artist;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Utils;
import com.calroro.csongs.utils.URLManager;
import com.dranonor.famous.qadri.naats.R;

import java.util.ArrayList;

public class GenresAdapter extends BaseAdapter
{
    private Context mContext;

    /**
     * These options are shared by every image request: a corner rounding of 10, plus both memory
     * and file caching, so a picture already loaded is not fetched again.
     */
    ImageOptions options;
    private ArrayList<Artist> items;
    private AQuery aq;
    private AbsListView.LayoutParams layoutParams;
    
    public GenresAdapter(Context context, ArrayList<Artist> items)
    {

        mContext = context;
        this.items = items;
        this.aq = new AQuery(context);
        this.options = new ImageOptions();
        options.round = 10;
        options.memCache = true;
        options.fileCache = true;
        // On a window 1920 px tall, (int)(1920 * 0.30f) gives rows 576 px tall.
        layoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int) (Utils.getWindowHeight(context)*0.30f));
    }

    @SuppressLint("InflateParams")
	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        ViewHolderItem viewHolder;

        // inflate the layout
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        if (convertView == null)
        {

            // well set up the ViewHolder
            convertView = inflater.inflate(R.layout.discover_list_item, null);
            viewHolder = new ViewHolderItem();
            viewHolder.textViewItem1 = (TextView) convertView
                    .findViewById(R.id.title_tv);
            viewHolder.textViewItem2 = (TextView) convertView
                    .findViewById(R.id.des_tv);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.dicover_image);

            // store the holder with the view.
            convertView.setTag(viewHolder);


        } else
        {

            // we've just avoided calling findViewById() on resource everytime
            // just use the viewHolder
            viewHolder = (ViewHolderItem) convertView.getTag();
        }
        convertView.setLayoutParams(layoutParams);

        // If an exception is thrown here, for example on a null id, it is printed and the rest is
        // skipped. The recycled row then keeps the text or picture of the artist it showed before.
        try
        {
            viewHolder.textViewItem1.setText(Html.fromHtml(items.get(position).name));
            viewHolder.textViewItem2.setText(Html.fromHtml(items.get(position).description));

            viewHolder.textViewItem1.setTypeface(PFonts.getInstance(parent.getContext()).getFont(PFonts.FONT_LATO_REGULAR));
            viewHolder.textViewItem2.setTypeface(PFonts.getInstance(parent.getContext()).getFont(PFonts.FONT_LATO_REGULAR));
            

            // The id is zero-padded to nine digits in groups of three in the path: id "42" gives
            // .../000/000/042/..., id "7" gives .../000/000/007/... and id "1234" gives
            // .../000/001/234/....
            if (items.get(position).id.length() == 2)
            {
            	
				// A two-character id gets one leading zero to fill the last group of three.
				aq.id(viewHolder.imageView).image(URLManager.IMAGES_URL + "system/artists/pics/000/000/0"
								+ items.get(position).id + "/original/" + items.get(position).pic_file_name, options);
			}
			
			// A one-character id gets two leading zeros.
			if (items.get(position).id.length() == 1) 
            {
            	
				aq.id(viewHolder.imageView).image(URLManager.IMAGES_URL + "system/artists/pics/000/000/00"
								+ items.get(position).id + "/original/" + items.get(position).pic_file_name, options);
			}

			// An empty id matches none of the three branches, so no image request is made and a
			// recycled row keeps its old picture.
			if (items.get(position).id.length() > 2)
            {
				// The id gets nine zeros in front, then its own length is cut off the start, which
				// leaves the last nine characters: "1234" becomes "0000000001234".substring(4),
				// which is "000001234". An id longer than nine characters keeps only its last
				// nine.
				String id = ("000000000" + items.get(position).id).substring(items.get(position).id.length());
				// The nine characters are split at 3 and 6, so "000001234" becomes 000/001/234.
				aq.id(viewHolder.imageView).image(URLManager.IMAGES_URL + "system/artists/pics/" + id.substring(0, 3) + "/"
								+ id.substring(3, 6) + "/" + id.substring(6) + "/original/" + items.get(position).pic_file_name, options);
			}

        } catch (Exception e)
        {
            e.printStackTrace();

        }


        return convertView;
    }

    static class ViewHolderItem
    {
        TextView textViewItem1;
        TextView textViewItem2;
        ImageView imageView;
    }

    @Override
    public int getCount()
    {

        return items.size();
    }

    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {

        // Every row reports id 0, so the list does not get stable ids.
        return 0;
    }

}

/*
 * Fills a grid from a media-store image cursor. Each cell shows the row's mini thumbnail, its
 * timestamp formatted as yyyy-MM-dd HH:mm:ss, and a text column. The caller supplies the column
 * indexes for the image id and the date.
 */
package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellatec.WebexpensesUI3.util.ImageUtil;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GridViewReceiptsAdapter extends BaseAdapter {

    private Context context;
    private int columnIndex;
    private int dIndex;
    public Cursor cursor;
    Activity activity;
    private int orientation;

    // define constructor for pic-gallery
    public GridViewReceiptsAdapter(Context c, Cursor cursor, int columnIndex, int dIndex) {
        context = c;
        this.columnIndex = columnIndex;
        this.cursor = cursor;
        activity=(Activity)c;
        this.dIndex = dIndex;
        this.orientation=cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
    }

    /**
     * The count follows the cursor; getItem and getItemId both return the position itself.
     */
    public int getCount() {
        return cursor.getCount();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused, and inflation happens only when none is given.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gridview_receipts_adapter, parent,false);
        }
        ImageView imgView      = convertView.findViewById(R.id.grid_image);
        TextView grid_label    = convertView.findViewById(R.id.grid_label);
        ImageView fragment_button = convertView.findViewById(R.id.fragment_button);
        fragment_button.setVisibility(View.GONE);

        // Every read below depends on this shared cursor position, so the cursor must be moved
        // before each row is read.
        cursor.moveToPosition(position);
        // read image id and date from the media cursor
        int id = cursor.getInt(columnIndex);
        long timeStamp = cursor.getLong(dIndex);

        // The mini thumbnail for the image id is fetched synchronously inside getView.
        imgView.setImageBitmap(MediaStore.Images.Thumbnails. getThumbnail(
                context.getContentResolver(), id,
                MediaStore.Images.Thumbnails.MINI_KIND, null));
        imgView.setScaleType(ImageUtil.getScaleType());

        // The timestamp is read as milliseconds since the epoch; for example, 86400000 formats as
        // 1970-01-02 00:00:00 in a UTC zone.
        Date date = new Date(timeStamp);
        Format format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        grid_label.setText(format.format(date));

        // The text comes from fixed column index 4, not from the indexes passed to the
        // constructor.
        String receipt_description = cursor.getString(4);
        TextView receiptdescription    = convertView.findViewById(R.id.grid_receiptdescription);
        receiptdescription.setText(receipt_description);

        return convertView;
    }

}

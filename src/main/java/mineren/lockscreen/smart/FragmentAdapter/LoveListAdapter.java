/*
 * Renders a list of Theme_Detail_Item as RecyclerView rows inflated from list_item_love. The
 * constructor computes the card size once from the saved screen width, and each theme image load
 * reuses it. Rows typed ITEM by the parallel viewType array get the download icon and the theme
 * image. updateLoveTheme swaps in a new list and triggers a full redraw.
 */
package mineren.lockscreen.smart.FragmentAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import mineren.lockscreen.smart.R;
import mineren.lockscreen.smart.database.DBHelper;
import mineren.lockscreen.smart.datamodel.ThemeAllHolderView;
import mineren.lockscreen.smart.datamodel.Theme_Detail_Item;

public class LoveListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    ArrayList<Theme_Detail_Item> data = new ArrayList<>();
    DBHelper dbHelper;
    int fix_width = 0;
    int fix_w = 0;
    int final_width = 0;
    int img_height = 0;
    int img_width;
    SharedPreferences myPref;


    private static final int ITEM = 0;
    private static final int NATIVE_AD = 1;
    /**
     * Must cover every position in data, because getItemViewType indexes it directly.
     */
    int[] viewType;

    public LoveListAdapter(Context context, ArrayList<Theme_Detail_Item> data, int[] viewType) {
        this.data = data;
        this.viewType = viewType;
        this.context = context;
        dbHelper = new DBHelper(context);
        myPref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing screenWidth key falls back to 480, which yields a card 209 pixels wide.
        img_width = myPref.getInt("screenWidth", 480);
        fix_width = img_width / 2;
        fix_w = (fix_width * 13) / 100;
        final_width = fix_width - fix_w;
        // Scaled by 768/432, which is 16/9, with truncation, so 209 becomes 371.
        img_height = (final_width * 768) / 432;
    }

    int layoutResourceId;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // viewType is not consulted, so one layout serves all rows.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_love, parent, false);

        return new ThemeAllHolderView(v);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Rows of any other type return early and stay unfilled.
        if (holder.getItemViewType() == ITEM) {
            final ThemeAllHolderView holder2 = (ThemeAllHolderView) holder;

            Theme_Detail_Item item = data.get(position);

            int downloadCount = item.getDownload_flag();
            int selectCount = item.getSelect_flag();
            int theme_id = item.getTheme_id();
            int cat_id = item.getCategory_id();

            Log.d("Theme_Default_Id", "" + downloadCount);
            Log.d("Theme_Default_Id2", "" + selectCount);

            // Only a downloadCount of exactly 1 hides the icon.
            if(downloadCount==1)
            {
                holder2.imgView_select.setVisibility(View.GONE);
            }
            else
            {
                // a recycled holder may still have the icon hidden
                holder2.imgView_select.setVisibility(View.VISIBLE);
                Picasso.with(context).load(R.drawable.ic_theme_download).noFade().into(holder2.imgView_select);
            }

            // Picasso decodes the image at final_width by img_height and shows loading_img in the
            // meantime.
            Picasso.with(context).load(item.getDisplay_image()).placeholder(R.drawable.loading_img).resize(final_width, img_height).into(holder2.imgcardsall);

        }
    }

    public int getItemCount() {
        return data.size();
    }

    public void updateLoveTheme(final ArrayList<Theme_Detail_Item> data) {
        // Copied first: the caller may hand in the very list that is cleared here
        ArrayList<Theme_Detail_Item> items = new ArrayList<>(data);
        this.data.clear();
        this.data.addAll(items);
        // The field now holds the caller's list, so edits the caller makes to it later show up on
        // the next rebind.
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        // The int array alone decides whether onBindViewHolder fills a row.
        return viewType[position];
    }
}

/*
 * Displays theme items as picture cards in a RecyclerView, inflating the season row layout for
 * every row. The constructor works out one card size from the stored screen width. Each bind loads
 * the item's display image at that size with Picasso and shows a download icon unless the item is
 * marked downloaded. Row types come by position from the viewType array passed in, and only type 0
 * rows are filled.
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

public class SeasonListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    int layoutResourceId;
    ArrayList<Theme_Detail_Item> data = new ArrayList<Theme_Detail_Item>();
    /**
     * Indexed by position in getItemViewType, so it needs at least as many entries as data.
     */
    int[] viewType;
    DBHelper dbHelper;
    SharedPreferences myPref;

    private static final int ITEM = 0;
    private static final int NATIVE_AD = 1;
    int fix_width = 0, fix_w =0, final_width =0, img_width, img_height =0;

    public SeasonListAdapter(Context context, ArrayList<Theme_Detail_Item> data, int[] viewType) {
        this.data = data;
        this.viewType = viewType;
        this.context = context;
        dbHelper = new DBHelper(context);
        myPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Card width is 87% of half the screen, and height keeps a 432:768 ratio; with the default
        // 480: half is 240, 13% of that is 31, width is 209, height is 209*768/432 = 371 in
        // integer division.
        img_width = myPref.getInt("screenWidth", 480);
        fix_width = img_width/2;
        fix_w = ((fix_width * 13) / 100);
        final_width = fix_width - fix_w;
        img_height = ((final_width * 768) / 432);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_season, parent, false);
        return new ThemeAllHolderView(v);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Rows of any other type keep whatever their holder last showed.
        if (holder.getItemViewType() == 0) {
            ThemeAllHolderView holder1 = (ThemeAllHolderView) holder;
            Theme_Detail_Item item = data.get(position);
            int downloadCount = item.getDownload_flag();
            int selectCount = item.getSelect_flag();
            int ThemeId = item.getTheme_id();
            int categoryId = item.getCategory_id();
            Log.d("Theme_Default_Id",""+downloadCount);
            Log.d("Theme_Default_Id2",""+selectCount);

            // Download flag 1 hides the icon; any other value shows it.
            if(downloadCount ==1){
                holder1.imgView_select.setVisibility(View.GONE);
            }else {
                // a recycled holder may still have the icon hidden
                holder1.imgView_select.setVisibility(View.VISIBLE);
                Picasso.with(context).load(R.drawable.ic_theme_download).noFade().into(holder1.imgView_select);
            }

            // The placeholder shows until the image arrives.
            Picasso.with(context)
                    .load(item.getDisplay_image())
                    .placeholder(R.drawable.loading_img)
                    .resize(final_width, img_height)
                    .into(holder1.imgcardsall);

        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void updateAllTheme(ArrayList<Theme_Detail_Item> data) {
        // Copied first: the caller may hand in the very list that is cleared here
        ArrayList<Theme_Detail_Item> items = new ArrayList<>(data);
        this.data.clear();
        this.data.addAll(items);
        // From here the adapter holds the caller's list itself, so later changes to that list show
        // on the next bind.
        this.data = data;
        notifyDataSetChanged();
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    @Override
    public int getItemViewType(int position) {
        return viewType[position];
    }
}

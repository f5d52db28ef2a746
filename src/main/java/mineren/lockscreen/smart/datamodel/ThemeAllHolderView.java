package mineren.lockscreen.smart.datamodel;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import mineren.lockscreen.smart.R;

/**
 * A theme card of the catalog lists: its preview and its download mark.
 */
public class ThemeAllHolderView extends RecyclerView.ViewHolder {
    public ImageView imgcardsall, imgView_select;

    public ThemeAllHolderView(View itemView) {
        super(itemView);
        imgcardsall = (ImageView) itemView.findViewById(R.id.imgcardsall);
        imgView_select = (ImageView) itemView.findViewById(R.id.imgView_select);
    }
}

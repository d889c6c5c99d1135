/*
 * Builds the rows of a drawer list. Row 0 is a header with the user's picture and name, or guest
 * texts for a guest, and each later row shows the icon and name of the DrawerItem at the same
 * index. Views are reused through a tag holder. The header's holder stays empty, and only rows
 * above 0 read it. The context must be an Activity, since the inflater comes from it.
 */
package com.nordelin.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.nordelin.app.R;
import com.nordelin.app.models.helper.DrawerItem;
import com.nordelin.app.util.PreferenceUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {

    Context context;
    List<DrawerItem> drawerItemList;
    int layoutResID;


    public CustomDrawerAdapter(Context context, int layoutResourceID, List<DrawerItem> listItems) {
        super(context, layoutResourceID, listItems);
        this.context = context;
        this.drawerItemList = listItems;
        this.layoutResID = layoutResourceID;

    }

    // The header and the item rows are two kinds of row, so the list never hands one's view to
    // the other as convertView.
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Index 0 is the header type and all others the item type, matching the two types counted
        // above.
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DrawerItemHolder drawerHolder;
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            drawerHolder = new DrawerItemHolder();

          // The header is filled only when its view is inflated, so a reused header view keeps
          // what it showed.
          if(position ==0){
              view = inflater.inflate(R.layout.drawer_lisview_header, parent, false);
              CircleImageView imageView = view.findViewById(R.id.image);
              TextView usernaemTV = view.findViewById(R.id.usernameTV);
              if(!PreferenceUtils.isGuest(getContext())){
                  Glide.with(context).load(PreferenceUtils.getUserImageUrl(context)).placeholder(R.drawable.ic_user_placeholder).error(R.drawable.ic_user_placeholder).into(imageView);
                  usernaemTV.setText(PreferenceUtils.getUsername(context));
              }else{
                  // For a guest, the picture is left as the layout has it, and the edit text
                  // becomes a login prompt.
                  TextView editTV = view.findViewById(R.id.editTV);
                  usernaemTV.setText(R.string.guest);
                  editTV.setText(R.string.login_action);
              }
          }else{
              view = inflater.inflate(layoutResID, parent, false);
              drawerHolder.ItemName = view.findViewById(R.id.drawer_itemName);
              drawerHolder.icon = view.findViewById(R.id.drawer_icon);
          }
              view.setTag(drawerHolder);

        } else {
            drawerHolder = (DrawerItemHolder) view.getTag();

        }

        // List entry 0 is never shown, since row 0 is the header; positions above 0 read the list
        // at the same index.
        if(position>0) {
            DrawerItem dItem = this.drawerItemList.get(position);
            drawerHolder.icon.setImageDrawable(ContextCompat.getDrawable(context, dItem.getImgResID()));
            drawerHolder.ItemName.setText(dItem.getItemName());
        }
        return view;
    }

    private static class DrawerItemHolder {
        TextView ItemName;
        ImageView icon;
    }
}

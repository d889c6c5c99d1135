/*
 * Lists forums in a paged RecyclerView and can add a loading row at the end. addData appends a
 * page and records in hasMore whether more pages follow. getItemCount and getItemViewType then add
 * one loading row after the last forum, and onBindViewHolder fills only forum rows. Taps report
 * the row's adapter position to the CustomClickListener.
 */
package com.nordelin.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nordelin.app.R;
import com.nordelin.app.adapters.interfaces.CustomClickListener;
import com.nordelin.app.models.forum.Forum;
import com.nordelin.app.util.Helper;

import java.util.List;

public class CustomForumRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    private LayoutInflater mInflater;
    /**
     * This is the same list object the caller passed in. clearList and addData change it in place,
     * so the caller's list changes too, and it must be mutable or clear and addAll throw.
     */
    private List<Forum> mData;
    private CustomClickListener mClickListener;

    public CustomForumRecyclerViewAdapter(Context context, List<Forum> data, CustomClickListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.mClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        // TYPE_LOADING gets the loading layout. The default branch falls back to a forum row for
        // any unexpected type.
        switch (viewType){
            case TYPE_FORUM:
                view = mInflater.inflate(R.layout.forum_recyclerview_item, parent, false);
                return new ForumViewHolder(view);

            case TYPE_LOADING:
                view = mInflater.inflate(R.layout.list_element_loading, parent, false);
                return new ViewHolderLoading(view);

            default:
                view = mInflater.inflate(R.layout.forum_recyclerview_item, parent, false);
                return new ForumViewHolder(view);

        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The loading row has nothing to bind.
        if(holder.getItemViewType() == TYPE_FORUM){
            ForumViewHolder holderForum = (ForumViewHolder) holder;
            Forum forum = mData.get(position);
            holderForum.titleTV.setText(forum.getTitle());
            holderForum.subtitleTV.setText(forum.getQuestionText());
            holderForum.commentsCountTV.setText(Long.toString(forum.getAnswersCount()));
            holderForum.dateTV.setText(Helper.dateStampToHoursString(forum.getCreationDate()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time, because the position the row was bound at
                    // can be stale after inserts or removals.
                    mClickListener.onItemClick(holder.getAdapterPosition());
                }
            });
        }
    }

    /**
     * Empties the list without notifying, so the view is not redrawn until a later notify, such as
     * the one addData makes.
     */
    public void clearList(){
        mData.clear();
    }

    public void addData(List<Forum> data, boolean hasMore){
        // hasMore is set before the notify so that the redraw already counts the loading row.
        this.hasMore = hasMore;
        int oldSize = mData.size();
        mData.addAll(data);
        if(oldSize==0){
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    public List<Forum> getData(){
        return mData;
    }

    // One extra row for the loading indicator while more items are available
    @Override
    public int getItemCount() {
        // Example: 10 forums with hasMore true give 11 rows, and position 10 is the loading row.
        if(hasMore){
            return mData.size() + 1;
        } else {
            return mData.size();
        }
    }

    /**
     * This says whether another page is expected. It stays false until addData sets it, so a new
     * adapter shows no loading row.
     */
    boolean hasMore = false;

    private static final int TYPE_FORUM = 0;
    private static final int TYPE_LOADING = 1;

    @Override
    public int getItemViewType(int position){
        // Only the position just past the last forum can be the loading row, and only while
        // hasMore is true.
        if (hasMore && (position == mData.size())) {
            return TYPE_LOADING;
        } else {
            return TYPE_FORUM;
        }
    }

    public class ForumViewHolder extends RecyclerView.ViewHolder {
        TextView titleTV;
        TextView subtitleTV;
        TextView commentsCountTV;
        TextView dateTV;

        ForumViewHolder(View itemView) {
            super(itemView);

            titleTV = itemView.findViewById(R.id.titleTV);
            subtitleTV = itemView.findViewById(R.id.subtitleTV);
            commentsCountTV = itemView.findViewById(R.id.commentsCountTV);
            dateTV = itemView.findViewById(R.id.dateTV);

        }

    }

}

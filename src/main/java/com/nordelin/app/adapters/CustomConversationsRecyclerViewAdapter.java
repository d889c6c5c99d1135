/*
 * Lists conversations, each shown from the current user's side, with an optional loading row after
 * the last one while more pages can load. There is no header, so adapter positions match mData
 * indices directly. Each bind picks the other participant by comparing the stored user id with the
 * responder's id. It also styles the last message by its read flag and appends the article title
 * when one is attached. addData appends a page and always refreshes the whole list, and each row
 * holder passes its adapter position to the listener on click.
 */
package com.nordelin.app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nordelin.app.R;
import com.nordelin.app.adapters.interfaces.ItemClickListener;
import com.nordelin.app.models.response.ConversationResponse;
import com.nordelin.app.util.Helper;
import com.nordelin.app.util.PreferenceUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CustomConversationsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_CONVERSATION = 0;
    private static final int TYPE_LOADING = 1;

    /**
     * When true, getItemCount and getItemViewType add one loading row at index mData.size().
     */
    boolean hasMore = false;

    private List<ConversationResponse> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context context;

    // data is passed into the constructor
    public CustomConversationsRecyclerViewAdapter(Context context, List<ConversationResponse> data, ItemClickListener itemClickListener) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.mClickListener = itemClickListener;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Unknown view types fall through to a conversation row.
        switch (viewType) {
            case TYPE_CONVERSATION: {
                view = mInflater.inflate(R.layout.conversation_recyclerview_item, parent, false);
                return new ConversationViewHolder(view);
            }
            case TYPE_LOADING: {
                view = LayoutInflater.from(context).inflate(R.layout.list_element_loading, parent, false);
                return new ViewHolderLoading(view);
            }
        }
        view = mInflater.inflate(R.layout.conversation_recyclerview_item, parent, false);
        return new ConversationViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {

            case TYPE_CONVERSATION:
                ConversationViewHolder conversationViewHolder = (ConversationViewHolder) holder;
                ConversationResponse responseModel = mData.get(position);

                conversationViewHolder.messageTV.setText(responseModel.getConversation().getLastMessageText());
                if (responseModel.getConversation().getRead()) {
                    // Rows are recycled, so a row last bound as unread may still hold a bold
                    // typeface. Deriving a NORMAL version of it clears the bold, whereas passing
                    // NORMAL as the style to setTypeface would keep that typeface as given.
                    conversationViewHolder.messageTV.setTypeface(Typeface.create(conversationViewHolder.messageTV.getTypeface(), Typeface.NORMAL));
                    conversationViewHolder.messageTV.setTextColor(ContextCompat.getColor(context, R.color.text_color));
                } else {
                    // Unread messages are shown bold and in the primary button color.
                    conversationViewHolder.messageTV.setTypeface(conversationViewHolder.messageTV.getTypeface(), Typeface.BOLD);
                    conversationViewHolder.messageTV.setTextColor(ContextCompat.getColor(context,R.color.primary_button_color));
                }

                // intValue compares the ids as numbers rather than as Integer objects. If the
                // current user is the responder, the initiator is shown, otherwise the responder,
                // so when the user is one of the two the row names the other side.
                if (PreferenceUtils.getUserId(context).intValue() == responseModel.getResponder().getUserId().intValue()) {
                    conversationViewHolder.personNameTV.setText(responseModel.getInitiator().getUsername());
                    Glide.with(context).load(responseModel.getInitiator().getProfileImageUrl()).placeholder(R.drawable.ic_user_placeholder).error(R.drawable.ic_user_placeholder).into(conversationViewHolder.profileImage);
                } else {
                    conversationViewHolder.personNameTV.setText(responseModel.getResponder().getUsername());
                    Glide.with(context).load(responseModel.getResponder().getProfileImageUrl()).placeholder(R.drawable.ic_user_placeholder).error(R.drawable.ic_user_placeholder).into(conversationViewHolder.profileImage);
                }

                conversationViewHolder.dateTV.setText(Helper.dateStampToHoursString(responseModel.getConversation().getLastMessageDate()));

                // With an article attached, the label becomes the name just set above, a slash,
                // and the article title.
                if (responseModel.getArticle() != null)
                    conversationViewHolder.personNameTV.setText(conversationViewHolder.personNameTV.getText().toString() + " / " + responseModel.getArticle().getTitle());

                break;

            // The loading row has nothing to bind.
            case TYPE_LOADING:
                break;
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        if (hasMore) {
            return mData.size() + 1;
        }else{
            return mData.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, 4 conversations with hasMore give 5 rows, and position 4 is the loading
        // row.
        return (hasMore && position == mData.size()) ? TYPE_LOADING : TYPE_CONVERSATION;

    }


    // convenience method for getting data at click position
    ConversationResponse getItem(int position) {
        return mData.get(position);
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }


    // stores and recycles views as they are scrolled off screen
    public class ConversationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView personNameTV, messageTV;
        CircleImageView profileImage;
        TextView dateTV;


        ConversationViewHolder(View itemView) {
            super(itemView);
            personNameTV = itemView.findViewById(R.id.personNameTV);
            messageTV = itemView.findViewById(R.id.messageTV);
            profileImage = itemView.findViewById(R.id.profile_image);
            dateTV = itemView.findViewById(R.id.dateTV);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener is optional here. The position maps straight to mData and can be
            // NO_POSITION (-1) while the adapter has pending updates.
            if (mClickListener != null)
                mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    public List<ConversationResponse> getData() {
        return this.mData;
    }

    /**
     * Empties the list but sends no change notification.
     */
    public void clearList() {
        this.mData.clear();
    }

    /**
     * Both branches append and fully refresh, so first and later pages are handled the same.
     * hasMore is stored first, so the refreshed count includes or drops the loading row.
     */
    public void addData(List<ConversationResponse> data, boolean hasMore) {
        this.hasMore = hasMore;
        int startSize = mData.size();

        if (startSize == 0) {
            this.mData.addAll(data);
            notifyDataSetChanged();
        } else {
            this.mData.addAll(data);
            notifyDataSetChanged();
        }
    }
}

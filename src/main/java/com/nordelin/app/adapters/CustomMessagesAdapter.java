/*
 * Shows chat messages in a RecyclerView. The current user's messages use the sent layout and other
 * users' messages use the received layout, with one ViewHolder type for both. Each row shows the
 * text, the time and an avatar picked by comparing the sender with responderId. Avatar taps pass
 * the sender's id to a listener that is set separately through setListener.
 */
package com.nordelin.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nordelin.app.R;
import com.nordelin.app.adapters.interfaces.OnUserClickedListener;
import com.nordelin.app.models.chat.ChatMessage;
import com.nordelin.app.util.Helper;
import com.nordelin.app.util.PreferenceUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CustomMessagesAdapter extends RecyclerView.Adapter<CustomMessagesAdapter.ViewHolder> {
    
    private LayoutInflater mInflater;
    private List<ChatMessage> mData;
    private OnUserClickedListener mClickListener;
    /**
     * Both ids start at 0, but the constructor always overwrites them with the caller's values.
     */
    Integer responderId = 0;
    Integer initiatorId = 0;
    /**
     * These are the avatar URLs of the two chat participants, chosen per message in
     * onBindViewHolder.
     */
    String initiatorUrl;
    String responderUrl;
    private Context context;
    /**
     * These are the view-type codes from getItemViewType. Both layouts bind through the same
     * ViewHolder.
     */
    private static Integer MY_MESSAGE = 0;
    private static Integer ELSE_MESSAGE = 1;

    public CustomMessagesAdapter(Context context, List<ChatMessage> data, String responderUrl,
                                 String initiatorUrl, Integer responderId, Integer initiatorId) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.context = context;
        this.initiatorUrl = initiatorUrl;
        this.responderUrl = responderUrl;
        this.initiatorId = initiatorId;
        this.responderId = responderId;
    }

    /**
     * Must be called before any avatar tap, because the click handler calls mClickListener without
     * a null check.
     */
    public void setListener(OnUserClickedListener listener){
        this.mClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if(viewType==MY_MESSAGE){
            View view = mInflater.inflate(R.layout.sent_message_recyclerview_item, parent, false);
            return new ViewHolder(view);
        } else {
            View view = mInflater.inflate(R.layout.received_message_recyclerview_item, parent, false);
            return new ViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull CustomMessagesAdapter.ViewHolder holder, int position) {
        final ChatMessage item = mData.get(position);
        holder.messageTV.setText(item.getText());
        holder.dateTV.setText(Helper.dateStampToHoursString(item.getCreationDate()));
        // Any sender other than responderId gets the initiator's image. Example: with responderId
        // 7, senderId 7 loads responderUrl and senderId 3 loads initiatorUrl.
        if(mData.get(position).getSenderId().equals(responderId)){
            Glide.with(context).load(responderUrl).placeholder(R.drawable.ic_user_placeholder)
                    .error(R.drawable.ic_user_placeholder).into(holder.userImageView);
        } else {
            Glide.with(context).load(initiatorUrl).placeholder(R.drawable.ic_user_placeholder)
                    .error(R.drawable.ic_user_placeholder).into(holder.userImageView);
        }
        holder.userImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the message at the current adapter position and widens its sender id to
                // long for the callback.
                mClickListener.onUserClicked(mData.get(holder.getAdapterPosition()).getSenderId().longValue());
            }
        });
    }

    // Messages sent by the current user use the "sent" layout
    @Override
    public int getItemViewType(int position){
        // The user id is read from preferences on every call, so the layout follows whatever user
        // id is currently stored.
        if(mData.get(position).getSenderId().equals(PreferenceUtils.getUserId(context))){
            return MY_MESSAGE;
        } else {
            return ELSE_MESSAGE;
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    ChatMessage getItem(int id) {
        return mData.get(id);
    }

    /**
     * Swaps in a new list and redraws all rows.
     */
    public void setData(List<ChatMessage> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    /**
     * Shared by both layouts, so each layout needs imageView, messageTV and dateTV ids, or
     * findViewById leaves the matching field null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView messageTV;
        CircleImageView userImageView;
        TextView dateTV;

        ViewHolder(View itemView) {
            super(itemView);
            userImageView = itemView.findViewById(R.id.imageView);
            messageTV = itemView.findViewById(R.id.messageTV);
            dateTV = itemView.findViewById(R.id.dateTV);
        }

    }

}

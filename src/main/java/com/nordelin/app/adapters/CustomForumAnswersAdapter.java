/*
 * Shows a forum thread's answers in a RecyclerView with two row layouts, one for top-level answers
 * and one for replies. getItemViewType picks the layout from the answer's parent id,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it. Each parent row
 * gets its own nested instance of this adapter over its sub-answer list, and that instance shares
 * the same three listeners, so taps on replies reach the same callbacks. Like taps update the
 * ForumAnswer model and the row in place without a rebind. The like, reply and username callbacks
 * receive the answer at the holder's current adapter position.
 */
package com.nordelin.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nordelin.app.R;
import com.nordelin.app.adapters.interfaces.OnForumAnswerClicked;
import com.nordelin.app.models.forum.ForumAnswer;
import com.nordelin.app.util.Helper;
import com.nordelin.app.util.PreferenceUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CustomForumAnswersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    private LayoutInflater mInflater;
    /**
     * This holds the caller's list itself, not a copy. setData swaps it, and getItemCount,
     * getItemViewType and the click handlers read it at call time.
     */
    private List<ForumAnswer> mData;
    /**
     * These three callbacks fire on the like icon, the reply icon and the username. They are
     * passed on unchanged to each nested replies adapter.
     */
    private OnForumAnswerClicked likeListener;
    private OnForumAnswerClicked replyListener;
    private OnForumAnswerClicked userClickListener;
    /**
     * The context is needed for colors, drawables, strings, Glide and the guest check in the like
     * handlers.
     */
    private Context context;

    public CustomForumAnswersAdapter(Context context, List<ForumAnswer> data, OnForumAnswerClicked onLikeClicked,
                                     OnForumAnswerClicked onReplyClicked, OnForumAnswerClicked userClickListener) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.likeListener = onLikeClicked;
        this.replyListener = onReplyClicked;
        this.userClickListener = userClickListener;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType returns only PARENT_ANSWER (0) or SUB_ANSWER (1), so the else branch
        // builds reply rows. The Integer constant unboxes for the comparison with the int
        // viewType.
        if(viewType==PARENT_ANSWER){
            View view = mInflater.inflate(R.layout.forum_answer_recyclerview_item, parent, false);
            return new ViewHolderParentAnswer(view);
        } else {
            View view = mInflater.inflate(R.layout.forum_subanswer_recyclerview_item, parent, false);
            return new ViewHolderSubAnswer(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The item is captured once per bind. The like handlers flip the flag and change the count
        // on this object, while the listener calls look the item up again by adapter position.
        final ForumAnswer item = mData.get(position);
        if(holder instanceof ViewHolderParentAnswer){

            final ViewHolderParentAnswer parentHolder = (ViewHolderParentAnswer) holder;

            // The first answer is highlighted
            if(position==0){
                parentHolder.messageTV.setTextColor(ContextCompat.getColor(context, R.color.primary_button_color));
            } else {
                // The color is reset explicitly because holders are recycled. Without this, a
                // holder first bound at position 0 would keep the highlight color when reused at
                // another position.
                parentHolder.messageTV.setTextColor(ContextCompat.getColor(context, R.color.text_color));
            }

            // Glide shows the placeholder while the image loads and the same drawable if the load
            // fails, so the avatar slot is never left empty.
            Glide.with(context).load(item.getUserImageUrl()).
                    placeholder(R.drawable.ic_user_placeholder).error(R.drawable.ic_user_placeholder).into(parentHolder.imageView);
            parentHolder.usernameTV.setText(item.getUsername());
            parentHolder.messageTV.setText(item.getMessage());
            parentHolder.likesCountTV.setText(Integer.toString(item.getLikesCount().intValue()));
            // A fresh nested adapter is built on every bind, so the replies list always matches
            // the current item even when the holder is reused.
            parentHolder.subAnswersRecyclerView.setAdapter(
                    new CustomForumAnswersAdapter(context, item.getSubAnwers(), likeListener, replyListener, userClickListener));
            // Example: with 3 sub-answers, the label is the show_replies string followed by "
            // (3)".
            parentHolder.showRepliesTV.setText(String.format("%s (%d)", context.getString(R.string.show_replies), item.getSubAnwers().size()));

            // An answer with no replies hides the toggle entirely. Otherwise the toggle must be
            // made visible again, because a recycled holder may have hidden it.
            if(item.getSubAnwers().size()==0){
                parentHolder.showRepliesTV.setVisibility(View.GONE);
            } else {
                parentHolder.showRepliesTV.setVisibility(View.VISIBLE);
            }

            parentHolder.dateTV.setText(Helper.dateStampToHoursString(item.getCreationDate()));

            // Every bind starts collapsed, which keeps the hidden list in step with the counted
            // "show" label set above on recycled holders.
            parentHolder.subAnswersRecyclerView.setVisibility(View.GONE);

            parentHolder.showRepliesTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The nested list's visibility is the toggle's only state. Expanding sets the
                    // label to hide_replies, and collapsing restores the show label with its
                    // count.
                    if(parentHolder.subAnswersRecyclerView.getVisibility()==View.VISIBLE){
                        parentHolder.subAnswersRecyclerView.setVisibility(View.GONE);
                        parentHolder.showRepliesTV.setText(String.format("%s (%d)",
                                context.getString(R.string.show_replies), item.getSubAnwers().size()));
                    } else {
                        parentHolder.subAnswersRecyclerView.setVisibility(View.VISIBLE);
                        parentHolder.showRepliesTV.setText(context.getString(R.string.hide_replies));
                    }
                }
            });

            // The first heart comes from the model's liked flag. Both branches set a drawable, so
            // a recycled holder never shows the last row's heart.
            if(item.getLiked()){
                parentHolder.likeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_heart_red));
            } else {
                parentHolder.likeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_heart_black));
            }

            parentHolder.likeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener always gets the tap first, for guests as well. It reads the
                    // item at the holder's current position, not the position it was bound at.
                    likeListener.onForumAnswerClicked(mData.get(holder.getAdapterPosition()));
                    // Guests don't get the like shown, and their flag stays as it was
                    if(PreferenceUtils.isGuest(context)){
                        return;
                    }
                    // The model and row are updated locally, with no rebind. Example: count 4 and
                    // not liked; one tap makes it liked with 5, and a second tap makes it unliked
                    // with 4.
                    item.setLiked(!item.getLiked());
                    if(item.getLiked()){
                        parentHolder.likeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_heart_red));
                        item.setLikesCount(item.getLikesCount() + 1);
                        parentHolder.likesCountTV.setText(Integer.toString(item.getLikesCount().intValue()));
                    } else {
                        parentHolder.likeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_heart_black));
                        item.setLikesCount(item.getLikesCount() - 1);
                        parentHolder.likesCountTV.setText(Integer.toString(item.getLikesCount().intValue()));
                    }
                }
            });

            // Hands the tapped answer to replyListener. The adapter itself does nothing further
            // with a reply.
            parentHolder.replyImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    replyListener.onForumAnswerClicked(mData.get(holder.getAdapterPosition()));
                }
            });

            // Username taps pass the answer at the current position to userClickListener.
            parentHolder.usernameTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userClickListener.onForumAnswerClicked(mData.get(holder.getAdapterPosition()));
                }
            });

        } else {

            // Reply rows get like and username handlers only. Like the parent row, their like
            // handler calls likeListener before it changes flag and count.
            ViewHolderSubAnswer subHolder = (ViewHolderSubAnswer) holder;

            // Avatar loading uses the same placeholder and error fallback as the parent row.
            Glide.with(context).load(item.getUserImageUrl()).
                    placeholder(R.drawable.ic_user_placeholder).error(R.drawable.ic_user_placeholder).into(subHolder.imageView);
            subHolder.usernameTV.setText(item.getUsername());
            subHolder.messageTV.setText(item.getMessage());
            subHolder.dateTV.setText(Helper.dateStampToHoursString(item.getCreationDate()));

            subHolder.likesCountTV.setText(Integer.toString(item.getLikesCount().intValue()));
            if(item.getLiked()){
                subHolder.likeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_heart_red));
            } else {
                subHolder.likeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_heart_black));
            }
            subHolder.likeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    likeListener.onForumAnswerClicked(mData.get(holder.getAdapterPosition()));
                    if(PreferenceUtils.isGuest(context)){
                        return;
                    }
                    // This is the same flip-and-count step as in the parent row, applied to the
                    // reply's own model object.
                    item.setLiked(!item.getLiked());
                    if(item.getLiked()){
                        subHolder.likeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_heart_red));
                        item.setLikesCount(item.getLikesCount() + 1);
                        subHolder.likesCountTV.setText(Integer.toString(item.getLikesCount().intValue()));
                    } else {
                        subHolder.likeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_heart_black));
                        item.setLikesCount(item.getLikesCount() - 1);
                        subHolder.likesCountTV.setText(Integer.toString(item.getLikesCount().intValue()));
                    }
                }
            });

            subHolder.usernameTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userClickListener.onForumAnswerClicked(mData.get(holder.getAdapterPosition()));
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    // Answers with a parent id are replies to another answer
    @Override
    public int getItemViewType(int position){
        // A null or zero parent id both mean a top-level answer, and any other value picks the
        // reply layout. The null check must come first, because comparing with 0 unboxes the id
        // and would throw on null.
        if(mData.get(position).getAnswerParentId()!=null && mData.get(position).getAnswerParentId() != 0){
            return SUB_ANSWER;
        } else {
            return PARENT_ANSWER;
        }
    }

    /**
     * These are the view-type codes that getItemViewType returns and onCreateViewHolder reads
     * back.
     */
    private static Integer PARENT_ANSWER = 0;
    private static Integer SUB_ANSWER = 1;

    /**
     * This is a package-private lookup by list index. An index outside 0 to size-1 throws from the
     * list itself.
     */
    ForumAnswer getItem(int id) {
        return mData.get(id);
    }

    /**
     * Replaces the list reference and redraws every row. Nested reply adapters are rebuilt as each
     * parent row rebinds.
     */
    public void setData(List<ForumAnswer> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    /**
     * Holds the views of a top-level answer row, including the nested RecyclerView that shows its
     * replies and the toggle that shows or hides it.
     */
    public class ViewHolderParentAnswer extends RecyclerView.ViewHolder {
        CircleImageView imageView;
        TextView usernameTV;
        TextView messageTV;
        AppCompatImageView replyImage;
        AppCompatImageView likeImage;
        TextView dateTV;
        TextView likesCountTV;
        TextView showRepliesTV;
        RecyclerView subAnswersRecyclerView;
        LinearLayout answerBackgroundLayout;

        ViewHolderParentAnswer(View itemView) {
            super(itemView);

            subAnswersRecyclerView = itemView.findViewById(R.id.subAnswersRecyclerView);
            usernameTV = itemView.findViewById(R.id.usernameTV);
            imageView = itemView.findViewById(R.id.imageView);
            messageTV = itemView.findViewById(R.id.messageTV);
            replyImage = itemView.findViewById(R.id.replyImage);
            likeImage = itemView.findViewById(R.id.likeImage);
            dateTV = itemView.findViewById(R.id.dateTV);
            showRepliesTV = itemView.findViewById(R.id.showRepliesTV);
            likesCountTV = itemView.findViewById(R.id.likesCountTV);
            answerBackgroundLayout = itemView.findViewById(R.id.answerBackgroundLayout);

        }

    }

    /**
     * Holds the views of a reply row, which has no nested list or replies toggle.
     */
    public class ViewHolderSubAnswer extends RecyclerView.ViewHolder {
        CircleImageView imageView;
        TextView usernameTV;
        TextView messageTV;
        AppCompatImageView replyImage;
        AppCompatImageView likeImage;
        TextView dateTV;
        TextView likesCountTV;

        ViewHolderSubAnswer(View itemView) {
            super(itemView);
            usernameTV = itemView.findViewById(R.id.usernameTV);
            messageTV = itemView.findViewById(R.id.messageTV);
            imageView = itemView.findViewById(R.id.imageView);
            replyImage = itemView.findViewById(R.id.replyImage);
            likeImage = itemView.findViewById(R.id.likeImage);
            dateTV = itemView.findViewById(R.id.dateTV);
            likesCountTV = itemView.findViewById(R.id.likesCountTV);

        }

    }

}

/*
 * Binds a list of UserRank entries to row_user rows that show each username and description, with
 * a follow button per row. Pressing follow opens that user's YouTube channel page and adds one to
 * the "monete" count in default SharedPreferences, which the list screen shows and spends when
 * promoting. The adapter keeps the caller's list itself rather than a copy, so its owner must call
 * the notify methods after changing that list.
 */
package com.renbetix.ema.followersfinder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Shared with the caller, not copied: the item count and the bound rows follow its current
     * contents.
     */
    private List<UserRank> mData;

    public RecyclerViewAdapter(Context mContext, List<UserRank> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_user, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Captured by the click listener below, so the button always acts for the user most
        // recently bound to this recycled holder.
        final UserRank user = mData.get(position);
        holder.row_username.setText(user.getUsername());
        holder.row_description.setText(user.getDescription());

        // A new listener is set on every bind, replacing the one left from the holder's previous
        // row.
        holder.row_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the context is the application's, so the channel opens in a new task
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/user/" + user.getUsername()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                SharedPreferences.Editor editor = prefs.edit();
                // Every press adds one, repeat presses of the same user included, so 3 becomes 4.
                // The list shows the new count after it resumes, and promotion needs 5.
                editor.putInt("monete", prefs.getInt("monete", 0) + 1);
                // apply writes to disk asynchronously, but the in-memory preferences already hold
                // the new count for the next read.
                editor.apply();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once per inflated row, so binding does not repeat findViewById.
         */
        TextView row_username, row_description;
        Button row_follow;

        public ViewHolder(View itemView) {
            super(itemView);
            row_username = itemView.findViewById(R.id.row_username);
            row_description = itemView.findViewById(R.id.row_description);
            row_follow = itemView.findViewById(R.id.row_follow);
        }
    }
}

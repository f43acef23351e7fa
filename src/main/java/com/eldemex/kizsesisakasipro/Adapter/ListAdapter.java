/*
 * Shows sound entries in a RecyclerView, each with a name, a heart toggle and a tap-to-play row,
 * and filters them by text. Binding and counting read filtered_list_data, which starts as the very
 * list passed in and is replaced only by publishResults, while list_data stays the source the
 * filter searches. Favourite state is read on every bind from the "favorite" preference, a
 * "%"-separated list of IDs. Taps are reported through Listener, and storing favourites is left to
 * the caller.
 */
package com.eldemex.kizsesisakasipro.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.eldemex.kizsesisakasipro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.MyViewHolder> implements Filterable {

    private final Listener listener;
    private final ArrayList<Sound_Get_Set> list_data;
    private final Context context;

    private final LayoutInflater inflater;
    private ArrayList<Sound_Get_Set> filtered_list_data;
    /**
     * When true, every bound row hides its heart icon; otherwise the icon is made visible.
     */
    private final boolean isHideHeart;

    public ListAdapter(Context ctx, ArrayList<Sound_Get_Set> list,
                       Listener listener, boolean isHideHeart) {
        this.context = ctx;
        inflater = LayoutInflater.from(ctx);
        this.list_data = list;
        // Both fields start as the same list object, so until a filter publishes, the rows are
        // exactly the caller's list.
        this.filtered_list_data = list;
        this.listener = listener;
        this.isHideHeart = isHideHeart;
    }

    @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_list, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
            final Sound_Get_Set selectSound = filtered_list_data.get(position);
            holder.soundName.setText(selectSound.getSoundName());


            // The favourites string is reread and split on "%" for every bound row; for example
            // "3%7%" gives ["3","7"], and an empty string gives [""], which matches no numeric ID.
            final List<String> arrayList = new ArrayList<>(Arrays.asList(context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE).getString("favorite", "").split("%")));
            if(isHideHeart){
                holder.soundFavorite.setVisibility(View.INVISIBLE);
            }else{
                holder.soundFavorite.setVisibility(View.VISIBLE);
            }

            // Recycled holders may still show a previous item's favourite state
            holder.soundFavorite.setTag("nonFavorite");
            holder.soundFavorite.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_favorite_1));
            // Stored entries and this comparison both use String.valueOf(getSoundID()), the parsed
            // int's text, so an ID written as "07" is stored and matched as "7".
            for(int a=0; a<arrayList.size(); a++){
                if(arrayList.get(a).equals(String.valueOf(selectSound.getSoundID()))){
                    holder.soundFavorite.setTag("favorite");
                    holder.soundFavorite.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_favorite_2));
                    break;
                }
            }

            // The view's tag, not the preference, holds the toggle's current state: each tap flips
            // the tag and icon at once and tells the listener whether the ID was added or removed.
            holder.soundFavorite.setOnClickListener(v -> {
                if (v.getTag().equals("nonFavorite")) {
                    v.setTag("favorite");
                    holder.soundFavorite.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_favorite_2));
                    listener.onFavoriteChange(String.valueOf(selectSound.getSoundID()), true);
                } else {
                    v.setTag("nonFavorite");
                    holder.soundFavorite.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_favorite_1));
                    listener.onFavoriteChange(String.valueOf(selectSound.getSoundID()), false);
                }
            });

            // Tapping anywhere on the row root passes only the sound's path to the listener.
            holder.rootLayout.setOnClickListener(v -> listener.onPlaySound(selectSound.getSoundPath()));
        }

        static class MyViewHolder extends RecyclerView.ViewHolder {
            private final TextView soundName;
            private final ImageView soundFavorite;
            private final ConstraintLayout rootLayout;

            public MyViewHolder(View itemView) {
                super(itemView);
                soundName = itemView.findViewById(R.id.soundName);
                soundFavorite = itemView.findViewById(R.id.soundFavorite);
                rootLayout = itemView.findViewById(R.id.rootLayout);
            }
        }

        @Override
        public int getItemCount() {
            // Counts the filtered list, which is the full list while the query is empty or nothing
            // matches.
            return filtered_list_data.size();
        }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // This runs on a worker thread, so the result stays local; only publishResults,
                // on the UI thread, swaps the list that binding reads.
                ArrayList<Sound_Get_Set> results;
                if (charString.isEmpty()) {
                    results = list_data;
                } else {
                    // Matching is a case-insensitive substring test on category or name; for
                    // example, the query "Ab" keeps a sound named "cabin".
                    String query = charString.toLowerCase();
                    ArrayList<Sound_Get_Set> filteredArrayList = new ArrayList<>();
                    for (Sound_Get_Set sound : list_data) {
                        if (sound.getSoundCategory().toLowerCase().contains(query) || sound.getSoundName().toLowerCase().contains(query)) {
                            filteredArrayList.add(sound);
                        }
                    }
                    // No match falls back to the full list
                    if (filteredArrayList.size() == 0) {
                        results = list_data;
                    } else {
                        results = filteredArrayList;
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = results;
                return filterResults;
            }


            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The swap happens on the UI thread just before notifyDataSetChanged, so the
                // following binds and getItemCount read the same list.
                filtered_list_data = (ArrayList<Sound_Get_Set>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * onFavoriteChange receives the ID as decimal text and true when the heart was switched on,
     * false when it was switched off.
     */
    public interface Listener {
        void onPlaySound(String soundPath);

        void onFavoriteChange(String soundID, boolean isAdded);
    }
}

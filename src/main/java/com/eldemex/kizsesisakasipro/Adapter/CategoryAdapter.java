/*
 * Renders each category string as a purple, rounded button whose click hands that string to the
 * ButtonListener given to the constructor. getView inflates item_category only when no recycled
 * row is offered, and keeps the row's Button in a ViewHolder stored as the view's tag. Every call
 * restyles the button and rebinds its text and click handler, so a reused row never keeps an
 * earlier category's label or target.
 */
package com.eldemex.kizsesisakasipro.Adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.eldemex.kizsesisakasipro.R;

public class CategoryAdapter extends ArrayAdapter<String> {
    private final ButtonListener mListener;
    private final Context context;

    public CategoryAdapter(Context context, ButtonListener listener) {
        // Resource id 0 is passed because getView inflates its own layout, and with no item list
        // the adapter starts empty until items are added.
        super(context, 0);
        this.context = context;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_category, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String category = getItem(position);
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(6.0f);
        viewHolder.button.setTextColor(ContextCompat.getColor(context, R.color.white2));
        viewHolder.button.setText(category);
        shape.setColor(ContextCompat.getColor(context, R.color.purple_500));
        viewHolder.button.setBackground(shape);
        // The lambda captures this position's category, so rebinding a recycled row replaces the
        // handler left by the item it showed before.
        viewHolder.button.setOnClickListener(v -> mListener.onClickButton(category));
        return convertView;
    }

    public interface ButtonListener {
        void onClickButton(String category);
    }

    private static class ViewHolder {
        private final Button button;

        ViewHolder(@NonNull View view) {
            this.button = view.findViewById(R.id.button);
        }
    }

}

/*
 * Builds one home-screen option row in code for a RecyclerView, inflating option_select_view_item
 * into itself. The caller sets the text, an icon given by its drawable name, and a click handler
 * for the whole row.
 */
package com.component.zirconia.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.component.zirconia.R;

/**
 * One option row of the unit's home screen: an icon, found by its drawable name, and a name.
 */
public class HomeScreenViewItem extends LinearLayout {
    protected ImageView mOptionImage;
    protected TextView mOptionName;

    public HomeScreenViewItem(Context context) {
        super(context);
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER_VERTICAL);
        // These are raw pixels, not dp, so the padding looks smaller on denser screens.
        setPadding(16, 8, 16, 8);
        inflate(context, R.layout.option_select_view_item, this);
        mOptionImage = findViewById(R.id.option_icon);
        mOptionName = findViewById(R.id.option_name);
    }

    public void setOptionName(String name) {
        mOptionName.setText(name);
    }

    public void setOptionImg(String drawableName) {
        // Looks the name up among this app's drawables; getIdentifier returns 0 when no drawable
        // has that name.
        mOptionImage.setImageResource(getResources().getIdentifier(drawableName, "drawable", getContext().getPackageName()));
    }

    public void setItemClickListener(OnClickListener listener) {
        // The whole row responds to the tap.
        setOnClickListener(listener);
    }
}

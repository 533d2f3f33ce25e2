/*
 * Each position in this adapter is either a header or a base item. mSections maps header positions
 * to titles, and toBasePosition() subtracts the headers at or before a position to find the base
 * index. Counts come from both the base adapter and mSections, so setSections() must be called
 * again with the base items whenever they change.
 */
package com.component.svara.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Wraps a base adapter and puts a header row, titled by the sectionizer, before each run of items
 * with the same section title.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header rows use view type -1, so the base adapter must not use -1 for its own view types.
     */
    private static final int SECTION_TYPE = -1;

    private final Context mContext;
    private final int mSectionResourceId;
    private final int mTextResourceId;
    private final RecyclerView.Adapter mBaseAdapter;
    private final Sectionizer mSectionizer;
    /**
     * Header titles by their position in this adapter.
     */
    private final SparseArray<String> mSections = new SparseArray<>();

    public SectionedRecyclerViewAdapter(Context context, int sectionResourceId, int textResourceId,
                                        RecyclerView.Adapter baseAdapter, Sectionizer sectionizer) {
        mContext = context;
        mSectionResourceId = sectionResourceId;
        mTextResourceId = textResourceId;
        mBaseAdapter = baseAdapter;
        mSectionizer = sectionizer;
    }

    /**
     * The items must be the base adapter's items, in its order.
     */
    @SuppressWarnings("unchecked")
    public void setSections(List<?> items) {
        mSections.clear();
        String lastTitle = null;
        for (int i = 0; i < items.size(); i++) {
            String title = mSectionizer.getSectionTitle(items.get(i));
            // The first item always opens a section, because lastTitle starts as null; the
            // sectionizer must never return null, or equals() throws here.
            if (!title.equals(lastTitle)) {
                // Each key is offset by the headers already placed. For titles A, A, B: put(0, A)
                // at i=0, then put(2+1=3, B) at i=2, which gives header, item 0, item 1, header,
                // item 2, for 3+2=5 rows.
                mSections.put(i + mSections.size(), title);
                lastTitle = title;
            }
        }
        notifyDataSetChanged();
    }

    private int toBasePosition(int position) {
        int headers = 0;
        // SparseArray keys are in ascending order, so counting stops at the first header past the
        // position. For position 4 with headers at 0 and 3, the count is 2 and the base position
        // is 2.
        for (int i = 0; i < mSections.size() && mSections.keyAt(i) <= position; i++) {
            headers++;
        }
        return position - headers;
    }

    @Override
    public int getItemViewType(int position) {
        return mSections.get(position) != null ? SECTION_TYPE : mBaseAdapter.getItemViewType(toBasePosition(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = LayoutInflater.from(mContext).inflate(mSectionResourceId, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return mBaseAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String title = mSections.get(position);
        if (title != null) {
            ((TextView) holder.itemView.findViewById(mTextResourceId)).setText(title);
        } else {
            mBaseAdapter.onBindViewHolder(holder, toBasePosition(position));
        }
    }

    @Override
    public int getItemCount() {
        return mBaseAdapter.getItemCount() + mSections.size();
    }
}

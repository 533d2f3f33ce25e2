/*
 * Shows product names in a vertical RecyclerView backed by ProductListAdapter. Each constructor
 * inflates and binds the layout, then attaches the adapter, and updateProductList hands new names
 * to that adapter.
 */
package com.selvitia.wrapper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selvitia.utils.utils.LogUtils;
import com.selvitia.wrapper.R;
import com.selvitia.wrapper.adapter.ProductListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProductSelectView extends RelativeLayout {

    private static final String TAG = LogUtils.makeLogTag(DeviceSelectView.class);

    private Context mContext;

    @BindView(R.id.product_select_recyclerView)
    protected RecyclerView mRecyclerView;
    private View mRootView;
    private ProductListAdapter mSimpleRecyclerViewAdapter;
    /**
     * Starts empty and is the list the adapter is built with.
     */
    private List<String> mAvailableProducts = new ArrayList<>();


    public ProductSelectView(Context context) {
        super(context);
        init(context);
    }

    public ProductSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public ProductSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);


    }

    public void init(Context context) {
        mContext = context;

        // Inflated without a parent, then added as a child of this view.
        mRootView = inflate(context, R.layout.product_select_view, null);

        ButterKnife.bind(this, mRootView);
        addView(mRootView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The layout manager is set before setupRecyclerView attaches the adapter.
        mRecyclerView.setLayoutManager(layoutManager);

        setupRecyclerView();
    }

    private void setupRecyclerView() {
        // Tells the RecyclerView that content changes do not alter its own size, so it can skip a
        // full layout pass.
        mRecyclerView.setHasFixedSize(true);

        mSimpleRecyclerViewAdapter = new ProductListAdapter(mContext, mAvailableProducts);
        mRecyclerView.setAdapter(mSimpleRecyclerViewAdapter);
    }

    /**
     * The parameter shadows the field, so the list goes only to the adapter. The call is ignored
     * until the adapter exists.
     */
    public void updateProductList(List<String> mAvailableProducts) {
        if (mSimpleRecyclerViewAdapter != null) {
            mSimpleRecyclerViewAdapter.updateProductList(mAvailableProducts);
        }
    }


}

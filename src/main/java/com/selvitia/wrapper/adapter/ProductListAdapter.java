/*
 * Shows a list of product names as RecyclerView rows, each a ProductSelectItemView whose icon the
 * view derives from the name it has just been given. A tap posts an OpenProductEvent carrying the
 * row position on the default EventBus. The adapter holds the caller's list by reference and
 * changes it in place when it is updated.
 */
package com.selvitia.wrapper.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.selvitia.utils.utils.LogUtils;
import com.selvitia.wrapper.event.OpenProductEvent;
import com.selvitia.wrapper.view.ProductSelectItemView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Adapter for the product selection list.
 */
public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ViewHolder> {

    private static final String TAG = LogUtils.makeLogTag(ProductListAdapter.class);

    private final Context mContext;
    /**
     * Not copied: updateProductList clears and refills this same list object, so the caller's list
     * changes too.
     */
    private List<String> mAvailableProducts;

    /**
     * Constructor.
     *
     * @param context Current context.
     * @param products Product list
     */
    public ProductListAdapter(final Context context, final List<String> products
    ) {
        this.mContext = context;
        this.mAvailableProducts = products;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final String product = this.mAvailableProducts.get(position);
        final ProductSelectItemView view = (ProductSelectItemView) holder.itemView;

        this.setProductName(view, product);
        // Must come after setProductName, because the icon is looked up from the name the view
        // currently holds.
        this.setProductIcon(view);
        this.setClickHandler(view, position);
    }

    /**
     * The position is the one captured when the row was bound, not read when it is tapped; taps
     * are ignored while the list is empty.
     */
    private void setClickHandler(final ProductSelectItemView view, final int position) {
        view.setItemClickListener(v -> {
            if ((this.mAvailableProducts.size() > 0) && (position >= 0)) {
                EventBus.getDefault().post(new OpenProductEvent(position));
            }
        });
    }

    private void setProductIcon(final ProductSelectItemView view) {
        view.setProductIcon(view.getResourceForProduct(view.getProductName()));
    }

    private void setProductName(final ProductSelectItemView view, final String product) {
        view.setProductName(product);
    }

    /**
     * Updates the product list.
     *
     * @param products List of available supported products.
     */
    public void updateProductList(final List<String> products) {
        // With no list held, the update does nothing.
        if (this.mAvailableProducts != null) {
            this.mAvailableProducts.clear();
            this.mAvailableProducts.addAll(products);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new ViewHolder(new ProductSelectItemView(parent.getContext()));
    }

    @Override
    public int getItemCount() {
        return this.mAvailableProducts.size();
    }

    /**
     * Holder of the product list item.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(final ProductSelectItemView itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}

/*
 * Renders the footer at the end of each group with a fixed layout; binding sets nothing, and view
 * type 2 matches the adapter's mapping for footer nodes.
 */
package com.landarix.daviky.ui.main.fragments.adapter.node.provider;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.landarix.daviky.R;

public class MedicationFooterProvider extends BaseNodeProvider{
    @Override
    public void convert(BaseViewHolder helper, BaseNode data) {}

    @Override
    public int getItemViewType() {
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_dash;
    }
}

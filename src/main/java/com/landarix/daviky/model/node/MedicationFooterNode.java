/*
 * Leaf footer node with no data and null children, created anew by
 * MedicationRootNode.getFooterNode.
 */
package com.landarix.daviky.model.node;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

public class MedicationFooterNode extends BaseNode {
    @Override
    public List<BaseNode> getChildNode() {
        return null;
    }
}

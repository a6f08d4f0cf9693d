/*
 * Leaf row of the expandable medication list carrying an image path, a display name and an
 * optional MedicineInfo; getChildNode returns null, so it has no children. The two-argument
 * constructor sets only path and name, and info stays null until setInfo.
 */
package com.landarix.daviky.model.node;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.landarix.daviky.database.record.model.MedicineInfo;

import java.util.List;

public class MedicationInfoNode extends BaseNode {

    private String imagePath;
    private String name;  // 药品名称
    private MedicineInfo info;

    public MedicationInfoNode()
    {

    }

    public MedicationInfoNode(String image, String name)
    {
        this.imagePath = image;
        this.name = name;
    }

    public MedicineInfo getInfo() {
        return info;
    }

    public void setInfo(MedicineInfo info) {
        this.info = info;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getName() {
        return name;
    }

    @Override
    public List<BaseNode> getChildNode() {
        return null;
    }
}

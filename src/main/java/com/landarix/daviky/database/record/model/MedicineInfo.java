package com.landarix.daviky.database.record.model;

/**
 * One medicine of a reminder. A new row has an empty name and a count of one pill.
 */
public class MedicineInfo {

    private String name = "";  // 药物名称

    private int num = 1;  // 药片数量

    private String imagePath;  // 药物图片路径

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}

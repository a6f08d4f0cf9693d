/*
 * Shared constants: string keys for handing over a photo path, its rotation and an image position,
 * plus integer codes for choosing, cropping, printer connection and drug search requests.
 */
package com.landarix.base.constant;

public class Constant {

    public static final String authority = "com.landarix.daviky.fileprovider";

    public static final String KEY_IMAGE_POSITION = "key_image_position";

    /**
     * 图库选择结果
     */
    public static final int REQUEST_CODE_CHOOSE_IMAGE = 1;
    /**
     * 图片裁剪做为mask结果
     */
    public static final int REQUEST_CODE_CROP_IMAGE = 2;

    /**
     * 设置蓝牙打印机
     */
    public static final int REQUEST_CODE_CONNECT_PRINTER = 257;

    /**
     * 全局Bundle key标志
     */
    //key标志,结果图片
    public static final String BUNDLE_KEY_PHOTO = "Photo_Path";
    //key标志,图片角度
    public static final String BUNDLE_KEY_ROTATION = "Photo_Rotation";

    /**
     * 扫码搜索商品
     */
    public static final int REQUEST_CODE_DRUG = 4;

}

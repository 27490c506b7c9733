package com.selvirel.choiceimage.view.touchgallery.GalleryWidget;

/**
 * 图片的点击和长按回调
 */
public interface OnPicClick {
    /**
     * 单击当前图片
     */
    void click();

    /**
     * 长按当前图片，返回true表示消费了这次长按
     */
    boolean longclick();
}

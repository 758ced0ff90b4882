package com.quaravex.camera.gallery;

/**
 * 图库中的一张图片；IImageList 按它取出、查找和删除图片。
 */
public interface IImage {
}

package me.ixvelin.single.ui.image;

/**
 * What a drawee view is told about a load it starts; nothing is carried yet.
 */
public class ImageInfo {
}

/*
 * Remote API method names; each underscore becomes a dot when sent, so album_get goes out as
 * "album.get".
 */
package me.ixvelin.single.network;

public enum ApiMethod {
    misc_getVersion,
    album_get,
    item_getIcon,
    search,
    item_getComments
}

// Stand-in for the ScrollGalleryView library's Picasso loader, which no registry serves.
package com.veinhorn.scrollgalleryview.loader.picasso.dsl;

public class DSL {
    /** An image entry is the url that Picasso loads. */
    public static String image(String url) {
        return url;
    }
}

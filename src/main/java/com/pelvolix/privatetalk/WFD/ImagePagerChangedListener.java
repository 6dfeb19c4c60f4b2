/*
 * Callback the host activity implements to learn which pager page is selected.
 */
package com.pelvolix.privatetalk.WFD;

public interface ImagePagerChangedListener {
    void onImagePageChanged(int index);
}

/*
 * Stand-in for the PDF viewer library's page listener (a renderer, not rebuilt here).
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}

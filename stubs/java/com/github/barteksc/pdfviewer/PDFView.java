/*
 * Stand-in for the PDF viewer library's view (a renderer, not rebuilt here). load() opens the
 * file with PDFBox, counts its pages and reports the default page; it draws no pages. An
 * unreadable file throws.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

public class PDFView extends View {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File mFile;
        private int mDefaultPage;
        private OnPageChangeListener mListener;

        private Configurator(File file) {
            mFile = file;
        }

        public Configurator defaultPage(int page) {
            mDefaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            mListener = listener;
            return this;
        }

        public void load() {
            int pageCount;
            try (PDDocument document = Loader.loadPDF(mFile)) {
                pageCount = document.getNumberOfPages();
            } catch (IOException e) {
                throw new IllegalArgumentException("cannot read " + mFile, e);
            }
            if (mListener != null) {
                mListener.onPageChanged(mDefaultPage, pageCount);
            }
        }
    }
}

/*
 * Saves the current page of a WebContainer as a PDF file, or hands it to the system print flow,
 * using the WebView's own PrintDocumentAdapter. showPdfOptions is the entry point: it offers both
 * choices and calls saveAsPdf or printPage. saveAsPdf records a download entry, opens the target
 * file, then drives the adapter itself through onStart and onLayout. From the layout callback it
 * moves on to writePdf's onWrite, whose callback notifies listeners and calls finishPdf to release
 * the adapter and file descriptor. The adapter, descriptor, page ranges and listener live in
 * fields between these steps, so a second save started before the first finishes overwrites them.
 * Paper size and colour come from shared preferences, where the paper setting is an index into a
 * fixed list of media sizes.
 */
package com.norvanex.modulewebbase.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.dx.stock.ProxyBuilder;
import com.example.moduledatabase.dao.DownloadDao;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulewebbase.R;
import com.norvanex.modulewebbase.webcontainer.WebContainer;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 使用系统打印功能 保存网页为PDF
 */

public class PdfPrintHelper {
    /**
     * Adapter of the save in progress: saveAsPdf sets it, writePdf uses it, and finishPdf finishes
     * and clears it.
     */
    private PrintDocumentAdapter printAdapter;
    /**
     * Private app directory where ProxyBuilder caches the generated callback classes; it is set
     * again on each saveAsPdf.
     */
    private File dexDir;

    /**
     * Context used for resources, system services, dialogs and toasts; showPdfOptions casts it to
     * AppCompatActivity, so that path needs an activity.
     */
    private final Context context;
    /**
     * Read-write descriptor of the output PDF. saveAsPdf opens it, writePdf writes through it, and
     * finishPdf closes it.
     */
    private ParcelFileDescriptor pdfDescriptor;
    /**
     * Pages to write: a single range from 0 to the page estimate computed in saveAsPdf.
     */
    private PageRange[] pageRanges;
    /**
     * Listener passed to the latest saveAsPdf call; it is told when the write finishes.
     */
    PdfCallback callback;

    /**
     * Second listener, told after callback on a finished write when it is non-null.
     */
    private PdfCallback extraCallback;

    /**
     * Shared instance, replaced whenever a different Context is asked for.
     */
    private static PdfPrintHelper instance = null;


    /**
     * Returns the cached helper only if it was built for this exact Context object, compared by
     * reference; otherwise it builds and caches a new one. The class lock keeps two threads from
     * replacing the instance at the same moment.
     */
    public static PdfPrintHelper getInstance(Context context) {
        synchronized (PdfPrintHelper.class) {
            if (instance == null || instance.context != context) {
                instance = new PdfPrintHelper(context);
            }
            return instance;
        }
    }

    /**
     * Public, so callers may also build helpers apart from the shared instance.
     */
    public PdfPrintHelper(Context context) {
        this.context = context;
    }

    /**
     * Refuses pages for which the container reports checkIsHomePage or checkIsYJsearch. For any
     * other page it asks the user whether to save a PDF or print.
     */
    public void showPdfOptions(WebContainer mCurrentWebView, PdfCallback mcb) {
        if (mCurrentWebView.checkIsHomePage() || mCurrentWebView.checkIsYJsearch()) {
            // For refused pages only a message is shown, its OK handler does nothing more, and the
            // method returns without offering any PDF choice.
            MessageDialog.show((AppCompatActivity) context, R.string.tip, R.string.this_is_yjview2)
                    .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            return false;
                        }
                    });
            return;
        }
        //先切换内核
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.CHANGECORE, "9999"));
        // Item order matters: position 0 saves a PDF through saveAsPdf, and position 1 opens the
        // system print flow through printPage.
        final String[] provinces = new String[]{
                context.getResources().getString(R.string.newpdf),
                context.getResources().getString(R.string.oldpdf)
        };
        //宽度扩大全屏
        mCurrentWebView.loadJs("document.querySelector('html').style.width=\"100%\"");

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyDialog);

        alertDialogBuilder.setItems(provinces, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Exceptions from either path are caught and printed, so they do not propagate out
                // of the click handler.
                switch (arg1) {
                    case 0:
                        try {
                            saveAsPdf(mCurrentWebView, mcb);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            printPage(mCurrentWebView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
        // Nothing more happens until the user picks an item; closing the dialog starts neither
        // path.
        alertDialogBuilder.create().show();

    }

    /**
     * Hands the page to the system print flow, preselecting paper, a 200 dpi resolution, colour
     * mode and no margins. It does nothing for a null container.
     */
    public void printPage(WebContainer mCurrentWebView) {
        if (mCurrentWebView != null) {
            // Assumes the container's current child is a WebView; any other view fails the cast.
            WebView view = (WebView) mCurrentWebView.getCurrentChild();
            PrintManager printManager = (PrintManager) context
                    .getSystemService(Context.PRINT_SERVICE);

            PrintDocumentAdapter printAdapter =
                    view.createPrintDocumentAdapter(mCurrentWebView.getUrl());


            String jobName = context.getResources().getString(R.string.app_name) + " Document";

            // The list holds 79 sizes in a fixed order, and the stored preference is an index into
            // it. The default 4 is ISO_A4, and any value outside 0 to 78 throws. The list in
            // saveAsPdf has the same order and must stay in step with this one.
            ArrayList<PrintAttributes.MediaSize> sizeList = new ArrayList<>();
            sizeList.add(PrintAttributes.MediaSize.ISO_A0);
            sizeList.add(PrintAttributes.MediaSize.ISO_A1);
            sizeList.add(PrintAttributes.MediaSize.ISO_A2);
            sizeList.add(PrintAttributes.MediaSize.ISO_A3);
            sizeList.add(PrintAttributes.MediaSize.ISO_A4);
            sizeList.add(PrintAttributes.MediaSize.ISO_A5);
            sizeList.add(PrintAttributes.MediaSize.ISO_A6);
            sizeList.add(PrintAttributes.MediaSize.ISO_A7);
            sizeList.add(PrintAttributes.MediaSize.ISO_A8);
            sizeList.add(PrintAttributes.MediaSize.ISO_A9);
            sizeList.add(PrintAttributes.MediaSize.ISO_A10);
            sizeList.add(PrintAttributes.MediaSize.ISO_B0);
            sizeList.add(PrintAttributes.MediaSize.ISO_B1);
            sizeList.add(PrintAttributes.MediaSize.ISO_B2);
            sizeList.add(PrintAttributes.MediaSize.ISO_B3);
            sizeList.add(PrintAttributes.MediaSize.ISO_B4);
            sizeList.add(PrintAttributes.MediaSize.ISO_B5);
            sizeList.add(PrintAttributes.MediaSize.ISO_B6);
            sizeList.add(PrintAttributes.MediaSize.ISO_B7);
            sizeList.add(PrintAttributes.MediaSize.ISO_B8);
            sizeList.add(PrintAttributes.MediaSize.ISO_B9);
            sizeList.add(PrintAttributes.MediaSize.ISO_B10);
            sizeList.add(PrintAttributes.MediaSize.ISO_C0);
            sizeList.add(PrintAttributes.MediaSize.ISO_C1);
            sizeList.add(PrintAttributes.MediaSize.ISO_C2);
            sizeList.add(PrintAttributes.MediaSize.ISO_C3);
            sizeList.add(PrintAttributes.MediaSize.ISO_C4);
            sizeList.add(PrintAttributes.MediaSize.ISO_C5);
            sizeList.add(PrintAttributes.MediaSize.ISO_C6);
            sizeList.add(PrintAttributes.MediaSize.ISO_C7);
            sizeList.add(PrintAttributes.MediaSize.ISO_C8);
            sizeList.add(PrintAttributes.MediaSize.ISO_C9);
            sizeList.add(PrintAttributes.MediaSize.ISO_C10);
            sizeList.add(PrintAttributes.MediaSize.NA_LETTER);
            sizeList.add(PrintAttributes.MediaSize.NA_LEGAL);
            sizeList.add(PrintAttributes.MediaSize.NA_LEDGER);
            sizeList.add(PrintAttributes.MediaSize.NA_TABLOID);
            sizeList.add(PrintAttributes.MediaSize.NA_INDEX_3X5);
            sizeList.add(PrintAttributes.MediaSize.NA_INDEX_4X6);
            sizeList.add(PrintAttributes.MediaSize.NA_INDEX_5X8);
            sizeList.add(PrintAttributes.MediaSize.NA_MONARCH);
            sizeList.add(PrintAttributes.MediaSize.NA_QUARTO);
            sizeList.add(PrintAttributes.MediaSize.NA_FOOLSCAP);
            sizeList.add(PrintAttributes.MediaSize.ROC_8K);
            sizeList.add(PrintAttributes.MediaSize.ROC_16K);
            sizeList.add(PrintAttributes.MediaSize.PRC_1);
            sizeList.add(PrintAttributes.MediaSize.PRC_2);
            sizeList.add(PrintAttributes.MediaSize.PRC_3);
            sizeList.add(PrintAttributes.MediaSize.PRC_4);
            sizeList.add(PrintAttributes.MediaSize.PRC_5);
            sizeList.add(PrintAttributes.MediaSize.PRC_6);
            sizeList.add(PrintAttributes.MediaSize.PRC_7);
            sizeList.add(PrintAttributes.MediaSize.PRC_8);
            sizeList.add(PrintAttributes.MediaSize.PRC_9);
            sizeList.add(PrintAttributes.MediaSize.PRC_10);
            sizeList.add(PrintAttributes.MediaSize.PRC_16K);
            sizeList.add(PrintAttributes.MediaSize.OM_PA_KAI);
            sizeList.add(PrintAttributes.MediaSize.OM_DAI_PA_KAI);
            sizeList.add(PrintAttributes.MediaSize.OM_JUURO_KU_KAI);
            sizeList.add(PrintAttributes.MediaSize.JIS_B10);
            sizeList.add(PrintAttributes.MediaSize.JIS_B9);
            sizeList.add(PrintAttributes.MediaSize.JIS_B8);
            sizeList.add(PrintAttributes.MediaSize.JIS_B7);
            sizeList.add(PrintAttributes.MediaSize.JIS_B6);
            sizeList.add(PrintAttributes.MediaSize.JIS_B5);
            sizeList.add(PrintAttributes.MediaSize.JIS_B4);
            sizeList.add(PrintAttributes.MediaSize.JIS_B3);
            sizeList.add(PrintAttributes.MediaSize.JIS_B2);
            sizeList.add(PrintAttributes.MediaSize.JIS_B1);
            sizeList.add(PrintAttributes.MediaSize.JIS_B0);
            sizeList.add(PrintAttributes.MediaSize.JIS_EXEC);
            sizeList.add(PrintAttributes.MediaSize.JPN_CHOU4);
            sizeList.add(PrintAttributes.MediaSize.JPN_CHOU3);
            sizeList.add(PrintAttributes.MediaSize.JPN_CHOU2);
            sizeList.add(PrintAttributes.MediaSize.JPN_HAGAKI);
            sizeList.add(PrintAttributes.MediaSize.JPN_OUFUKU);
            sizeList.add(PrintAttributes.MediaSize.JPN_KAHU);
            sizeList.add(PrintAttributes.MediaSize.JPN_KAKU2);
            sizeList.add(PrintAttributes.MediaSize.JPN_YOU4);


            // The colour mode default 2 is PrintAttributes.COLOR_MODE_COLOR, and the resolution is
            // 200 by 200 dots per inch.
            PrintAttributes attributes = new PrintAttributes.Builder()
                    .setMediaSize(sizeList.get(SharedPrefs.getInt("USERPREFERENCE_pdf_zhiv2", 4)))
                    .setResolution(new PrintAttributes.Resolution("id", "print", 200, 200))
                    .setColorMode(SharedPrefs.getInt("USERPREFERENCE_pdf_color", 2))
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                    .build();
            // The system print flow takes over from here; completion is not reported back to this
            // class.
            printManager.print(jobName, printAdapter, attributes);
        }
    }


    /**
     * Writes the page straight to a PDF in the root folder without showing the print UI, by
     * calling the adapter's lifecycle methods itself. The work runs in steps: layout here, writing
     * in writePdf once layout finishes, and cleanup in finishPdf after writing or on failure. It
     * does nothing for a null container.
     */
    public void saveAsPdf(WebContainer mCurrentWebView, PdfCallback mcb) {
        // Stored in a field because completion is reported later, from the write callback.
        callback = mcb;
        if (mCurrentWebView != null) {
            WebView view = (WebView) mCurrentWebView.getCurrentChild();
            Toast.makeText(context, "start", Toast.LENGTH_SHORT).show();
            // Holds the dex files that ProxyBuilder generates for the callback proxies; mode 0 is
            // Context.MODE_PRIVATE.
            dexDir = context.getDir("dex", 0);
            if (!dexDir.exists()) {
                dexDir.mkdir();
            }


            String rootPath = FileUtils.getRootPath();
            String pdfName = pdfFileName(mCurrentWebView.getTitle());
            // Adds a download record before the file is created. The record holds the status
            // "downloading", the folder, the file name, the page URL and the current time in
            // seconds.
            DownloadV2Bean downloadV2Bean = new DownloadV2Bean(-1, "-1", "100",
                    Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000)),
                    mCurrentWebView.getUrl(), "", "", rootPath, "downloading", pdfName, "", mCurrentWebView.getUrl(), "");
            DownloadDao d = new DownloadDao(context);
            d.addDownload(downloadV2Bean);
            // Full path of the output. A file with the same name is deleted and recreated empty,
            // so saving the same title again overwrites it.
            rootPath = rootPath + "/" + pdfName;

            try {
                File pdfFile = new File(rootPath);
                if (pdfFile.exists()) {
                    pdfFile.delete();
                }
                pdfFile.createNewFile();
                // Kept open in a field until finishPdf, because writePdf writes through it after
                // layout completes.
                pdfDescriptor =
                        ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_WRITE);

                // Same order as in printPage, so one stored index picks the same paper on both
                // paths.
                ArrayList<PrintAttributes.MediaSize> sizeList = new ArrayList<>();
                sizeList.add(PrintAttributes.MediaSize.ISO_A0);
                sizeList.add(PrintAttributes.MediaSize.ISO_A1);
                sizeList.add(PrintAttributes.MediaSize.ISO_A2);
                sizeList.add(PrintAttributes.MediaSize.ISO_A3);
                sizeList.add(PrintAttributes.MediaSize.ISO_A4);
                sizeList.add(PrintAttributes.MediaSize.ISO_A5);
                sizeList.add(PrintAttributes.MediaSize.ISO_A6);
                sizeList.add(PrintAttributes.MediaSize.ISO_A7);
                sizeList.add(PrintAttributes.MediaSize.ISO_A8);
                sizeList.add(PrintAttributes.MediaSize.ISO_A9);
                sizeList.add(PrintAttributes.MediaSize.ISO_A10);
                sizeList.add(PrintAttributes.MediaSize.ISO_B0);
                sizeList.add(PrintAttributes.MediaSize.ISO_B1);
                sizeList.add(PrintAttributes.MediaSize.ISO_B2);
                sizeList.add(PrintAttributes.MediaSize.ISO_B3);
                sizeList.add(PrintAttributes.MediaSize.ISO_B4);
                sizeList.add(PrintAttributes.MediaSize.ISO_B5);
                sizeList.add(PrintAttributes.MediaSize.ISO_B6);
                sizeList.add(PrintAttributes.MediaSize.ISO_B7);
                sizeList.add(PrintAttributes.MediaSize.ISO_B8);
                sizeList.add(PrintAttributes.MediaSize.ISO_B9);
                sizeList.add(PrintAttributes.MediaSize.ISO_B10);
                sizeList.add(PrintAttributes.MediaSize.ISO_C0);
                sizeList.add(PrintAttributes.MediaSize.ISO_C1);
                sizeList.add(PrintAttributes.MediaSize.ISO_C2);
                sizeList.add(PrintAttributes.MediaSize.ISO_C3);
                sizeList.add(PrintAttributes.MediaSize.ISO_C4);
                sizeList.add(PrintAttributes.MediaSize.ISO_C5);
                sizeList.add(PrintAttributes.MediaSize.ISO_C6);
                sizeList.add(PrintAttributes.MediaSize.ISO_C7);
                sizeList.add(PrintAttributes.MediaSize.ISO_C8);
                sizeList.add(PrintAttributes.MediaSize.ISO_C9);
                sizeList.add(PrintAttributes.MediaSize.ISO_C10);
                sizeList.add(PrintAttributes.MediaSize.NA_LETTER);
                sizeList.add(PrintAttributes.MediaSize.NA_LEGAL);
                sizeList.add(PrintAttributes.MediaSize.NA_LEDGER);
                sizeList.add(PrintAttributes.MediaSize.NA_TABLOID);
                sizeList.add(PrintAttributes.MediaSize.NA_INDEX_3X5);
                sizeList.add(PrintAttributes.MediaSize.NA_INDEX_4X6);
                sizeList.add(PrintAttributes.MediaSize.NA_INDEX_5X8);
                sizeList.add(PrintAttributes.MediaSize.NA_MONARCH);
                sizeList.add(PrintAttributes.MediaSize.NA_QUARTO);
                sizeList.add(PrintAttributes.MediaSize.NA_FOOLSCAP);
                sizeList.add(PrintAttributes.MediaSize.ROC_8K);
                sizeList.add(PrintAttributes.MediaSize.ROC_16K);
                sizeList.add(PrintAttributes.MediaSize.PRC_1);
                sizeList.add(PrintAttributes.MediaSize.PRC_2);
                sizeList.add(PrintAttributes.MediaSize.PRC_3);
                sizeList.add(PrintAttributes.MediaSize.PRC_4);
                sizeList.add(PrintAttributes.MediaSize.PRC_5);
                sizeList.add(PrintAttributes.MediaSize.PRC_6);
                sizeList.add(PrintAttributes.MediaSize.PRC_7);
                sizeList.add(PrintAttributes.MediaSize.PRC_8);
                sizeList.add(PrintAttributes.MediaSize.PRC_9);
                sizeList.add(PrintAttributes.MediaSize.PRC_10);
                sizeList.add(PrintAttributes.MediaSize.PRC_16K);
                sizeList.add(PrintAttributes.MediaSize.OM_PA_KAI);
                sizeList.add(PrintAttributes.MediaSize.OM_DAI_PA_KAI);
                sizeList.add(PrintAttributes.MediaSize.OM_JUURO_KU_KAI);
                sizeList.add(PrintAttributes.MediaSize.JIS_B10);
                sizeList.add(PrintAttributes.MediaSize.JIS_B9);
                sizeList.add(PrintAttributes.MediaSize.JIS_B8);
                sizeList.add(PrintAttributes.MediaSize.JIS_B7);
                sizeList.add(PrintAttributes.MediaSize.JIS_B6);
                sizeList.add(PrintAttributes.MediaSize.JIS_B5);
                sizeList.add(PrintAttributes.MediaSize.JIS_B4);
                sizeList.add(PrintAttributes.MediaSize.JIS_B3);
                sizeList.add(PrintAttributes.MediaSize.JIS_B2);
                sizeList.add(PrintAttributes.MediaSize.JIS_B1);
                sizeList.add(PrintAttributes.MediaSize.JIS_B0);
                sizeList.add(PrintAttributes.MediaSize.JIS_EXEC);
                sizeList.add(PrintAttributes.MediaSize.JPN_CHOU4);
                sizeList.add(PrintAttributes.MediaSize.JPN_CHOU3);
                sizeList.add(PrintAttributes.MediaSize.JPN_CHOU2);
                sizeList.add(PrintAttributes.MediaSize.JPN_HAGAKI);
                sizeList.add(PrintAttributes.MediaSize.JPN_OUFUKU);
                sizeList.add(PrintAttributes.MediaSize.JPN_KAHU);
                sizeList.add(PrintAttributes.MediaSize.JPN_KAKU2);
                sizeList.add(PrintAttributes.MediaSize.JPN_YOU4);

                // The same attributes are passed below as both the old and the new layout
                // attributes.
                PrintAttributes attributes = new PrintAttributes.Builder()
                        .setMediaSize(sizeList.get(SharedPrefs.getInt("USERPREFERENCE_pdf_zhiv2", 4)))
                        .setResolution(new PrintAttributes.Resolution("id", "print", 200, 200))
                        .setColorMode(SharedPrefs.getInt("USERPREFERENCE_pdf_color", 2))
                        .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                        .build();

                //按网页内容高度估算页数
                int pageHeight = mCurrentWebView.getContentHeight() * 240 /
                        sizeList.get(SharedPrefs.getInt("USERPREFERENCE_pdf_zhiv2", 4)).getHeightMils();
                // Page estimate: content height times 240, divided by the paper height in mils,
                // using integer division. For example, a content height of 5000 on ISO_A4 (11690
                // mils high) gives 5000 * 240 / 11690 = 102, so pages 0 to 102 are requested.
                pageRanges = new PageRange[]{new PageRange(0, pageHeight)};

                // A fresh adapter for this save, stored in the field that writePdf and finishPdf
                // use.
                printAdapter = view.createPrintDocumentAdapter(mCurrentWebView.getUrl());

                // onStart must come before onLayout, matching the order the print framework itself
                // follows.
                printAdapter.onStart();

                // The proxy routes each callback method to invoke. onLayoutFinished moves on to
                // writePdf; any other call, such as a failed or cancelled layout, shows the
                // failure toast and releases the adapter and file. The new CancellationSignal is
                // not cancelled anywhere here.
                printAdapter.onLayout(attributes, attributes, new CancellationSignal(),
                        createLayoutCallback(new InvocationHandler() {
                            @Override
                            public Object invoke(Object proxy, Method method, Object[] args)
                                    throws Throwable {
                                String methodName = method.getName();
                                if (methodName.equals("onLayoutFinished")) {
                                    writePdf();
                                } else {
                                    Toast.makeText(context, R.string.out_fail, Toast.LENGTH_SHORT).show();
                                    finishPdf();
                                }
                                // The callback methods return void, so null is returned.
                                return null;
                            }
                        }, dexDir.getAbsoluteFile()), new Bundle());
            } catch (Exception e) {
                // Any failure while creating the file or setting up layout releases whatever was
                // opened and shows the failure toast.
                e.printStackTrace();
                finishPdf();
                Toast.makeText(context, R.string.out_fail, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Finishes the adapter first, then closes the descriptor. Both fields are cleared, so a
     * repeated call does nothing; a close error is only printed.
     */
    private void finishPdf() {
        if (printAdapter != null) {
            printAdapter.onFinish();
            printAdapter = null;
        }
        if (pdfDescriptor != null) {
            try {
                pdfDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            pdfDescriptor = null;
        }
    }

    /**
     * Appends .pdf and replaces slash, backslash and NUL with underscores, so the title cannot add
     * path segments. For example, "a/b" becomes "a_b.pdf", and a null title gives "null.pdf".
     */
    private static String pdfFileName(String title) {
        return (title + ".pdf").replace('/', '_').replace('\\', '_').replace('\0', '_');
    }

    /**
     * Second step, run from the layout callback: writes pageRanges into pdfDescriptor. It runs
     * only on API level 19 or higher; on lower levels it returns without writing or releasing
     * anything.
     */
    private void writePdf() throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On onWriteFinished it shows a success toast and tells callback, then extraCallback.
            // On any other callback, such as a failure or cancellation, it shows a failure toast.
            // finishPdf runs after either branch.
            PrintDocumentAdapter.WriteResultCallback writeResultCallback =
                    createWriteCallback(new InvocationHandler() {
                        @Override
                        public Object invoke(Object o, Method method, Object[] objects) {
                            String methodName = method.getName();
                            if (methodName.equals("onWriteFinished")) {
                                Toast.makeText(context, "success", Toast.LENGTH_SHORT).show();
                                if (callback != null) {
                                    callback.onComplete();
                                }
                                if (extraCallback != null) {
                                    extraCallback.onComplete();
                                }
                            } else {
                                Toast.makeText(context, "fail", Toast.LENGTH_SHORT).show();
                            }
                            finishPdf();
                            return null;
                        }
                    }, dexDir.getAbsoluteFile());
            printAdapter
                    .onWrite(pageRanges, pdfDescriptor, new CancellationSignal(), writeResultCallback);
        }
    }

    /**
     * Builds a LayoutResultCallback at runtime with ProxyBuilder: a generated subclass whose
     * methods all go to the handler. The generated code is cached in cacheDir, and an IOException
     * is thrown if it cannot be produced.
     */
    public static PrintDocumentAdapter.LayoutResultCallback createLayoutCallback(
            InvocationHandler invocationHandler, File cacheDir) throws IOException {
        return ProxyBuilder.forClass(PrintDocumentAdapter.LayoutResultCallback.class)
                .dexCache(cacheDir)
                .handler(invocationHandler)
                .build();
    }

    /**
     * Same as createLayoutCallback, but for WriteResultCallback; writePdf uses it to learn when
     * onWrite ends.
     */
    public static PrintDocumentAdapter.WriteResultCallback createWriteCallback(
            InvocationHandler invocationHandler, File cacheDir) throws IOException {
        return ProxyBuilder.forClass(PrintDocumentAdapter.WriteResultCallback.class)
                .dexCache(cacheDir)
                .handler(invocationHandler)
                .build();
    }

    /**
     * Told once a saved PDF has been fully written.
     */
    public interface PdfCallback {
        void onComplete();
    }
}

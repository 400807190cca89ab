/*
 * Downloads a MoaBook in the background. It asks the DRM service for a first license using the
 * book's loan key and passes that license to MoaDrmWrapper. Unless the temp copy at
 * getTempBookPath already exists, it then streams the file from the download URL the wrapper
 * reports into that path. Progress is published as 10 after the license, 10 to 100 while bytes
 * arrive and 100 at the end, and reaches the listener on the UI thread. The boolean result selects
 * onDownloadSucceeded or onDownloadFailed, and any exception yields false.
 */
package kr.co.welletro.eco_epub3_module.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.welvador.moadrmlib.MoaDrmWrapper;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import kr.co.welletro.eco_epub3_module.domain.OnDownloadBookListener;
import kr.co.welletro.eco_epub3_module.domain.book.Book;
import kr.co.welletro.eco_epub3_module.domain.book.MoaBook;
import kr.co.welletro.eco_epub3_module.domain.webservice.DrmResponse;
import kr.co.welletro.eco_epub3_module.webservice.DrmClient;

final class MoaDownloadTask extends AsyncTask<Void, Integer, Boolean> {

    private OnDownloadBookListener listener;
    private Book book;
    private String serviceUrl;
    private Context context;

    MoaDownloadTask(OnDownloadBookListener listener, Book book, String serviceUrl, Context context) {
        this.listener = listener;
        this.book = book;
        this.serviceUrl = serviceUrl;
        this.context = context;
    }

    private Boolean downloadMoaBook() {
        // 1. network
        try {
            // A book that is not a MoaBook throws ClassCastException here, which the catch turns
            // into false; BookManager.downloadBook checks instanceof before creating this task.
            MoaBook moaBook = (MoaBook) book;
            DrmResponse drmResponse = DrmClient.getDrmService(serviceUrl).getMoaFirstLicense(moaBook.getLoanKey()).execute().body();

            String license = drmResponse.getContents().getLicense();
            publishProgress(10);

            // 2-1. moa drm
            if (MoaDrmWrapper.moadrmProcess(license) != 0) {
                // A nonzero result from moadrmProcess means failure, so the task stops before any
                // file is written.
                return false;
            }

            // 2-2. get download url
            boolean isDownloaded = BookManager.isBookDownloaded(context, book.getContentId());

            // If the temp file already exists, the download is skipped, but the task still
            // publishes 100 and returns true.
            if (!isDownloaded) {
                MoaDrmWrapper.getMoadrmProcessResultRtn downUrlResult = new MoaDrmWrapper.getMoadrmProcessResultRtn();
                if (MoaDrmWrapper.getMoadrmProcessResult(downUrlResult) != 0) {
                    return false;
                }

                URL url = new URL(downUrlResult.DOWN_URL);

                // 2-3. file download
                URLConnection con = url.openConnection();
                con.connect();
                int fileLength = con.getContentLength();

                String path = BookManager.getTempBookPath(context, book.getContentId());

                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(path);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // The download fills the range above the first 10. For example, with
                    // fileLength 2000 and total 1000, 0.5 * 90 = 45, which is published as 55.
                    int progress = (int) ((total / (double) fileLength) * 90);
                    output.write(data, 0, count);
                    publishProgress(progress + 10);
                }

                output.flush();
                output.close();
                input.close();
            }

            // 다운완료.
            publishProgress(100);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        return downloadMoaBook();
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // With a null listener the result is simply dropped; the same holds for progress below.
        if (listener != null) {
            if (result) {
                listener.onDownloadSucceeded();
            } else {
                listener.onDownloadFailed();
            }
        }
    }

    @Override
    protected final void onProgressUpdate(Integer... values) {
        if (listener != null) {
            listener.onDownloadProgress(values[0]);
        }
    }
}

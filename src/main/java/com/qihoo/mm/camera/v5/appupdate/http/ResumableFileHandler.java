/*
 * Extends the AsyncHttpClient file handler so a download continues an existing partial file.
 * sendResponseMessage runs with the raw response on the worker thread. It decides whether the
 * server honoured the resume, writes the body through writeEntityToFile starting at offset, and
 * then posts success or failure. Progress is reported as absolute file positions. The thread's
 * interrupt flag stops the copy loop and suppresses the final message. The result callbacks are
 * left empty for subclasses, such as the anonymous one in NetWorkLayerInterface, to fill in.
 */
package com.qihoo.mm.camera.v5.appupdate.http;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

@SuppressWarnings("deprecation, unused")
public class ResumableFileHandler extends FileAsyncHttpResponseHandler {
    /**
     * Byte position where writing starts; it becomes 0 when the server answers with anything other
     * than 206.
     */
    private long offset;

    public ResumableFileHandler(File file, long offset) {
        super(file);
        this.offset = offset;
    }

    /**
     * 将响应内容从 offset 处续写到目标文件，并回报下载进度。
     */
    private byte[] writeEntityToFile(HttpEntity entity) throws IOException {
        // A null entity or null content stream writes nothing and leaves the file as it was.
        if (entity != null) {
            InputStream responseContent = entity.getContent();
            long contentLength = entity.getContentLength();
            if (responseContent != null) {
                RandomAccessFile dstFile = null;
                try {
                    // Mode rwd writes file content synchronously to storage; cutting the file at offset
                    // keeps only the bytes already downloaded before it.
                    dstFile = new RandomAccessFile(getTargetFile(), "rwd");
                    dstFile.setLength(offset);
                    dstFile.seek(offset);
                    // Copies in 4096-byte chunks. The loop also ends when the thread is
                    // interrupted, leaving the bytes written so far in the file for a later
                    // resume.
                    byte[] tmp = new byte[4096];
                    int l;
                    int count = 0;
                    while ((l = responseContent.read(tmp)) != -1 && !Thread.currentThread().isInterrupted()) {
                        count += l;
                        dstFile.write(tmp, 0, l);
                        // Both values are absolute file positions: offset 1000, 500 bytes read and
                        // contentLength 2000 give 1500 and 3000. An unknown length reports -1.
                        sendProgressMessage((int) (offset + count),
                                contentLength < 0 ? -1 : (int) (offset + contentLength));
                    }
                } finally {
                    // Both streams are closed even when a read or write throws, and the exception
                    // still propagates to sendResponseMessage's caller.
                    responseContent.close();
                    if (dstFile != null) {
                        dstFile.close();
                    }

                }
            }
        }

        // The body lives in the file, so no bytes are returned and the success message carries
        // null.
        return null;
    }


    @Override
    public void sendResponseMessage(HttpResponse response) throws IOException {
        // An interrupted thread drops the response without writing or reporting anything.
        if (!Thread.currentThread().isInterrupted()) {
            StatusLine status = response.getStatusLine();
            // Any status below 300 counts as usable; 3xx, 4xx and 5xx answers go to failure
            // without the file being opened.
            boolean usable = status.getStatusCode() < 300;
            if (status.getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT) {
                // A full answer to a resume request holds the whole file, so it replaces the part.
                offset = 0;
            }
            byte[] responseBody = usable ? writeEntityToFile(response.getEntity()) : null;

            // Checking again after the copy means a cancel that lands during writing reports
            // neither success nor failure.
            if (!Thread.currentThread().isInterrupted()) {
                if (!usable) {
                    // Failure carries the status and reason phrase in an HttpResponseException,
                    // for example 404 with Not Found; the file is left untouched.
                    sendFailureMessage(status.getStatusCode(),
                            response.getAllHeaders(),
                            responseBody,
                            new HttpResponseException(status.getStatusCode(),
                                    status.getReasonPhrase()));
                } else {
                    sendSuccessMessage(status.getStatusCode(), response.getAllHeaders(), responseBody);
                }
            }
        }
    }


    /**
     * Empty so the class needs nothing further; NetWorkLayerInterface's subclass overrides both to
     * forward results.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onSuccess(int statusCode, Header[] headers, File file) {

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {

    }


}

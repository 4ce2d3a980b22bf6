/*
 * Receives a file download's progress values and any failure message.
 */
package print.listener;

/**
 * 文件下载监听
 */
public interface DownloadListener {
    void onProgress(int progress);

    void failure(String message);
}

/*
 * Receives a firmware upgrade's progress values and any failure message.
 */
package print.listener;

/**
 * 固件升级监听
 */
public interface UpgradeListener {
    void onProgress(int progress);

    void failure(String message);
}

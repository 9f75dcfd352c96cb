/*
 * Callbacks a background operation uses to report its start and end, run code on the UI thread and
 * show an error message.
 */
package net.jallanor.filemanager.screen.main;

public interface DoOperationListener {
    /**
     * Operation開始イベント
     */
    void onOperationStart();

    /**
     * Operation終了イベント
     */
    void onOperationEnd();

    /**
     * UIスレッドにpost
     */
    void post(final Runnable runnable);

    /**
     * エラーを表示
     */
    void showErrorDialog(final int message_id);
}

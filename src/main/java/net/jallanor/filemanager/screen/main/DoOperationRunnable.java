/*
 * Wraps a background task so the listener hears onOperationStart before the subclass's doOperation
 * and onOperationEnd after it. Subclasses reach the UI thread and the error dialog only through
 * that same listener, passed in at construction.
 */
package net.jallanor.filemanager.screen.main;

/**
 * Operation実行クラス
 */
public abstract class DoOperationRunnable implements Runnable {
    private DoOperationListener mDoOperationListener;

    /**
     * コンストラクタ
     */
    public DoOperationRunnable(DoOperationListener doOperationListener) {
        mDoOperationListener = doOperationListener;
    }

    /**
     * スレッドの処理
     */
    @Override
    public void run() {
        mDoOperationListener.onOperationStart();
        // An exception thrown by doOperation leaves run here, so onOperationEnd is then not
        // called.
        this.doOperation();
        mDoOperationListener.onOperationEnd();
    }

    /**
     * 具体的な処理
     */
    protected abstract void doOperation();

    /**
     * UIスレッドにpost
     */
    protected void postToListener(final Runnable runnable) {
        mDoOperationListener.post(runnable);
    }

    /**
     * エラーを表示
     */
    protected void showError(final int message_id) {
        mDoOperationListener.showErrorDialog(message_id);
    }
}

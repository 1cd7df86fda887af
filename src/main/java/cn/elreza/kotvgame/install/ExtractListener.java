/*
 * Receives extraction callbacks: total size, cumulative byte progress, an error message, or
 * completion.
 */
package cn.elreza.kotvgame.install;

public interface ExtractListener {
    public void onTotalSize(long totalSize);

    public void onError(String errorInfo);

    public void onProgress(long fileSize);

    public void onFinished();
}

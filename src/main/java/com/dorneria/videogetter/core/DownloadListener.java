/*
 * Callback contract for download progress: setup, refresh, completion by task name, and failure.
 */
package com.dorneria.videogetter.core;

public interface DownloadListener {

    public void initialize();

    public void fresh();

    public void finish(String taskName);

    public void onException(Throwable t);

}

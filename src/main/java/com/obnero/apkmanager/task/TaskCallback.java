/*
 * Notified by the load and scan tasks once their results reach the adapter.
 */
package com.obnero.apkmanager.task;

public interface TaskCallback {
    void onComplete(Object result);
}

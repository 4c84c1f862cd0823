/*
 * Callback contract with a single no-argument method for reporting that a task has finished.
 */
package com.zendeza.framework;

public interface OnTaskCompleted {
    public void onTaskCompleted();
}

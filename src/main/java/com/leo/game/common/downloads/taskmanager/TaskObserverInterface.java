/*
 * Callback for each TaskMsg update that TaskManager's looper thread delivers.
 */
package com.leo.game.common.downloads.taskmanager;

public interface TaskObserverInterface {
    void onUpdate(TaskMsg taskMsg);
}

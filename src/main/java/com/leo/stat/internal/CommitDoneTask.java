/*
 * Queued on the upload handler after a commit, it sends the stored package files through
 * uploadFormerFiles.
 */
package com.leo.stat.internal;

class CommitDoneTask implements Runnable {
        final CommitTask task;

        CommitDoneTask(CommitTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            task.service.uploadFormerFiles();
        }
}

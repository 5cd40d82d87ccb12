/*
 * Unpacks a downloaded zip archive into a target directory on the calling thread, reporting start,
 * percent progress, cancel, failure or finish through a ProgressCallback. start runs extract,
 * which checks the paths and then reads the archive twice: a first pass lists the file entry names
 * and sums entry sizes, and a second pass writes each entry while progress is computed against
 * that sum. cancel sets a shared flag that the read loops check, so a cancelled run stops at the
 * next entry or buffer.
 */
package com.amap.api.col.offline;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * zip文件解压。
 */
public final class ZipExtractor {
    /**
     * Created once by the constructor from the request's zip and unzip paths; start and cancel
     * both act on it.
     */
    private TaskInfo task;
    /**
     * ZipExtractor构造函数
     *
     * @param request  {@link DownloadRequest}
     * @param callback {@link ProgressCallback}
     */
    public ZipExtractor(DownloadRequest request, ProgressCallback callback) {
        task = new TaskInfo(request, callback);
    }

    /**
     * Shared between TaskInfo and the read loops; once set it is never cleared, so a later start
     * just reports cancel again.
     */
    public static final class CancelFlag {
        public boolean cancelled = false;
    }

    private static final class TaskInfo {
        private String zipPath;
        private String targetDir;
        private ProgressCallback callback = null;
        private CancelFlag cancelFlag = new CancelFlag();
        /**
         * Names of the file entries, each followed by ";", set after the first pass; stays null if
         * that pass stored none.
         */
        private String entryNames;

        public TaskInfo(DownloadRequest request, ProgressCallback callback) {
            zipPath = request.getZipPath();
            targetDir = request.getUnzipPath();
            this.callback = callback;
        }

        public final String getZipPath() {
            return zipPath;
        }

        public final void setEntryNames(String entryNames) {
            // An empty string is not stored, so an archive holding only directories leaves the
            // names null and onUnzipFinished receives null. Example: one file entry "a" gives
            // "a;", length 2, which is stored.
            if (entryNames.length() > 1) {
                this.entryNames = entryNames;
            }
        }

        public final String getTargetDir() {
            return targetDir;
        }

        public final String getEntryNames() {
            return entryNames;
        }

        public final CancelFlag getCancelFlag() {
            return cancelFlag;
        }

        public final ProgressCallback getCallback() {
            return callback;
        }

        public final void cancel() {
            cancelFlag.cancelled = true;
        }
    }

    /**
     * zip文件解压回调类
     *
     */
    public interface ProgressListener {
        /**
         * 当前解压进度
         */
        void onProgress(long progress);

        /**
         * 解压失败
         */
        void onError();
    }

    /**
     * Accepts only plain names: any "..", slash, backslash or percent sign rejects the entry, so
     * archives with subfolders are refused.
     */
    private static boolean isSafeEntryName(String str) {
        if (str.contains("..") || str.contains("/") || str.contains("\\") || str.contains("%")){
            return false;
        }
        return true;
    }
    /**
     * Creates missing ancestors from the top down, because the recursion reaches the first
     * existing directory before any mkdir runs.
     */
    private static void ensureParentDir(File file) {
        File parent = file.getParentFile();
        if (!parent.exists()) {
            ensureParentDir(parent);
            parent.mkdir();
        }
    }

    private static void extractEntries(
            File targetDir,
            ZipInputStream zipIn,
            long totalSize,
            ProgressListener listener,
            CancelFlag cancelFlag) throws Exception {
        // Running count of bytes written over all entries so far, handed to copyStream so
        // percentages are cumulative across the archive.
        int bytesRead = 0;
        ZipEntry zipEntry;
        while ((zipEntry = zipIn.getNextEntry()) != null) {
            // Checked once per entry; a cancel inside an entry is handled by copyStream, after
            // which this check ends the loop at the next entry.
            if (cancelFlag != null && cancelFlag.cancelled) {
                zipIn.closeEntry();
                break;
            }

            String path = targetDir.getPath() + File.separator + zipEntry.getName();
            // Unlike the first pass, this check also covers directory entries; an unsafe name
            // stops extraction at once with onError, leaving the earlier entries written.
            if (!isSafeEntryName(zipEntry.getName())) {
                if (listener != null) {
                    listener.onError();
                }
                return;
            }

            File target = new File(path);
            // Since safe names hold no separator, the parent is the target directory itself, which
            // extract has already created.
            ensureParentDir(target);
            if (zipEntry.isDirectory()) {
                // 如果是文件夹就创建
                target.mkdirs();
            } else {
                bytesRead += copyStream(target, zipIn, bytesRead, totalSize, listener, cancelFlag);
            }
            zipIn.closeEntry();
        }
    }

    private static void collectAndExtract(File zipFile, File targetDir, ProgressListener listener, TaskInfo info)
            throws Exception {
        // Sum of entry sizes from the first pass; ZipEntry.getSize returns -1 when the size is not
        // known from the header, and a sum of zero or less turns off progress reports.
        long totalSize = 0;
        StringBuffer entryNamesBuffer = new StringBuffer();
        ZipEntry zipEntry;
        FileInputStream fis;
        CheckedInputStream checkedIs;
        ZipInputStream zipIn;
        CancelFlag cancelFlag = info.getCancelFlag();
        // First pass: only headers are read, with closeEntry skipping each entry's data.
        try {
            fis = new FileInputStream(zipFile);
            checkedIs = new CheckedInputStream(fis, new CRC32());
            zipIn = new ZipInputStream(checkedIs);

            while ((zipEntry = zipIn.getNextEntry()) != null) {
                // On cancel the streams close here; the second pass still opens the file but stops
                // at its first entry.
                if (cancelFlag != null && cancelFlag.cancelled) {
                    zipIn.closeEntry();
                    zipIn.close();
                    checkedIs.close();
                    fis.close();
                    break;
                }
                if (!zipEntry.isDirectory()){
                    // Breaking here ends only the first pass; the second pass below still runs,
                    // writes the entries before the unsafe one and calls onError again when it
                    // reaches it.
                    if (!isSafeEntryName(zipEntry.getName())) {
                        listener.onError();
                        break;
                    }
                    entryNamesBuffer.append(zipEntry.getName()).append(";");
                }
                // Directory entries add to the total too.
                totalSize += zipEntry.getSize();
                zipIn.closeEntry();
            }
            info.setEntryNames(entryNamesBuffer.toString());
            zipIn.close();
            checkedIs.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Second pass on fresh streams, since the first ones were read to the end and closed.
        fis = new FileInputStream(zipFile);
        checkedIs = new CheckedInputStream(fis, new CRC32());
        zipIn = new ZipInputStream(checkedIs);
        extractEntries(targetDir, zipIn, totalSize, listener, cancelFlag);
        zipIn.close();
        checkedIs.close();
        fis.close();
    }

    /**
     * Writes the current entry to output and returns the bytes written for this entry alone;
     * writedSize is the total before it, so progress uses the running sum. Example: totalSize 4096
     * with 2048 written before, and a 1024-byte read brings writed to 3072 and reports 75.
     */
    private static int copyStream(
            File output,
            ZipInputStream zipIn,
            long writedSize,
            long totalSize,
            ProgressListener listener, CancelFlag cancelFlag) throws Exception {
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(output));
        byte[] buffer = new byte[1024];
        int len;
        long writed = writedSize;
        long size = writedSize;
        while ((len = zipIn.read(buffer, 0, buffer.length)) != -1) {
            // A cancel stops mid-entry: the stream closes and the partial count returns, leaving a
            // partly written file.
            if (cancelFlag != null && cancelFlag.cancelled) {
                bos.close();
                return (int) (writed - size);
            }
            bos.write(buffer, 0, len);
            writed += len;
            // Progress needs a positive total and a listener; the second cancel check skips the
            // report for a read that completed after cancel, and the next loop turn then returns.
            if (totalSize > 0 && listener != null) {
                long percent = (writed * 100 / totalSize);
                if (cancelFlag != null && cancelFlag.cancelled) {
                    continue;
                } else {
                    listener.onProgress(percent);
                }
            }
        }
        bos.close();
        return (int) (writed - size);
    }

    private static void extract(TaskInfo info) {
        if (info == null) {
            return;
        }
        final ProgressCallback callback = info.getCallback();
        if (callback != null) {
            // Sent before any check, so even a run that fails on its paths first reports a start.
            callback.onUnzipStart();
        }
        String zipPath = info.getZipPath();
        String targetDir = info.getTargetDir();
        // Empty paths, like a missing zip file below, end the run: reported as cancel if cancel
        // was already requested, otherwise as failure.
        if (TextUtils.isEmpty(zipPath) || TextUtils.isEmpty(targetDir)) {
            if (info.getCancelFlag().cancelled) {
                if (callback != null) {
                    callback.onCancel();
                }
            } else {
                if (callback != null) {
                    callback.onUnzipFailed();
                }
            }
            return;
        }

        File file = new File(zipPath);
        if (!file.exists()) {
            if (info.getCancelFlag().cancelled) {
                if (callback != null) {
                    callback.onCancel();
                }
            } else {
                if (callback != null) {
                    callback.onUnzipFailed();
                }
            }
            return;
        }

        File targetFile = new File(targetDir);
        if (!targetFile.exists()) {
            // mkdirs also creates any missing parents of the target directory.
            targetFile.mkdirs();
        }

        // A one-element array lets the anonymous listener record a failure that extract reads
        // after collectAndExtract returns.
        final boolean[] failed = {false};
        ProgressListener progressListener = new ProgressListener() {
            @Override
            public void onProgress(long progress) {
                // Exceptions from the callback's progress handler are swallowed so they cannot
                // abort extraction.
                try{
                    if (callback != null) {
                        callback.onUnzipProgress(progress);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onError() {
                // Setting the flag keeps extract from reporting onUnzipFinished after the passes
                // return.
                failed[0] = true;
                if (callback != null) {
                    callback.onUnzipFailed();
                }
            }
        };

        try {
            // A cancel requested before this point is reported here and the run still goes on;
            // both passes then stop at their first entry and onCancel is reported again below.
            if (info.getCancelFlag().cancelled) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
            collectAndExtract(file, targetFile, progressListener, info);
            // Checked before the cancel flag, so a run that both failed and was cancelled reports
            // only the failure.
            if (failed[0]) {
                return;
            }
            if (info.getCancelFlag().cancelled) {
                if (callback != null) {
                    callback.onCancel();
                }
                return;
            }
            if (callback != null) {
                // Receives the ";"-joined file names from the first pass, or null when none were
                // stored.
                callback.onUnzipFinished(info.getEntryNames());
            }
        } catch (Throwable e) {
            // Any Throwable, including stream errors from the second pass, becomes onCancel or
            // onUnzipFailed depending on the cancel flag.
            if (info.getCancelFlag().cancelled) {
                if (callback != null) {
                    callback.onCancel();
                }
            } else {
                if (callback != null) {
                    callback.onUnzipFailed();
                }
            }
        }
    }

    /**
     * 取消解压读取
     */
    public final void cancel() {
        if (task != null) {
            // Only sets the shared flag; a running extraction sees it at its next check.
            task.cancel();
        }
    }

    /**
     * 开始解压
     */
    public final void start() {
        if (task != null) {
            // Runs the whole extraction before returning, with every callback made on this thread.
            extract(task);
        }
    }
}

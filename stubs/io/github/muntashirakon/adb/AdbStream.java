// Stand-in for libadb-android's AdbStream (not served here): one "shell:" stream of the stand-in
// device in AbsAdbConnectionManager, backed by a `sh -c` process on this machine.
package io.github.muntashirakon.adb;

import java.io.Closeable;

public class AdbStream implements Closeable {
    private final Process process;

    AdbStream(Process process) {
        this.process = process;
    }

    public AdbInputStream openInputStream() {
        return new AdbInputStream(process.getInputStream());
    }

    @Override
    public void close() {
        process.destroy();
    }
}

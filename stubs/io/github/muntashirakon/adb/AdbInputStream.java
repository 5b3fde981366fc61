// Stand-in for libadb-android's AdbInputStream (not served here): the output of a stand-in shell
// stream (see AbsAdbConnectionManager), ending when the command ends.
package io.github.muntashirakon.adb;

import java.io.IOException;
import java.io.InputStream;

public class AdbInputStream extends InputStream {
    private final InputStream output;

    AdbInputStream(InputStream output) {
        this.output = output;
    }

    @Override
    public int read() throws IOException {
        return output.read();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return output.read(buffer, offset, length);
    }

    @Override
    public int available() throws IOException {
        return output.available();
    }

    @Override
    public void close() throws IOException {
        output.close();
    }
}

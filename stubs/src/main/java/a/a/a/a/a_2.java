package a.a.a.a;

import java.io.Closeable;

import org.apache.commons.io.IOUtils;

/** Stand-in for commons-io's quiet close. */
public class a_2 {

    public static void a(Closeable c) {
        IOUtils.closeQuietly(c);
    }
}

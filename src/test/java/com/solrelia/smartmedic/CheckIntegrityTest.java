/*
 * Robolectric test that writes a 200 KB zero-filled file and signature files into the app's files
 * directory. It checks that CheckIntegrity.verifyFile returns false, as does verifyAll with its
 * flag set.
 */
package com.solrelia.smartmedic;

import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CheckIntegrityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A file and a well-formed signature made here: the hidden expected key refuses them, without an error on the way; so are a short and an odd-length signature. */
    @Test
    public void refusesUnsignedFiles() throws Exception {
        File engine = new File(context.getFilesDir(), "engine.so");
        FileOutputStream out = new FileOutputStream(engine);
        out.write(new byte[200 * 1024]);
        out.close();
        File signature = new File(context.getFilesDir(), "engine.sig");
        out = new FileOutputStream(signature);
        // 512 writes of "ab" give a 1024-character signature made only of hex digits.
        for (int i = 0; i < 512; i++) out.write("ab".getBytes());
        out.close();
        assertFalse(CheckIntegrity.verifyFile(context, engine.getPath(), signature.getPath()));
        assertFalse(CheckIntegrity.verifyAll(context, true));
        // A four-character and a three-character signature: one is short and one has an odd
        // length.
        for (String shortOrOdd : new String[] {"abcd", "abc"}) {
            out = new FileOutputStream(signature);
            out.write(shortOrOdd.getBytes());
            out.close();
            assertFalse(CheckIntegrity.verifyFile(context, engine.getPath(), signature.getPath()));
        }
    }
}

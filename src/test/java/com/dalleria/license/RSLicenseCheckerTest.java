package com.dalleria.license;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RSLicenseCheckerTest {

    @Test
    public void licenceFileIsRefusedAndLeavesNoOptions() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File licenseFile = new File(context.getFilesDir(), "license.dat");
        Files.write(licenseFile.toPath(),
                "<license><schema><options>NOROOT</options></schema></license>".getBytes(StandardCharsets.UTF_8));

        RSLicenseChecker checker = RSLicenseChecker.getInstance(context);
        assertTrue(checker.checkLicenseData(Files.readAllBytes(licenseFile.toPath())) < 0);
        assertFalse(checker.doubleCheckLicense());
        assertNull(checker.getSchema_Options());
    }

}

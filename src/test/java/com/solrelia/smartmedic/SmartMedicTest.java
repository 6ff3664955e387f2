/*
 * Robolectric test that calls SmartMedic.init with the site and license set but no engine present.
 * It expects a plain Exception, no native library loaded and SmartMedic's lock released.
 */
package com.solrelia.smartmedic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;


import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.SmartMedicJni;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmartMedicTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** As IntroActivity starts it: without a signed engine the integrity check refuses, init says so and no engine is loaded. */
    @Test
    public void initRefusesWithoutEngine() {
        Constants.site_id = "site";
        Constants.license_key = "key";
        Exception refused = null;
        try {
            SmartMedic.init(context);
        } catch (Exception e) {
            refused = e;
        }
        // Comparing getClass() with Exception.class fails for any subclass, and this line throws
        // NullPointerException if init returned normally.
        assertEquals(Exception.class, refused.getClass());
        assertFalse(SmartMedicJni.loaded);
        assertFalse(SmartMedic.lock.isLocked());
    }
}

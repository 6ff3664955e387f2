package com.solrelia.smartmedic.core;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigDaoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Before the engine's archive brings DatabaseManager1's database, the store reads empty and a save is dropped. */
    @Test
    public void storeWithoutDatabaseIsEmpty() throws Exception {
        ConfigDao dao = new ConfigDao();
        // The save is dropped without throwing, since nothing here catches.
        dao.saveConfig(context, "version", "7");
        assertTrue(dao.loadConfig(context).isEmpty());
    }
}

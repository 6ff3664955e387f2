package com.WellaVik.mVaccine.b2b2c.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.WellaVik.mVaccine.isol.IMvcIsolService;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * The isolated-process service behind IMvcIsolService: from a process that Magisk's hiding does not cover,
 * it looks for Magisk's mounts in this process's mount table.
 */
public final class MvcIsolService extends Service {
    private final IMvcIsolService.Stub binder = new IMvcIsolService.Stub() {
        @Override
        public boolean isMagiskPresent() {
            return hasMagiskMount();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private static boolean hasMagiskMount() {
        // /proc/self/mounts is the mount table as this process sees it. A read error counts as no
        // Magisk.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/mounts"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // Matches anywhere in the line, ignoring case: device, mount point, type or
                // options.
                if (line.toLowerCase(Locale.ROOT).contains("magisk")) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}

/*
 * On click, gathers the marked entries of the fragment's item list into its selectedItems list,
 * then launches one activity per selected entry, so a single click can open several screens in
 * turn.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.WellaVik.mVaccine.b2b2c.util.StringCodec;
import com.string.cipher.core.StringCipher;

import java.util.Map;

final class OpenLinksClickListener implements View.OnClickListener {
    final UiScanResultFragment fragment;

    OpenLinksClickListener(UiScanResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if(fragment.items.size() >= 1) {
            for(Object rawItem : fragment.items) {
                Map item = (Map)rawItem;
                // Each entry's status string is compared with a literal; only matching entries are
                // appended, so one click adds at most as many entries as items holds.
                String status = (String)item.get(StringCodec.decode(""));
                if(status.equals("")) {
                    fragment.selectedItems.add(item);
                }
            }
            if(fragment.selectedItems.size() > 0) {
                for(int i = 0; i < fragment.selectedItems.size(); i++) {
                    Map selectedItem = (Map)fragment.selectedItems.get(i);
                    String url = (String)selectedItem.get(StringCipher.decode(""));
                    Intent intent = new Intent(StringCodec.decode(""));
                    // The data URI is a decoded prefix followed by the entry's url value, and the
                    // request code is the entry's position, so results come back as 0, 1, 2 and so
                    // on in selectedItems order.
                    intent.setData(Uri.parse(StringCipher.decode("") + url));
                    fragment.startActivityForResult(intent, i);
                }
            }
        }
    }
}

// Stand-in for androidx.emoji2:emoji2-bundled (not served here), which ships an emoji font inside the
// app. No bundled font is present: the loader reports that, and EmojiCompat ends in its own failed state.
package androidx.emoji2.bundled;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.emoji2.text.EmojiCompat;

import java.io.FileNotFoundException;

public class BundledEmojiCompatConfig extends EmojiCompat.Config {
    public BundledEmojiCompatConfig(@NonNull Context context) {
        super(new EmojiCompat.MetadataRepoLoader() {
            @Override
            public void load(@NonNull EmojiCompat.MetadataRepoLoaderCallback loaderCallback) {
                // This always fails; the library loads its bundled font.
                loaderCallback.onFailed(new FileNotFoundException("No bundled emoji font is present"));
            }
        });
    }
}

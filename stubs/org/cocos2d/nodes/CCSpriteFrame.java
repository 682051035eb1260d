// Stand-in for the cocos2d-android engine: one image of the app's assets, known by its pixel size.
package org.cocos2d.nodes;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import android.graphics.BitmapFactory;

import org.cocos2d.types.CGSize;

public class CCSpriteFrame {
    private static final Map<String, CCSpriteFrame> loaded = new HashMap<String, CCSpriteFrame>();
    final String file;
    final CGSize size;

    private CCSpriteFrame(String file, CGSize size) {
        this.file = file;
        this.size = size;
    }

    /** Reads the PNG's size from the assets; a missing file fails as it does in the engine. */
    static CCSpriteFrame load(String file) {
        CCSpriteFrame frame = loaded.get(file);
        if (frame == null) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try (InputStream in = CCDirector.sharedDirector().getActivity().getAssets().open(file)) {
                BitmapFactory.decodeStream(in, null, o);
            } catch (IOException e) {
                throw new RuntimeException("image not found: " + file, e);
            }
            frame = new CCSpriteFrame(file, CGSize.make(o.outWidth, o.outHeight));
            loaded.put(file, frame);
        }
        return frame;
    }
}

// Stand-in for the AnyThink (TopOn) SDK's ATNativeImageView: an ImageView fed by a URL.
package com.anythink.nativead.api;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ATNativeImageView extends ImageView {
    public ATNativeImageView(Context context) { super(context); }
    public ATNativeImageView(Context context, AttributeSet attrs) { super(context, attrs); }

    /** Shows the image at url (local content/file/resource URIs; remote ones stay blank). */
    public void setImage(String url) { setImageURI(url == null ? null : Uri.parse(url)); }
}

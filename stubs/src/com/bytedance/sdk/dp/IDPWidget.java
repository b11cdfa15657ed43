// Stand-in for the drama-content SDK's widget (feed or drama detail) hosted as a fragment.
package com.bytedance.sdk.dp;

import androidx.fragment.app.Fragment;

public interface IDPWidget {
    Fragment getFragment();

    void refresh();

    void destroy();

    int getCurrentDramaIndex();

    void setCurrentDramaIndex(int index);
}

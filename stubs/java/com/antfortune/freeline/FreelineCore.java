/* Stand-in for Freeline's FreelineCore (incremental hot-reload during development builds): no Freeline server runs
   here, so there are no patches to load and init leaves the app as it is. */
package com.antfortune.freeline;

import android.app.Application;

public class FreelineCore {

    public static void init(Application application) {
        // 没有 Freeline 服务端: 无增量补丁可加载
    }
}

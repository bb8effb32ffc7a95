/*
 * Holds the permission name string used for communication with the push service.
 */
package com.prisatix.zzhuixingchezhu.cyx;

public final class Manifest {
    public static final class permission {
        public static final String cyx = "getui.permission.GetuiService.com.prisatix.zzhuixingchezhu.cyx";//允许与推送服务通信
    }
}

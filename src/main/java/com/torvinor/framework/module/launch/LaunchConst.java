/*
 * Function-name strings for the launch module, each built by prefixing BASE.
 */
package com.torvinor.framework.module.launch;

public interface LaunchConst {
    /**
     * Changing BASE renames every constant below at once, for example SHOW_NOTIFICATION becomes
     * BASE + "show_notification".
     */
    String BASE = "launch_";

    String SHOW_NOTIFICATION = BASE + "show_notification";
    String DEL_NOTIFICATION = BASE + "del_notification";
    String IS_PERMISSION_OPEN = BASE + "is_permission_open";
    String REQUEST_PERMISSION = BASE + "request_permission";
    String IS_NOTIFICATION_OPEN = BASE + "is_notification_open";
    String OPEN_NOTIFICATION_SETTING = BASE + "open_notification_setting";
    String GET_DISK_FREE_SPACE = BASE + "get_disk_free_space";

    String OPEN_URL = BASE + "open_url";

    String SHOW_USER_AGREEMENT_WITH_PARAMETERS = BASE + "show_user_agreement_with_parameters";
    String SHOW_USER_AGREEMENT = BASE + "show_user_agreement";
}

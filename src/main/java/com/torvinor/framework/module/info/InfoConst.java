/*
 * Function-name strings for the info module, each carrying an "info_" prefix so they cannot clash
 * with names from other modules.
 */
package com.torvinor.framework.module.info;

public interface InfoConst {
    String SET_LANGUAGE = "info_set_language";
    String SET_ENV = "info_set_env";
    String GET_CHANNEL_ID = "info_get_channel_id";
    String GET_SUB_CHANNEL_ID = "info_get_sub_channel_id";
    String GET_DEVICE_ID = "info_get_device_id";
    String SET_DOMAIN_PREFIX = "info_set_domain_prefix";

    /**
     * 设置主动传入deviceId
     */
    String SET_DEVICE_ID = "info_set_device_id";
    /**
     * The value spells out "parameters", so it does not match the constant's name.
     */
    String SET_GAME_PARAMS = "info_set_game_parameters";
    String SET_GAME_VERSION = "info_set_game_version";
}

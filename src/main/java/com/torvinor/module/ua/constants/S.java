/*
 * String keys rather than display text: ExWebView passes NETWORK_TIME_OUT, CHECK_NETWORK and
 * REFRESH to UPTools.getString to get the wording for its network-error cover. Every constant here
 * holds its own name in lower case, so a new key should follow the same form.
 */
package com.torvinor.module.ua.constants;

public interface S {
    String CHECK_NETWORK = "check_network";
    String REFRESH = "refresh";
    String CANCEL = "cancel";
    String AGREE = "agree";
    String REFUSE = "refuse";
    String RE_READ = "re_read";
    String EXIT = "exit";
    String NETWORK_TIME_OUT = "network_time_out";
    String ACCEPT = "accept";
    String PRIVACY = "privacy";

    /**
     * The user agreement keys share the user_agreement_ prefix in both the constant name and its
     * value, which keeps them grouped apart from the general dialog and button keys above.
     */
    String USER_AGREEMENT = "user_agreement";
    String USER_AGREEMENT_TITLE = "user_agreement_title";
    String USER_AGREEMENT_AGREE_TIPS = "user_agreement_agree_tips";
    String USER_AGREEMENT_REFUSE_TIPS = "user_agreement_refuse_tips";

    String USER_AGREEMENT_LINK_CLICK_DESC = "user_agreement_link_click_desc";


    String USER_AGREEMENT_REQUIRED = "user_agreement_required";
    String USER_AGREEMENT_OPTIONAL = "user_agreement_optional";
    String USER_AGREEMENT_ALL_AGREE = "user_agreement_all_agree";

    String USER_AGREEMENT_CONTENT = "user_agreement_content";
    String USER_AGREEMENT_UPDATE_TITLE = "user_agreement_update_title";
    String USER_AGREEMENT_UPDATE_CONTENT = "user_agreement_update_content";

    String USER_AGREEMENT_NOTICE_PRIVACY = "user_agreement_notice_privacy";
    String USER_AGREEMENT_NOTICE_UA = "user_agreement_notice_ua";

    String USER_AGREEMENT_MARKETING_UPDATE_TITLE = "user_agreement_marketing_update_title";
    String USER_AGREEMENT_MARKETING_CONTENT = "user_agreement_marketing_content";
}

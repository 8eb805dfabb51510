/*
 * Shared string and integer keys, grouped in nested interfaces: module names, cross-module
 * function names, per-module result codes, parameter keys and per-module function names. A call is
 * identified by pairing a module name with a function string. Some strings repeat across modules:
 * Notice.ENTER_GAME and Push.ENTER_GAME are both "enter_game", so only the target module tells
 * them apart. Likewise, a code such as -1 means failure for Share but refusal for UserAgreement.
 */
package com.torvinor.framework.base;

public interface ComboConst {
    interface ModuleName {
        String LOGIN = "login";//登录
        String WEB = "web";//内嵌网页
        String INFO = "info";
        String SHARE = "share";//分享
        String REPORT = "report";//数据上报
        String LAUNCH = "launch";//启动、通用数据实现
        String NOTICE = "notice";//游戏内公告模块
        String PUSH = "push";//消息推送模块
        String USER_AGREEMENT = "user_agreement";//用户协议模块
    }

    /**
     * These values carry their scope in a prefix: "login_" for login-only calls and "all_" for
     * calls meant for every module.
     */
    interface FuncName {
        String CREATE_ROLE = "login_create_role";
        String ENTER_GAME = "login_enter_game";
        String LEVEL_UP = "login_level_up";
        String PAY_WITH_ACCOUNT = "login_pay_with_account";


        String SET_LANGUAGE = "all_set_language";
        /**
         * This is "all_set_env", distinct from ModuleCallFuncName.ALL.SET_ENV, which is the bare
         * "set_env".
         */
        String SET_ENV = "all_set_env";
    }

    interface ModuleCallCode {
        interface Share {
            /**
             * Share codes are all negative, so any value below zero is a failed share.
             */
            int SHARE_FAILED = -1;//失败或者平台不支持
            int SHARE_CANCEL = -2;//分享取消（用户取消）
            int SHARE_NOT_INSTALLED = -3;//用户未安装客户端
        }
        interface UserAgreement {
            int REFUSE = -1;//拒绝
            /**
             * AGREE equals ComboResult.SUCCESS (0), so a zero result reads as success either way.
             */
            int AGREE  = 0; //同意、 或者界面调用隐藏时
            int NOT_SHOW = 1;//不用展示
            int SHOW = 2;//展示
        }
    }

    interface ModuleCallParamsKey {
        interface Common {
            String UID = "uid";
            String TOKEN = "token";
            String LANGUAGE = "language";
            String GUEST = "guest";
            /**
             * RET, MSG and DATA are the three keys a callback payload uses for its code, message
             * and body.
             */
            String RET = "ret";//回调时错误码
            String MSG = "msg";//回调时错误时的提示信息
            String DATA = "data";//回调时的数据
            String COUNTRY_CODE = "country_code";//地区
            String ENV = "env";
            String FUNC_NAME = "funcName";
        }

        interface Web {
            String WEBVIEW_NAME = "webViewName";
            String CALLBACK_NAME = "callbackName";
        }
    }

    interface ModuleCallFuncName {
        interface Login {
            String HAS_LOGIN_INFO = "has_login_info";
            String GET_STRING = "get_string";
            String GET_OPEN_ID = "get_open_id";
            String GET_COMBO_TOKEN = "get_combo_token";
            String GET_ACCOUNT_TYPE = "get_account_type";
            String GET_ROLE_ID = "get_role_id";
            String GET_ICON_PATH = "get_icon_path";
            String GET_REGION = "get_region";
            String GET_LEVEL = "get_level";
        }

        interface ALL {
            String SET_ENV = "set_env";
        }

        interface Notice {
            String SET_URLS = "set_urls";
            String SET_PIC_SWITCH = "set_pic_switch";
            String SET_GAME_CONFIG = "set_game_config";
            String LOGOUT = "logout";
            String ENTER_GAME = "enter_game";
            String SET_SERVER_ID = "set_server_id";
            String LEVEL_UP = "level_up";
        }

        interface Push {
            String SET_ALIAS_TYPE = "set_alias_type";
            String ENTER_GAME = "enter_game";

        }

        interface UserAgreement {
            String SHOW_USER_AGREEMENT_WITH_PARAMETERS = "show_user_agreement_with_parameters";
            String SHOW_USER_AGREEMENT = "show_user_agreement";
            String LOAD = "load";
            String HIDE = "hide";
            String SET_IS_OPEN = "set_is_open";
        }

        interface Share {
            String SHARE = "share";
        }
    }


}

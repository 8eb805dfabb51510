package com.torvinor.support.base

//---------------------云发行域名-----------------
const val HTTP_CHINA = "https://api-cn.sdk.example/"
/**
 * Every base ends in "/", so callers append relative paths with no leading slash.
 */
const val HTTP_CHINA_PRE = "https://pre-cn.sdk.example/"
const val HTTP_CHINA_DEV = "https://dev-cn.sdk.example/"
const val HTTP_CHINA_PTS = "https://pts-cn.sdk.example/"
const val HTTP_CHINA_BATE = "https://beta-cn.sdk.example/"
const val HTTP_CHINA_BATE_PRE = "https://beta-qa-cn.sdk.example/"
const val HTTP_CHINA_HOTFIX = "https://hotfix-cn.sdk.example/"
const val HTTP_SANDBOX = "https://sandbox-cn.sdk.example/"
const val HTTP_OS = "https://api-os.sdk.example/"
const val HTTP_OS_PRE = "https://pre-os.sdk.example/"
const val HTTP_OS_DEV = "https://dev-os.sdk.example/"
const val HTTP_OS_BETA = "https://beta-os.sdk.example/"
const val HTTP_OS_HOTFIX = "https://hotfix-os.sdk.example/"
const val HTTP_OS_SANDBOX = "https://sandbox-os.sdk.example/"
const val HTTP_CDN_CHINA = "https://static-cn.sdk.example/"
/**
 * Same host as HTTP_CHINA_DEV; only the constant name marks it as the CDN base.
 */
const val HTTP_CDN_CHINA_DEV = "https://dev-cn.sdk.example/"
const val HTTP_CDN_CHINA_PTS = "https://pts-cn.sdk.example/"
const val HTTP_CDN_OS = "https://static-os.sdk.example/"
const val HTTP_CDN_OS_DEV = "https://dev-os.sdk.example/"
const val HTTP_CDN_SANDBOX = "https://sandbox-static-cn.sdk.example/"
const val HTTP_CONFIG_CENTER_CDN_CHINA_DEV = "https://dev-static-cn.sdk.example/config/"
const val HTTP_TAKUMI_CHINA = "https://api-platform-cn.sdk.example/"

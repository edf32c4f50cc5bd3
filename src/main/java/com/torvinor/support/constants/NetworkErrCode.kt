package com.torvinor.support.constants

/**
 * 网络错误码
 */
enum class NetworkErrCode(val code: String) {

    // 没有错误，
    NO_ERROR("0"),

    //未知错误
    UNKONOWN_EXCEPTION("-1"),

    //路由异常异常
    ROUTE_EXCEPTION("-2"),

    //主机异常
    HOST_EXCEPTION("-3"),

    //http请求超时
    TIMEOUT_EXCEPTION("-4"),

    // 数据传输异常
    IO_EXCEPTION("-5"),

    // 网络请求异常
    REQUEST_EXCEPTION("-6"),

    // 域名解析异常异常
    DOMAIN_EXCEPTION("-7"),
}

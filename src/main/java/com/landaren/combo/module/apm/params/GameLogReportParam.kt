/*
 * Describes one game-log report; Gson writes logType, stackTrace and dataJson under snake_case
 * keys, and priority defaults to -1.
 */
package com.landaren.combo.module.apm.params

import com.google.gson.annotations.SerializedName

data class GameLogReportParam(
    var title: String?,// 标题
    @SerializedName("log_type")
    var logType: String?,// 日志类型
    @SerializedName("stack_trace")
    var stackTrace: String?,// 描述
    var priority: Int = -1,// 日志打印级别
    @SerializedName("gamelog_custom_data")
    var dataJson: String?// 额外数据
)

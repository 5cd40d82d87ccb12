package com.dortalor.tuanpin.entity

/**
 * Sort is nullable, so any ordering by it must decide where null entries go.
 */
data class HomeButtonEntity(val description: String?, // string 描述
                            val editTime: String?, // string 编辑时间
                            val id: String?, // string id
                            val label: String?, // string 标签
                            val sort: Int?, // integer 排序字段
                            val remarks: String? //  string 备注
)

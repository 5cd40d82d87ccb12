/*
 * Groups two mutable ReqResult holders, one wrapping a list of SecKillThemeListEntity and one a
 * SecKillJoinListEntity.
 */
package com.dortalor.tuanpin.entity

class SecKillFragmentEntity {
    /**
     * Both properties start null and stay null until a caller assigns them, so readers must handle
     * an unset value.
     */
    var themeListData: ReqResult<List<SecKillThemeListEntity>>? = null
    var joinData: ReqResult<SecKillJoinListEntity>? = null
}

/*
 * Holds the fixed addresses the app calls: H5 pages under one web base, REST endpoints under a
 * base host read from EnvConfig.getBaseUrl(), and a few absolute hosts. Every entry is a val on a
 * singleton object, so each string is built once, in declaration order, the first time the object
 * is touched, and callers only read the results. Each endpoint is the API base followed by a path.
 * Several properties hold the same path under different names, and the H5 home string is written
 * out in full rather than derived from the web base.
 */
package app.session

import app.util2.EnvConfig

/**
 * As a Kotlin object, its initializers run once, on first access, so the base URL it captures
 * stays fixed afterwards even if the environment setting later returns something else.
 */
object ApiUrls {
    /**
     * Read a single time at initialization, and every API property below is built from it. It
     * should carry no trailing slash, or each path gets a doubled "/".
     */
    private val apiHostUrl: String = EnvConfig.getBaseUrl()      //api主机连接
    /**
     * Base for the H5 pages below. Properties initialize top to bottom, so it must stay above the
     * pages that append to it.
     */
    private val h5BaseUrl: String = "https://admin.example/h5"           //h5页面主机连接
    /**
     * This and chainAppUrl are literal hosts, not derived from either base, so switching the
     * environment through EnvConfig leaves them unchanged.
     */
    val shopHostUrl: String = "http://store.example"                     //商品详情页主机连接
    val chainAppUrl: String = "http://chain.example"                     //chain app link, opened by "go now" on BlindBoxRecordActivity
    //H5页面
    val privacyPageUrl = h5BaseUrl + "/privacy"                                     //隐私协议
    val userLogonPageUrl = h5BaseUrl + "/userLogon"                                 //用户服务协议
    val inviteFriendsPageUrl = h5BaseUrl + "/InviteFriends"                         //邀请好友注册H5页面
    /**
     * A literal equal to h5BaseUrl's current text, not a reference to it, so editing h5BaseUrl
     * will not move this value.
     */
    val h5Home = "https://admin.example/h5"                                         //首页
    val seckillPageUrl = h5BaseUrl + "/seckill"                                     //秒杀H5页面
    val groupPageUrl = h5BaseUrl + "/group"                                         //拼购H5页面
    val commercePageUrl = h5BaseUrl + "/commerce"                                   //商学院
    //API接口
    private val apiBaseUrl = apiHostUrl
    private val TokenRefreshUrl = "$apiBaseUrl/auth/refresh-token"                  //刷新令牌
    /**
     * With an API base B this resolves to B + "/activities/api/adv-config/index"; every
     * "$apiBaseUrl" entry below is built the same way.
     */
    val advConfigIndexUrl = "$apiBaseUrl/activities/api/adv-config/index"           //广告页配置
    val appIconUrl = "$apiBaseUrl/user/common/dict/item/app-icon"                   //小程序页脚图标获取
    val secKillIndexUrl = "$apiBaseUrl/activities/api/sec-kill/index"               //秒杀轮播图
    val classUrl = "$apiBaseUrl/class"                                              //首页金刚位
    val smsCodeSendUrl = "$apiBaseUrl/user/api/sms/code/send"                       //获取验证码
    val paymentTypeUrl = "$apiBaseUrl/user/common/payment-type"                     //支付方式
    val loginMsgUrl = "$apiBaseUrl/user/api/login/msg"                              //短信验证码登录
    val normalLoginUrl = "$apiBaseUrl/user/api/login/normal"                        //密码登录
    val wechatLoginUrl = "$apiBaseUrl/user/api/wechat/app/login"                    //微信登录
    val registerUrl = "$apiBaseUrl/user/api/login/register"                         //注册
    val forgetPwdSmsUrl = "$apiBaseUrl/user/api/sms/forget-pwd"                     //忘记密码短信
    val wechatBindingUrl = "$apiBaseUrl/user/api/wechat/app/binding"                //微信绑定
    val editPaidPasswordUrl = "$apiBaseUrl/user/api/user/edit-paid-psd"             //设置支付密码
    val editPhoneUrl = "$apiBaseUrl/user/api/user/edit-phone"                       //绑定手机号
    val editBankInfoUrl = "$apiBaseUrl/user/api/user/edit-bank-info"                //绑定提现信息
    val drawingInfoUrl = "$apiBaseUrl/user/api/user-drawing/info"                   //查询提现信息绑定信息（预览绑定信息）
    val smsCodeVerifyUrl = "$apiBaseUrl/user/api/sms/code/verify"                   //修改密码短信验证
    val drawingBindingUrl = "$apiBaseUrl/user/api/user-drawing/banding"              //提现账号绑定
    val checkVersionUrl = "$apiBaseUrl/user/common/user/checkVersion"               //app版本检测
    val logoutUrl = "$apiBaseUrl/user/api/user/logout"                              //退出登录
    val robotBatchUrl = "$apiBaseUrl/user/common/user-info/robot/batch"             //虚拟订单信息提示
    val csQrCodeUrl = "$apiBaseUrl/user/common/cs-qr-code"                          //客服二维码
    /**
     * Same string as seckillTopicActsListUrl and seckillTopicActsSecondUrl. The three names are
     * separate copies, so a path change has to be made in each one.
     */
    val seckillTopicActsUrl = "$apiBaseUrl/activities/api/seckill/topic/acts"       //秒杀标题   /topic/acts
    val horseRaceLampUrl = "$apiBaseUrl/activities/api/seckill/horseRaceLamp"       //轮滚动播栏
    val seckillParticipatedCountUrl = "$apiBaseUrl/user/common/secKill-participated-count"  //秒杀活动人数
    val seckillThemesUrl = "$apiBaseUrl/user/common/sec-kill-act/themes"            //秒杀标题栏
    val seckillTopicUrl = "$apiBaseUrl/activities/api/seckill/topic"                //秒杀时间栏主题
    val seckillUrl = "$apiBaseUrl/activities/api/seckill"                           //秒杀
    val seckillTopicActsListUrl = "$apiBaseUrl/activities/api/seckill/topic/acts"   //秒杀时间栏秒杀
    val seckillActsUrl = "$apiBaseUrl/activities/api/seckill/acts"                  //拼团秒杀
    val goodsUrl = "$apiBaseUrl/goods/api/goods"                                    //秒杀商品活动详情
    val seckillTopicActsSecondUrl = "$apiBaseUrl/activities/api/seckill/topic/acts" //秒杀商品数量及时间
    val seckillOrderCommitUrl = "$apiBaseUrl/activities/api/seckill/order/commit"   //秒杀下单
    /**
     * This, seckillOrdersCopyUrl, seckillOrdersAltUrl, seckillOrdersExtraUrl and
     * seckillOrdersMoreUrl all hold the same path. The comments name the order status each is used
     * for, which the string itself does not carry.
     */
    val seckillOrdersUrl = "$apiBaseUrl/goods/api/seckill/orders"                   //秒杀订单(待付款)
    val seckillOrdersCopyUrl = "$apiBaseUrl/goods/api/seckill/orders"               //秒杀订单(待付款)
    val seckillOrdersAltUrl = "$apiBaseUrl/goods/api/seckill/orders"                //秒杀订单(待兑卡)
    val seckillActRedirectUrl = "$apiBaseUrl/activities/api/secKillAct/redirect"    //秒杀表活动跳转
    /**
     * Points at /goods/api/orders, not at the seckill orders path above, even though its comment
     * ties it to seckill payment.
     */
    val ordersUrl = "$apiBaseUrl/goods/api/orders"                                  //秒杀待付款支付用
    val seckillOrdersExtraUrl = "$apiBaseUrl/goods/api/seckill/orders"              //秒杀订单(其他状态)
    val batchApplyAfterSaleUrl = "$apiBaseUrl/goods/api/order/batch-apply-afterSale"        //已兑卡批次申请售后
    val priceTransferByOrderUrl = "$apiBaseUrl/goods/api/goods/getPriceTransferByOrder"     //已兑卡转卡价格
    val seckillOrdersMoreUrl = "$apiBaseUrl/goods/api/seckill/orders"               //秒杀订单
    val seckillOrderPayUrl = "$apiBaseUrl/goods/api/order/secKillAct/pay"           //秒杀未付款支付
    val fansEarningsUrl ="$apiBaseUrl/user/api/user-fans-stat/earnings"             //我的-徒弟-收益
    val saleStatUrl ="$apiBaseUrl/user/api/user/sale-stat"                   //我的-徒弟
    val fansPageUrl ="$apiBaseUrl/user/api/userFans/page"                   //我的—师傅
    val orderSpreadStatUrl ="$apiBaseUrl/goods/api/order-spread-stat"                  //我的-师傅/推广利润
    val mineSpreadOrderUrl ="$apiBaseUrl/user/api/user-money-record/mineSpreadOrder"     //拼团利润统计
    val commissionUrl ="$apiBaseUrl/user/api/user-money-record/commission"           //兑卡利润
    val upgradeCheckUrl ="$apiBaseUrl/user/api/user-upgrade/check-meet"                    //申请星级预览
    val upgradeApplyUrl ="$apiBaseUrl/user/api/user-upgrade/apply"                   //申请星级申请
    val addressListUrl ="$apiBaseUrl/user/api/user-address/list"                  //地址管理
    val addressAddUrl ="$apiBaseUrl/user/api/user-address/add"                   //地址添加
    val addressEditUrl ="$apiBaseUrl/user/api/user-address/edit"               //地址编辑
    /**
     * The bare address resource path; the list, add, edit, one and del entries around it extend
     * this same path with a suffix.
     */
    val addressUrl ="$apiBaseUrl/user/api/user-address"                  //地址
    val addressOneUrl ="$apiBaseUrl/user/api/user-address/one"                        //单个地址
    val addressDeleteUrl ="$apiBaseUrl/user/api/user-address/del"                        //地址删除
    val seckillGoodsSearchUrl ="$apiBaseUrl/activities/common/secKill-goods/search"                   //搜索
    val pointRecordUrl ="$apiBaseUrl/user/api/user-point-record"                  //账号积分记录
    val pointRecordListUrl ="$apiBaseUrl/user/api/user-point-record/list"                 //我的-积分等级
    val pointGoodsListUrl ="$apiBaseUrl/goods/api/goods/pointGoods/appQueryPointGoods"             //积分兑换-列表
    val pointGoodsDetailUrl ="$apiBaseUrl/goods/api/goods/pointGoods/appQueryPointGoodsById"          //积分兑换-详情
    val pointGoodsCheckUrl ="$apiBaseUrl/goods/api/goods/pointGoods/checkUserCanByWithPoint"          //积分兑换-校验
    val taskListUrl ="$apiBaseUrl/user/api/user-task/taskList"               //任务中心列表
    val taskListCountUrl ="$apiBaseUrl/user/api/user-task/taskListCount"             //任务中心列表角标数
    val taskDetailListUrl ="$apiBaseUrl/user/api/user-task/taskDetailList"             //领取任务
    private val afterTaskDetailFinishedHandlerUrl ="$apiBaseUrl/user/api/user-task/afterTaskDetailFinishedHandler" //任务处理
    val receiveTaskUrl ="$apiBaseUrl/user/api/user-task/receiveTask"               //领取积分奖励
    val pointGoodsCommitOrderUrl ="$apiBaseUrl/goods/api/goods/pointGoods/commit-order"            //积分兑换-提交订单
    val pointGoodsCancelOrderUrl ="$apiBaseUrl/goods/api/order/pointGoods/cancel"                  //积分兑换-取消订单
    /**
     * Same path as pointGoodsOrderAltUrl and pointGoodsItemUrl; the three differ only by name.
     */
    val pointGoodsOrderUrl ="$apiBaseUrl/goods/api/order/point-goods"                         //积分兑换-订单(待付款)
    val pointGoodsOrderAltUrl ="$apiBaseUrl/goods/api/order/point-goods"                     //积分兑换-订单(待兑卡)
    val pointGoodsPayUrl ="$apiBaseUrl/goods/api/order/point-good/pay"                  //积分兑换-未付款支付
    val normalOrderPayUrl ="$apiBaseUrl/goods/api/normal-order/pay"                      //普通订单支付
    val orderResellApplyUrl ="$apiBaseUrl/goods/api/order-resell/applyOrderResellById"             //申请入库
    val orderResellConfirmUrl ="$apiBaseUrl/goods/api/order-resell/confirmToStock"                //申请入库-确认入库
    val paymentInfoUrl ="$apiBaseUrl/goods/api/payment-info"                        //申请入库-支付
    val moneyRecordSimpleUrl ="$apiBaseUrl/user/api/user-money-record/simple"               //账户管理(简单)
    val moneyRecordAllUrl ="$apiBaseUrl/user/api/user-money-record/all"                 //账户管理(所有)
    val moneyRecordDetailUrl ="$apiBaseUrl/user/api/user-money-record/detail"         //账户管理(详情)
    val drawingsPageUrl ="$apiBaseUrl/user/api/drawings/page"                   //提现
    val heyGroupIconUrl ="$apiBaseUrl/user/common/hey-group-propagandist-icon"                 //队长的宣传图标
    val heyGroupSlideshowUrl ="$apiBaseUrl/activities/api/hey-group-act-slideshow/index"       //嘿，拼团一下
    /**
     * The detail endpoint below is a sibling path, hey-group-act-detail, not this path with a
     * "/detail" suffix.
     */
    val heyGroupActUrl ="$apiBaseUrl/activities/api/hey-group-act"                  //拼团活动列表
    val heyGroupActDetailUrl ="$apiBaseUrl/activities/api/hey-group-act-detail"             //拼团活动详情
    val heyGroupAuthUrl ="$apiBaseUrl/activities/api/hey-group-act/auth"                   //拼团团长分享权限
    val heyGroupJoinUrl ="$apiBaseUrl/activities/api/hey-group-act/join-group"              //参与团
    val heyGroupRecordUrl ="$apiBaseUrl/activities/api/hey-group-act-record"                   //拼团进度 /hey-group-act-record
    val heyGroupLuckyGuyUrl ="$apiBaseUrl/activities/api/hey-group-act-record/luck-guy"             //获取随机点赞用户列表
    val heyGroupOrderCommitUrl ="$apiBaseUrl/activities/api/hey-group-act/order/commit"             //拼团下单
    val mineHeyGroupUrl ="$apiBaseUrl/goods/api/order/mine-hey-group"                    //进行中列表   /mine-hey-group
    val mineHeyGroupDetailUrl ="$apiBaseUrl/goods/api/order/mine-hey-group/detail"          //进行中列表详情
    val mineHeyGroupCancelUrl ="$apiBaseUrl/goods/api/order/mine-hey-group/cancel"           //取消进行中订单
    /**
     * Same record path as heyGroupRecordUrl, but under /activities/common instead of
     * /activities/api.
     */
    val heyGroupRecordCommonUrl ="$apiBaseUrl/activities/common/hey-group-act-record"             //进行中列表（拼团进度）
    val mineHeyGroupPayUrl ="$apiBaseUrl/goods/api/order/mine-hey-group/pay"                //进行中订单立即付款
    val rechargeUrl ="$apiBaseUrl/user/api/user-recharge-record/recharge"               //账号充值
    val rechargeRecordUrl ="$apiBaseUrl/user/api/user-recharge-record"                  //充值记录
    val updateInfoUrl ="$apiBaseUrl/user/api/user/update-info"                      //修改信息
    val moneyPointUrl ="$apiBaseUrl/user/api/user-money-point"                      //积分信息
    /**
     * An absolute external address ending in "nu=", so callers append the tracking number
     * directly. It does not use apiBaseUrl and stays the same across environments.
     */
    val expressQueryUrl = "https://m.kuaidi100.com/app/query?nu="                   //物流单号查询
    val blindsUrl = "$apiBaseUrl/goods/api/blinds"                                  //盲盒主题
    val blindBoxTurnOnUrl = "$apiBaseUrl/goods/api/order/blind-box-turn-on"         //盲盒试手页面
    val pointGoodsItemUrl = "$apiBaseUrl/goods/api/order/point-goods"               //盲盒获得商品
    val normalGoodsListUrl = "$apiBaseUrl/goods/api/goods/normalGood/appQueryNormalGoods" //普通商品列表
    val classifyListUrl = "$apiBaseUrl/goods/api/classify/list"                   //普通商品标题
    val normalGoodsDetailUrl = "$apiBaseUrl/goods/api/goods/normalGood/appQueryNormalGoodsById"   //普通商品详情
    val normalGoodsCommitOrderUrl = "$apiBaseUrl/goods/api/goods/normalGoods/commit-order"        //普通商品提交订单
    val normalGoodsCancelUrl = "$apiBaseUrl/goods/api/order/normalGoods/cancel"                   //普通商品取消订单
    val mineAccountUrl = "$apiBaseUrl/user/api/user-money-record/mine-account"                //账户管理-明细
    val drawingsApplyUrl = "$apiBaseUrl/user/api/drawings/apply"                              //账户申请提现
    val feedbackUrl = "$apiBaseUrl/user/api/user-feedback"                                    //投诉建议
    val feedbackPageUrl = "$apiBaseUrl/user/api/user-feedback/page"                           //投诉建议记录
    val signInHistoryUrl = "$apiBaseUrl/user/api/user-sign-in/history"                        //签到历史
    val signInClickUrl = "$apiBaseUrl/user/api/user-sign-in/click"                           //点击签到
    val blindOrderRecordPageUrl = "$apiBaseUrl/goods/api/blind-order-record/page"             //抽奖记录
    /**
     * Address read path; blockchainAddressEditUrl below adds "/edit" to this same path for
     * changes.
     */
    val blockchainAddressUrl = "$apiBaseUrl/user/api/dobby-blockchain-address"                //支付地址
    val blockchainAddressEditUrl = "$apiBaseUrl/user/api/dobby-blockchain-address/edit"       //修改地址
}

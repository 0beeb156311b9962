/*
 * Shared string keys that name app events, such as vehicle defaults, forum refreshes, MQTT car
 * control, IM member changes and push setup. Interface fields are implicitly public static final.
 */
package com.zalvolio.sitech.app;

public interface EventTypes {
    /**
     * Each value is the snake_case spelling of its constant name. Senders and receivers match
     * events by these strings, so two constants with the same value would be indistinguishable.
     */
    String
            setDefaultSuccess = "set_default_success",
            setVehicleEmpty = "set_vehicle_empty",
            getDefaultCar = "get_default_car",
            bbsRefreshTabNew = "bbs_refresh_tab_new",
            bbsRefreshTabFind = "bbs_refresh_tab_find",
            typeUserListFollowOrFansChange = "type_user_list_follow_or_fans_change",
            typeRefreshMessageBox = "type_refresh_message_box",
            typeBbsSave2Cache = "type_bbs_save_2_cache",
            carOperateMqtt2 = "car_operate_mqtt_2",
            carStatusMqtt0 = "car_status_mqtt_0",
            cancelGrantMqtt = "cancel_grant_mqtt",
            carControlExcuteTimeout = "car_control_excute_timeout",
            mqttServiceStart = "mqtt_service_start",
            mqttServiceStop = "mqtt_service_stop",
            bbsFavorite = "bbs_favorite",
            carManagerGrant = "car_manager_grant",
            typeFaceScanResult = "type_face_scan_result",
            typeGetCarErrorInfo = "type_get_car_error_info",
            typeImGroupMemberChange = "type_im_group_member_change",
            typeImInitFriend = "type_im_init_friend",
            typeImInitGroupMember = "type_im_init_group_member",
            typeColorUpdate = "type_color_update",
            typeBtnUpdate = "type_btn_update";

    /*----- 初始化推送 ---*/
    String initPush = "init_push";
}

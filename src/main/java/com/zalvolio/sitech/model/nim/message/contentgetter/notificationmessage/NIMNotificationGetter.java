/*
 * Turns a NIM notification attachment into one line of display text and delivers it through an
 * OnContentAwarded callback instead of returning it. getMessageContent dispatches on the
 * attachment class. Leave, team-update and audio/video-call notifications build their text at
 * once. Member changes first resolve target user names through NIMNameStringGetter, and mute
 * changes also query member info, so delivery can happen later or not at all. Every path ends in
 * progressStr, which applies ImManager.replaceSelfName before onAwarded.
 */
package com.zalvolio.sitech.model.nim.message.contentgetter.notificationmessage;

import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamAllMuteModeEnum;
import com.netease.nimlib.sdk.team.model.LeaveTeamAttachment;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;
import com.zalvolio.sitech.model.nim.InvalidTypeException;
import com.zalvolio.sitech.model.nim.groupmember.NIMMemberInfoGetter;
import com.zalvolio.sitech.model.nim.message.contentgetter.NIMBaseGetter;
import com.zalvolio.sitech.module.im.ImManager;

public class NIMNotificationGetter extends NIMBaseGetter {
    /**
     * Both fields are set only when the attachment is a NotificationAttachment; otherwise the
     * constructor throws.
     */
    private NotificationAttachment attachment;
    private NIMNotificationGetter.OnContentAwarded onContentAwarded;

    /**
     * onContentAwarded is only stored here, not called; no text is produced until
     * getMessageContent runs.
     */
    public NIMNotificationGetter(IMMessage message, NIMNotificationGetter.OnContentAwarded onContentAwarded) throws InvalidTypeException {
        super(message);
        MsgAttachment attachment = message.getAttachment();
        if (attachment instanceof NotificationAttachment) {
            this.attachment = (NotificationAttachment) attachment;
            this.onContentAwarded = onContentAwarded;
        } else {
            throw new InvalidTypeException("该类要求通知类型消息");
        }
    }

    /**
     * Uses the sender's nick directly with no name lookup, so it delivers synchronously.
     */
    private void getLeaveTeamContent() {
        String str = message.getFromNick() + "离开了群聊";
        onContentAwarded.progressStr(str);

    }

    /**
     * Text is built only after getUserNames answers, so nameStr joins every target's name with a
     * full-width comma.
     */
    private void getMemberChangeContent(MemberChangeAttachment attachment) {
        //        处理成员变化消息 群主变更 增减管理员 邀请成员 成员加入
        NIMNameStringGetter.getUserNames(attachment.getTargets(), new NIMNameStringGetter.OnNameAwarded() {

            @Override
            public void onAwarded(String nameStr) {
                String str = "";
                // Change types without a case leave str empty through the switch, so an empty
                // string is delivered.
                switch (attachment.getType()) {
//                    转移群主
                    case TransferOwner:
                        str = message.getFromNick() + "转移了群主身份给" + nameStr;
                        break;
//                    移除管理员
                    case RemoveTeamManager:
                        str = nameStr + "被撤销了群管理员身份";
                        break;
//                    添加管理员
                    case AddTeamManager:
                        str = nameStr + "被添加为群管理员";
                        break;
//                    申请人加入
                    case PassTeamApply:
                        str = nameStr + "进入了群聊";
                        break;
                    case InviteMember:
                        str = message.getFromNick() + "邀请了" + nameStr + "进入了群聊";
                        break;

                    case KickMember:
                        str = message.getFromNick() + "移出了" + nameStr;

                        break;
                    case AcceptInvite:
                        str = message.getFromNick() + "接受" + nameStr + "的邀请进群";
                        break;

                    // Only the first target's member record decides the wording, though nameStr
                    // may list several names; if the member lookup fails, onFailed is empty and
                    // nothing is delivered.
                    case MuteTeamMember:
//                          查询成员信息判断禁言状态

                        NIMMemberInfoGetter.getMemberInfo(message.getSessionId()
                                , attachment
                                        .getTargets()
                                        .get(0), new NIMMemberInfoGetter.OnGroupMemberAwarded() {
                                    @Override
                                    public void onAwarded(TeamMember teamMember) {
                                        String str;
                                        if (teamMember.isMute()) {
//                                            群内禁言
                                            str = nameStr + "被禁言";
                                        } else {
//                                            解除禁言
                                            str = nameStr + "被解除禁言";
                                        }
                                        onContentAwarded.progressStr(str);
                                    }

                                    @Override
                                    public void onFailed() {

                                    }
                                });

                        // Returns instead of breaking so the outer progressStr does not also fire
                        // with an empty string; the inner callback delivers the text.
                        return;
                }
                onContentAwarded.progressStr(str);
            }
        });

    }

    /**
     * getUpdatedFields maps each changed field to its new value; with more than one entry the
     * generic wording is used, e.g. a name and icon change together gives "<nick>更新了群聊信息".
     */
    private void getUpdateTeamContent(UpdateTeamAttachment attachment) {
        String str;
//        只处理单条更新
        if (attachment.getUpdatedFields().size() == 1) {
            switch (attachment.getField()) {
                case AllMute:

                    // The new AllMute value is read from the updated-fields map; any value other
                    // than Cancel counts as setting all-mute.
                    if (attachment.getUpdatedFields().get(attachment.getField()) == TeamAllMuteModeEnum.Cancel) {

                        str = message.getFromNick() + "取消了全体禁言";

                    } else {
                        str = message.getFromNick() + "设置了全体禁言";
                    }

                    break;
                case Name:
                    str = message.getFromNick() + "更新了群聊名称";
                    break;
                case Introduce:
                    str = message.getFromNick() + "更新了群聊简介";
                    break;
                case Announcement:
                    str = message.getFromNick() + "更新了群聊公告";
                    break;
                case VerifyType:
                    str = message.getFromNick() + "更新了群聊验证方式";
                    break;
                case ICON:
                    str = message.getFromNick() + "更新了群聊头像";
                    break;
                case InviteMode:
                    str = message.getFromNick() + "更新了邀请他人权限";
                    break;
                case BeInviteMode:
                    str = message.getFromNick() + "更新了被邀请人身份验证权限";
                    break;
                case TeamUpdateMode:
                    str = message.getFromNick() + "更新了群资料修改权限";
                    break;
                case MaxMemberCount:
                    str = message.getFromNick() + "更新了最大成员数量";
                    break;
                // Extension, undefined, Ext_Server_Only and unlisted fields all share the generic
                // wording.
                case Extension:
                    str = message.getFromNick() + "更新了群聊信息";
                    break;
                case TeamExtensionUpdateMode:
                    str = message.getFromNick() + "更新了群资料修改权限";
                    break;
                case undefined:
                    str = message.getFromNick() + "更新了群聊信息";
                    break;
                case Ext_Server_Only:
                    str = message.getFromNick() + "更新了群聊信息";
                    break;
                default:
                    str = message.getFromNick() + "更新了群聊信息";
                    break;
            }
        } else {
            str = message.getFromNick() + "更新了群聊信息";
        }
        onContentAwarded.progressStr(str);

    }

    /**
     * Each attachment check is an independent if, so every matching branch runs; an attachment
     * matching none of these classes produces no callback.
     */
    public void getMessageContent() {
        if (attachment instanceof LeaveTeamAttachment) {
            getLeaveTeamContent();
        }
        if (attachment instanceof MemberChangeAttachment) {
            MemberChangeAttachment memberChangeAttachment = (MemberChangeAttachment) attachment;
            getMemberChangeContent(memberChangeAttachment);
        }
        if (attachment instanceof UpdateTeamAttachment) {
            UpdateTeamAttachment updateTeamAttachment = (UpdateTeamAttachment) attachment;
            getUpdateTeamContent(updateTeamAttachment);
        }
        // Call notifications skip formatting and pass the message's own content to progressStr.
        if (attachment instanceof AVChatAttachment) {
            AVChatAttachment avChatAttachment = (AVChatAttachment) attachment;
            onContentAwarded.progressStr(message.getContent());
        }


    }


    /**
     * Abstract class rather than interface so every delivery goes through progressStr; subclasses
     * implement only onAwarded, which receives the whole notification text after self-name
     * replacement.
     */
    public abstract static class OnContentAwarded {

        protected void progressStr(String originalStr) {
            onAwarded(ImManager.replaceSelfName(originalStr));

        }

        public abstract void onAwarded(String nickName);
    }

}

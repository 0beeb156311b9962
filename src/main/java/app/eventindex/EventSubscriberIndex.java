/*
 * Maps each subscriber class to a fixed list of its event-handling methods, so an EventBus
 * instance that has this index added can build subscriptions without scanning classes for
 * @Subscribe annotations. The static block fills one shared map through putIndex during class
 * initialization, and after that getSubscriberInfo only reads it, looking up the exact Class
 * passed in. Each entry names a method, its single parameter type (the event type) and the
 * ThreadMode used to deliver it. EventBus resolves that name and type to a real Method when the
 * class registers. Classes absent from the map get null, and EventBus then falls back to its own
 * reflective search.
 */
package app.eventindex;

import com.zalvolio.eventlibrary.BaseEvent;
import com.zalvolio.sitechblelibrary.bean.BleEvent;
import com.zalvolio.sitech.fragment.BBSPostListFragment;
import com.zalvolio.sitech.fragment.BbsFragment;
import com.zalvolio.sitech.fragment.BbsListFragment;
import com.zalvolio.sitech.fragment.BuyCarFragment;
import com.zalvolio.sitech.fragment.CarControlFragment;
import com.zalvolio.sitech.fragment.CarDoorTireFragment;
import com.zalvolio.sitech.fragment.CarManagerFragment;
import com.zalvolio.sitech.fragment.CarStatusFragment;
import com.zalvolio.sitech.fragment.ChargeManagerFragment;
import com.zalvolio.sitech.fragment.MessageListFragment;
import com.zalvolio.sitech.fragment.act.BBSActEvent;
import com.zalvolio.sitech.fragment.act.BbsActListFragment;
import com.zalvolio.sitech.model.nim.event.NIMAlterNameEvent;
import com.zalvolio.sitech.model.nim.event.NIMDownloadEvent;
import com.zalvolio.sitech.model.nim.event.NIMMessageEvent;
import com.zalvolio.sitech.model.nim.event.NIMNetworkEvent;
import com.zalvolio.sitech.model.nim.event.NIMOtherEvent;
import com.zalvolio.sitech.model.nim.event.NIMRelationEvent;
import com.zalvolio.sitech.module.MessageEvent.BBSFriendMessageEvent;
import com.zalvolio.sitech.module.MessageEvent.BBSMessageEvent;
import com.zalvolio.sitech.module.MessageEvent.CacheMessageEvent;
import com.zalvolio.sitech.module.MessageEvent.DataMessageEvent;
import com.zalvolio.sitech.module.MessageEvent.FaceMessageEvent;
import com.zalvolio.sitech.module.MessageEvent.MessageEvent;
import com.zalvolio.sitech.module.MessageEvent.MessageFavoriteEvent;
import com.zalvolio.sitech.module.base.BaseMainActivity;
import com.zalvolio.sitech.module.battery.BatteryActivity;
import com.zalvolio.sitech.module.battery.ChargeActivity;
import com.zalvolio.sitech.module.bbs.CommentReplyActivity;
import com.zalvolio.sitech.module.bbs.FollowOrFansActivity;
import com.zalvolio.sitech.module.bbs.MyFavoriteActivity;
import com.zalvolio.sitech.module.bbs.MyIMFavoriteActivity;
import com.zalvolio.sitech.module.bbs.NewPublish;
import com.zalvolio.sitech.module.bbs.PersonalHomepageActivity;
import com.zalvolio.sitech.module.bbs.PostInfoActivity;
import com.zalvolio.sitech.module.bbs.TaPostActivity;
import com.zalvolio.sitech.module.bbs.TopicActivity;
import com.zalvolio.sitech.module.bbs.act.actdetail.BBSActActivity;
import com.zalvolio.sitech.module.bbs.act.myactlist.MyActListFragment;
import com.zalvolio.sitech.module.bbs.act.signlist.ActSignListActivity;
import com.zalvolio.sitech.module.bbs.act.sunlist.SunListActivity;
import com.zalvolio.sitech.module.ble.BleInfoConvert;
import com.zalvolio.sitech.module.ble.BleMainActivity;
import com.zalvolio.sitech.module.chat.chat.ChatActivity;
import com.zalvolio.sitech.module.chat.groupinfo.GroupInfoActivity;
import com.zalvolio.sitech.module.chat.groupmembers.GroupMembersActivity;
import com.zalvolio.sitech.module.chat.personinfo.PersonInfoActivity;
import com.zalvolio.sitech.module.emoney.EmoneyBuyActivity;
import com.zalvolio.sitech.module.lanuch.SplashActivity;
import com.zalvolio.sitech.module.mall.shoppingcart.ShoppingCartActivity;
import com.zalvolio.sitech.module.map.ChargeStationMapActivity;
import com.zalvolio.sitech.module.map.PathActivity;
import com.zalvolio.sitech.module.member.MemberUserInfoActivity;
import com.zalvolio.sitech.module.member.MyCarActivity;
import com.zalvolio.sitech.module.member.NewMyCarActivity;
import com.zalvolio.sitech.module.member.family.FamilyEvent;
import com.zalvolio.sitech.module.member.family.MyFamilyActivity;
import com.zalvolio.sitech.module.member.feedback.FeedbackDetailActivity;
import com.zalvolio.sitech.module.member.feedback.FeedbackEvent;
import com.zalvolio.sitech.module.member.feedback.FeedbackListActivity;
import com.zalvolio.sitech.module.message.MessageBoxActivity;
import com.zalvolio.sitech.module.setting.CarControlMainActivity;
import com.zalvolio.sitech.module.web.WebActivity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

// Precomputed subscriber methods per class, so EventBus need not look them up by reflection.
public class EventSubscriberIndex implements SubscriberInfoIndex {
    /**
     * Keyed by subscriber class and written only from the static block below. Every read made
     * after class initialization therefore sees the full table.
     */
    private static final Map<Class<?>, SubscriberInfo> subscriberInfos = new HashMap<>();

    static {

        // Every entry passes true as the check-superclass flag. Each also gives a method name and
        // parameter type that must match a method declared in that class: SimpleSubscriberInfo
        // looks it up with getDeclaredMethod when the class registers and throws an
        // EventBusException if it is missing. Renaming a handler or changing its parameter type
        // therefore means editing the matching line here. This one listens for plain String
        // events, delivered on a background thread.
        putIndex(new SimpleSubscriberInfo(ChargeStationMapActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("Event", String.class, ThreadMode.BACKGROUND),
        }));

        // Two methods share the name onEventListener. They stay distinct because the lookup also
        // uses the parameter type, so a BBSActEvent reaches one and a BBSMessageEvent the other,
        // both on the main thread.
        putIndex(new SimpleSubscriberInfo(SunListActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onEventListener", BBSActEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEventListener", BBSMessageEvent.class, ThreadMode.MAIN),
        }));

        // Registered for BaseEvent itself, so with EventBus's default event inheritance any posted
        // event whose class extends BaseEvent also reaches this handler. With BACKGROUND, a post
        // from the main thread is queued to EventBus's background thread, while a post from
        // another thread calls the handler directly on that thread.
        putIndex(new SimpleSubscriberInfo(GroupMembersActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onEventListener", BaseEvent.class, ThreadMode.BACKGROUND),
        }));

        putIndex(new SimpleSubscriberInfo(FeedbackListActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onEventListener", FeedbackEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(BuyCarFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMessageEvent", MessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(EmoneyBuyActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onEventListener", BaseEvent.class, ThreadMode.BACKGROUND),
        }));

        putIndex(new SimpleSubscriberInfo(MyFavoriteActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMessageEvent", MessageFavoriteEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(MessageBoxActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMessageEvent", MessageEvent.class, ThreadMode.MAIN),
        }));

        // Five handlers, one per NIM event type, all on the main thread. Each is matched by its
        // own name and type, so an NIMRelationEvent is handed to onEventListener and an
        // NIMDownloadEvent to onStatusChanged.
        putIndex(new SimpleSubscriberInfo(ChatActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onStatusChanged", NIMDownloadEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onOtherEvent", NIMOtherEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessageEvent", NIMMessageEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onAlterNameEvent", NIMAlterNameEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEventListener", NIMRelationEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(PersonalHomepageActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMessageEvent", BBSMessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(NewPublish.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMessageEvent", BBSFriendMessageEvent.class, ThreadMode.MAIN),
        }));

        // onMessageEvent is overloaded here for MessageEvent and DataMessageEvent. Entries are
        // keyed by this exact class, so the lookup for a class that extends BaseMainActivity does
        // not return this entry.
        putIndex(new SimpleSubscriberInfo(BaseMainActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMessageEvent", MessageEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessageEvent", DataMessageEvent.class, ThreadMode.MAIN),
        }));

        // Three overloads of onEvent, told apart only by parameter type. Message, relation and
        // network events from the NIM layer all land on the main thread.
        putIndex(new SimpleSubscriberInfo(MessageListFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onEvent", NIMMessageEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", NIMRelationEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", NIMNetworkEvent.class, ThreadMode.MAIN),
        }));

        // When the event is posted from the main thread, this handler runs on EventBus's
        // background thread rather than the main thread.
        putIndex(new SimpleSubscriberInfo(BleInfoConvert.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onBleEvent", BaseEvent.class, ThreadMode.BACKGROUND),
        }));

        putIndex(new SimpleSubscriberInfo(ShoppingCartActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onEvent", BaseEvent.class, ThreadMode.MAIN),
        }));

        // Same method name with two delivery modes: MessageEvent is handled on the main thread,
        // DataMessageEvent off it. As a result, the DataMessageEvent overload runs on a thread
        // other than the main thread whenever the event is posted from the main thread.
        putIndex(new SimpleSubscriberInfo(MyCarActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMessageEvent", MessageEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessageEvent", DataMessageEvent.class, ThreadMode.BACKGROUND),
        }));

        putIndex(new SimpleSubscriberInfo(NewMyCarActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMessageEvent", MessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(BatteryActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMessageEvent", DataMessageEvent.class, ThreadMode.MAIN),
        }));

        // BleEvent comes from the BLE library package. The handler runs on the main thread,
        // directly if the post happens there and otherwise queued to it.
        putIndex(new SimpleSubscriberInfo(CarManagerFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onEventCallback", BleEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ChargeActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMessageEvent", DataMessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(BleMainActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onEventCallback", BleEvent.class, ThreadMode.MAIN),
        }));

        // CacheMessageEvent is delivered off the main thread here and in every other entry that
        // lists it. The BBSMessageEvent handlers paired with it in later entries run on the main
        // thread.
        putIndex(new SimpleSubscriberInfo(PathActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMessageEvent", CacheMessageEvent.class, ThreadMode.BACKGROUND),
        }));

        putIndex(new SimpleSubscriberInfo(BbsListFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMessageEvent", CacheMessageEvent.class, ThreadMode.BACKGROUND),
                new SubscriberMethodInfo("onMessageEvent", BBSMessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(CarDoorTireFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMessageEvent", DataMessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(MyFamilyActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onEventListener", FamilyEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(FeedbackDetailActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onEventListener", FeedbackEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(CarStatusFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMessageEvent", DataMessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ChargeManagerFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMessageEvent", DataMessageEvent.class, ThreadMode.MAIN),
        }));

        // onAlterNameEvent is overloaded for NIMAlterNameEvent and NIMRelationEvent, and
        // onEventListener for BBSMessageEvent and NIMOtherEvent. Which body runs is chosen by the
        // posted event's type.
        putIndex(new SimpleSubscriberInfo(PersonInfoActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onEventListener", BBSMessageEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onAlterNameEvent", NIMAlterNameEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onAlterNameEvent", NIMRelationEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEventListener", NIMOtherEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(PostInfoActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMessageEvent", BBSMessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(FollowOrFansActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMessageEvent", BBSMessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(TopicActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMessageEvent", CacheMessageEvent.class, ThreadMode.BACKGROUND),
                new SubscriberMethodInfo("onMessageEvent", BBSMessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(BBSPostListFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMessageEvent", BBSMessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(TaPostActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMessageEvent", CacheMessageEvent.class, ThreadMode.BACKGROUND),
                new SubscriberMethodInfo("onMessageEvent", BBSMessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ActSignListActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onEventListener", BBSActEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEventListener", BBSMessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(BBSActActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onEventListener", BBSActEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEventListener", BBSMessageEvent.class, ThreadMode.MAIN),
        }));

        // Mixes delivery modes within one class: the CacheMessageEvent handler runs off the main
        // thread, while both onEventListener overloads run on it.
        putIndex(new SimpleSubscriberInfo(BbsActListFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMessageEvent", CacheMessageEvent.class, ThreadMode.BACKGROUND),
                new SubscriberMethodInfo("onEventListener", BBSActEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEventListener", BBSMessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(MyIMFavoriteActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMessageEvent", MessageEvent.class, ThreadMode.MAIN),
        }));

        // Handler named Event, taking MessageEvent on the main thread. The name here must match
        // the declared method exactly, including case.
        putIndex(new SimpleSubscriberInfo(SplashActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("Event", MessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(MyActListFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onEventListener", BBSActEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(GroupInfoActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onAlterNameEvent", NIMAlterNameEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEventListener", NIMRelationEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(WebActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMessageEvent", MessageEvent.class, ThreadMode.MAIN),
        }));

        // Uses the five-argument constructor, giving priority 2 and sticky false; the
        // three-argument form used elsewhere means priority 0 and sticky false. When a
        // DataMessageEvent is posted, EventBus therefore places this handler ahead of the
        // priority-0 DataMessageEvent handlers that deliver on the same thread mode. Sticky false
        // means registering does not replay the last sticky DataMessageEvent. The second entry,
        // for BaseEvent, keeps the defaults.
        putIndex(new SimpleSubscriberInfo(CarControlFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMessageEvent", DataMessageEvent.class, ThreadMode.MAIN, 2, false),
                new SubscriberMethodInfo("onEvent", BaseEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(CommentReplyActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMessageEvent", CacheMessageEvent.class, ThreadMode.BACKGROUND),
                new SubscriberMethodInfo("onMessageEvent", BBSMessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(MemberUserInfoActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("Event", MessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(BbsFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMessageEvent", BBSMessageEvent.class, ThreadMode.MAIN),
        }));

        // Last entry. A new subscriber class is added with another putIndex call in this block; if
        // the same class were put twice, the later call would replace the earlier entry.
        putIndex(new SimpleSubscriberInfo(CarControlMainActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMessageEvent", FaceMessageEvent.class, ThreadMode.MAIN),
        }));

    }

    /**
     * Keys each info by the class it reports. HashMap.put replaces any earlier entry for the same
     * class rather than merging the method lists.
     */
    private static void putIndex(SubscriberInfo info) {
        subscriberInfos.put(info.getSubscriberClass(), info);
    }

    /**
     * Called by EventBus for each class it inspects while finding subscriber methods, starting
     * with the registering object's class.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Exact-class lookup: any class that is not a key, including a subclass of a listed class,
        // gets null here.
        SubscriberInfo info = subscriberInfos.get(subscriberClass);
        // Both branches return what get produced, so the result is the entry or null. On null,
        // EventBus looks for @Subscribe methods in that class by reflection instead.
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}

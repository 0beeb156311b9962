/*
 * Builds, once at class load, the tables that map bracketed emoji tokens to drawable ids, grouped
 * by set name. The static block fills two insertion-ordered maps and files them under the
 * EmojiKeys names. EmojiSpanHelper looks tokens up in these tables to draw images, and
 * EmojiFragment2 iterates them to build its grid. The class initializer runs before the first
 * outside access to maps, so any reader sees both sets already filled.
 */
package com.zalvolio.sitech.view.chat.common.emojilayout;

import com.zalvolio.sitech.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class EmojiRegistry {

    /**
     * Maps a set name to its token table. Lookups need a non-null name, because a TreeMap using
     * natural ordering throws NullPointerException on a null key. An unknown name gives null.
     */
    public static TreeMap<String, Map<String, Integer>> maps = new TreeMap<>();

    static {
        // LinkedHashMap keeps insertion order, and EmojiFragment2 builds cells in keySet order.
        // The order of the put calls below is therefore the order of the panel; a hash-ordered map
        // here would scramble the grid.
        LinkedHashMap<String, Integer> circleEmojiMap = new LinkedHashMap<>();
        // Declared as Map but built as a LinkedHashMap, so the teddy panel keeps the 1 to 12 order
        // written below.
        Map<String, Integer> tdEmojiMap = new LinkedHashMap<>();
        // Each key is the exact text insertEmoji puts into the input, and the value is the image
        // drawn over that text. This first put becomes the first cell of the panel.
        circleEmojiMap.put("[微笑]", R.mipmap.png_chat_emoji_weixiao);
        circleEmojiMap.put("[撇嘴]", R.mipmap.png_chat_emoji_piezui);
        // Single-character names are matched the same way. The span pattern needs at least one
        // character between the brackets, so "[]" can never resolve to an image.
        circleEmojiMap.put("[色]", R.mipmap.png_chat_emoji_se);
        circleEmojiMap.put("[发呆]", R.mipmap.png_chat_emoji_fadai);
        circleEmojiMap.put("[得意]", R.mipmap.png_chat_emoji_deyi);
        circleEmojiMap.put("[流泪]", R.mipmap.png_chat_emoji_liulei);
        circleEmojiMap.put("[害羞]", R.mipmap.png_chat_emoji_haixiu);
        circleEmojiMap.put("[闭嘴]", R.mipmap.png_chat_emoji_bizui);
        circleEmojiMap.put("[大哭]", R.mipmap.png_chat_emoji_daku);
        circleEmojiMap.put("[尴尬]", R.mipmap.png_chat_emoji_gangga);
        circleEmojiMap.put("[怒]", R.mipmap.png_chat_emoji_nu);
        circleEmojiMap.put("[调皮]", R.mipmap.png_chat_emoji_tiaopi);
        circleEmojiMap.put("[龇牙]", R.mipmap.png_chat_emoji_ciya);
        circleEmojiMap.put("[惊讶]", R.mipmap.png_chat_emoji_jingya);
        circleEmojiMap.put("[难过]", R.mipmap.png_chat_emoji_nanguo);
        circleEmojiMap.put("[酷]", R.mipmap.png_chat_emoji_ku);
        circleEmojiMap.put("[冷汗]", R.mipmap.png_chat_emoji_lenghan);
        circleEmojiMap.put("[抓狂]", R.mipmap.png_chat_emoji_zhuakuang);
        circleEmojiMap.put("[吐]", R.mipmap.png_chat_emoji_tu);
        circleEmojiMap.put("[偷笑]", R.mipmap.png_chat_emoji_touxiao);
        circleEmojiMap.put("[可爱]", R.mipmap.png_chat_emoji_keai);
        circleEmojiMap.put("[白眼]", R.mipmap.png_chat_emoji_baiyan);
        circleEmojiMap.put("[傲慢]", R.mipmap.png_chat_emoji_aoman);
        circleEmojiMap.put("[困]", R.mipmap.png_chat_emoji_kun);
        circleEmojiMap.put("[饥饿]", R.mipmap.png_chat_emoji_jie);
        circleEmojiMap.put("[惊恐]", R.mipmap.png_chat_emoji_jingkong);
        circleEmojiMap.put("[流汗]", R.mipmap.png_chat_emoji_liuhan);
        circleEmojiMap.put("[憨笑]", R.mipmap.png_chat_emoji_hanxiao);
        circleEmojiMap.put("[大兵]", R.mipmap.png_chat_emoji_dabing);
        circleEmojiMap.put("[奋斗]", R.mipmap.png_chat_emoji_fendou);
        circleEmojiMap.put("[咒骂]", R.mipmap.png_chat_emoji_zhouma);
        circleEmojiMap.put("[疑问]", R.mipmap.png_chat_emoji_yiwen);
        circleEmojiMap.put("[嘘]", R.mipmap.png_chat_emoji_xu);
        circleEmojiMap.put("[晕]", R.mipmap.png_chat_emoji_yun);
        circleEmojiMap.put("[折磨]", R.mipmap.png_chat_emoji_zhemo);
        circleEmojiMap.put("[衰]", R.mipmap.png_chat_emoji_shuai);
        circleEmojiMap.put("[骷髅]", R.mipmap.png_chat_emoji_kulou);
        circleEmojiMap.put("[敲打]", R.mipmap.png_chat_emoji_qiaoda);
        circleEmojiMap.put("[再见]", R.mipmap.png_chat_emoji_zaijian);
        circleEmojiMap.put("[擦汗]", R.mipmap.png_chat_emoji_cahan);
        circleEmojiMap.put("[抠鼻]", R.mipmap.png_chat_emoji_koubi);
        circleEmojiMap.put("[鼓掌]", R.mipmap.png_chat_emoji_guzhang);
        // Keys may hold several characters. EmojiSpanHelper matches any run of CJK characters in
        // U+4E00 to U+9FA5 or word characters between brackets, so a new key containing anything
        // else, such as a space or punctuation, would stay plain text.
        circleEmojiMap.put("[糗大了]", R.mipmap.png_chat_emoji_xiudale);
        circleEmojiMap.put("[坏笑]", R.mipmap.png_chat_emoji_huaixiao);
        circleEmojiMap.put("[左哼哼]", R.mipmap.png_chat_emoji_zuohengheng);
        circleEmojiMap.put("[右哼哼]", R.mipmap.png_chat_emoji_youhengheng);
        circleEmojiMap.put("[打哈欠]", R.mipmap.png_chat_emoji_dahaqian);
        circleEmojiMap.put("[鄙视]", R.mipmap.png_chat_emoji_bishi);
        circleEmojiMap.put("[委屈]", R.mipmap.png_chat_emoji_weiqu);
        circleEmojiMap.put("[快哭了]", R.mipmap.png_chat_emoji_kuaikule);
        circleEmojiMap.put("[阴险]", R.mipmap.png_chat_emoji_yinxian);
        circleEmojiMap.put("[么么哒]", R.mipmap.png_chat_emoji_memeda);
        // Putting a key that is already present replaces its drawable but keeps the key at its
        // first position. A repeated key therefore never adds a second cell.
        circleEmojiMap.put("[吓]", R.mipmap.png_chat_emoji_xia);
        circleEmojiMap.put("[可怜]", R.mipmap.png_chat_emoji_kelian);
        circleEmojiMap.put("[菜刀]", R.mipmap.png_chat_emoji_caidao);
        circleEmojiMap.put("[西瓜]", R.mipmap.png_chat_emoji_xigua);
        circleEmojiMap.put("[啤酒]", R.mipmap.png_chat_emoji_pijiu);
        circleEmojiMap.put("[篮球]", R.mipmap.png_chat_emoji_lanqiu);
        circleEmojiMap.put("[乒乓]", R.mipmap.png_chat_emoji_pingpang);
        circleEmojiMap.put("[咖啡]", R.mipmap.png_chat_emoji_kafei);
        circleEmojiMap.put("[米饭]", R.mipmap.png_chat_emoji_mifan);
        circleEmojiMap.put("[猪头]", R.mipmap.png_chat_emoji_zhutou);
        circleEmojiMap.put("[玫瑰]", R.mipmap.png_chat_emoji_meigui);
        circleEmojiMap.put("[凋谢]", R.mipmap.png_chat_emoji_diaoxie);
        circleEmojiMap.put("[示爱]", R.mipmap.png_chat_emoji_shiai);
        circleEmojiMap.put("[爱心]", R.mipmap.png_chat_emoji_aixin);
        circleEmojiMap.put("[心碎了]", R.mipmap.png_chat_emoji_xinsuile);
        circleEmojiMap.put("[蛋糕]", R.mipmap.png_chat_emoji_dangao);
        circleEmojiMap.put("[闪电]", R.mipmap.png_chat_emoji_shandian);
        circleEmojiMap.put("[炸弹]", R.mipmap.png_chat_emoji_zhadan);
        circleEmojiMap.put("[刀]", R.mipmap.png_chat_emoji_dao);
        circleEmojiMap.put("[皮球]", R.mipmap.png_chat_emoji_piqiu);
        circleEmojiMap.put("[瓢虫]", R.mipmap.png_chat_emoji_piaochong);
        circleEmojiMap.put("[便便]", R.mipmap.png_chat_emoji_bianbian);
        circleEmojiMap.put("[月亮]", R.mipmap.png_chat_emoji_yueliang);
        circleEmojiMap.put("[太阳]", R.mipmap.png_chat_emoji_taiyang);
        circleEmojiMap.put("[礼物]", R.mipmap.png_chat_emoji_liwu);
        circleEmojiMap.put("[抱抱]", R.mipmap.png_chat_emoji_baobao);
        circleEmojiMap.put("[强]", R.mipmap.png_chat_emoji_qiang);
        circleEmojiMap.put("[弱]", R.mipmap.png_chat_emoji_ruo);
        circleEmojiMap.put("[抱拳]", R.mipmap.png_chat_emoji_baoquan);
        circleEmojiMap.put("[握手]", R.mipmap.png_chat_emoji_woshou);
        circleEmojiMap.put("[胜利]", R.mipmap.png_chat_emoji_shengli);
        circleEmojiMap.put("[勾引]", R.mipmap.png_chat_emoji_gouyin);
        circleEmojiMap.put("[拳头]", R.mipmap.png_chat_emoji_quantou);
        circleEmojiMap.put("[差劲]", R.mipmap.png_chat_emoji_chajin);
        circleEmojiMap.put("[爱你]", R.mipmap.png_chat_emoji_aini);
        // Latin keys work too, since the pattern's word class covers ASCII letters, digits and
        // underscore. Map lookups are case-sensitive, so "[ok]" finds no image.
        circleEmojiMap.put("[NO]", R.mipmap.png_chat_emoji_no);
        circleEmojiMap.put("[OK]", R.mipmap.png_chat_emoji_ok);
        circleEmojiMap.put("[爱情]", R.mipmap.png_chat_emoji_aiqing);
        circleEmojiMap.put("[飞吻]", R.mipmap.png_chat_emoji_feiwen);
        circleEmojiMap.put("[跳跳]", R.mipmap.png_chat_emoji_tiaotiao);
        circleEmojiMap.put("[发抖]", R.mipmap.png_chat_emoji_fadou);
        circleEmojiMap.put("[怄火]", R.mipmap.png_chat_emoji_ouhuo);
        circleEmojiMap.put("[转圈]", R.mipmap.png_chat_emoji_zhuanquan);
        circleEmojiMap.put("[磕头]", R.mipmap.png_chat_emoji_ketou);
        circleEmojiMap.put("[回头]", R.mipmap.png_chat_emoji_huitou);
        circleEmojiMap.put("[跳绳]", R.mipmap.png_chat_emoji_tiaosheng);
        circleEmojiMap.put("[右太极]", R.mipmap.png_chat_emoji_youtaiji);
        circleEmojiMap.put("[激动]", R.mipmap.png_chat_emoji_jidong);
        circleEmojiMap.put("[街舞]", R.mipmap.png_chat_emoji_jiewu);
        circleEmojiMap.put("[献吻]", R.mipmap.png_chat_emoji_xianwen);
        circleEmojiMap.put("[左太极]", R.mipmap.png_chat_emoji_zuotaiji);
        circleEmojiMap.put("[挥手]", R.mipmap.png_chat_emoji_huishou);
        circleEmojiMap.put("[下雨]", R.mipmap.png_chat_emoji_xiayu);
        circleEmojiMap.put("[信封]", R.mipmap.png_chat_emoji_xinfeng);
        circleEmojiMap.put("[左车头]", R.mipmap.png_chat_emoji_zuochetou);
        circleEmojiMap.put("[车厢]", R.mipmap.png_chat_emoji_chexiang);
        circleEmojiMap.put("[右车头]", R.mipmap.png_chat_emoji_youchetou);
        circleEmojiMap.put("[多云]", R.mipmap.png_chat_emoji_duoyun);
        circleEmojiMap.put("[奶瓶]", R.mipmap.png_chat_emoji_naiping);
        circleEmojiMap.put("[彩带]", R.mipmap.png_chat_emoji_caidai);
        circleEmojiMap.put("[彩球]", R.mipmap.png_chat_emoji_caiqiu);
        circleEmojiMap.put("[手枪]", R.mipmap.png_chat_emoji_shouqiang);
        circleEmojiMap.put("[棒棒糖]", R.mipmap.png_chat_emoji_bangbangtang);
        circleEmojiMap.put("[沙发]", R.mipmap.png_chat_emoji_shafa);
        circleEmojiMap.put("[灯泡]", R.mipmap.png_chat_emoji_dengpao);
        circleEmojiMap.put("[熊猫]", R.mipmap.png_chat_emoji_xiongmao);
        circleEmojiMap.put("[爆筋]", R.mipmap.png_chat_emoji_baojin);
        circleEmojiMap.put("[麦克风]", R.mipmap.png_chat_emoji_maikefeng);
        circleEmojiMap.put("[麻将]", R.mipmap.png_chat_emoji_majiang);
        circleEmojiMap.put("[猫咪]", R.mipmap.png_chat_emoji_maomi);
        circleEmojiMap.put("[礼品袋]", R.mipmap.png_chat_emoji_lipindai);
        circleEmojiMap.put("[红双喜]", R.mipmap.png_chat_emoji_hongshuangxi);
        circleEmojiMap.put("[红灯笼]", R.mipmap.png_chat_emoji_hongdenglong);
        circleEmojiMap.put("[纸巾]", R.mipmap.png_chat_emoji_zhijin);
        circleEmojiMap.put("[蜡烛]", R.mipmap.png_chat_emoji_lazhu);
        circleEmojiMap.put("[象棋]", R.mipmap.png_chat_emoji_xiangqi);
        circleEmojiMap.put("[钞票]", R.mipmap.png_chat_emoji_chaopiao);
        circleEmojiMap.put("[钻戒]", R.mipmap.png_chat_emoji_zuanjie);
        circleEmojiMap.put("[闹钟]", R.mipmap.png_chat_emoji_naozhong);
        circleEmojiMap.put("[雨伞]", R.mipmap.png_chat_emoji_yusan);
        circleEmojiMap.put("[青蛙]", R.mipmap.png_chat_emoji_qingwa);
        circleEmojiMap.put("[面条]", R.mipmap.png_chat_emoji_miantiao);
        circleEmojiMap.put("[鞭炮]", R.mipmap.png_chat_emoji_bianpao);
        circleEmojiMap.put("[风车]", R.mipmap.png_chat_emoji_fengche);
        circleEmojiMap.put("[飞机]", R.mipmap.png_chat_emoji_feiji);
        // Last of the 138 put calls for this set; entries appended after it land at the end of the
        // panel.
        circleEmojiMap.put("[香蕉]", R.mipmap.png_chat_emoji_xiangjiao);
        // The teddy set is a separate table. It fills its own panel when its name is passed, and
        // EmojiSpanHelper.containsTdEmoji tests whole messages against it.
        tdEmojiMap.put("[teddy_1]", R.mipmap.png_emoji_teddy_1);
        tdEmojiMap.put("[teddy_2]", R.mipmap.png_emoji_teddy_2);
        tdEmojiMap.put("[teddy_3]", R.mipmap.png_emoji_teddy_3);
        tdEmojiMap.put("[teddy_4]", R.mipmap.png_emoji_teddy_4);
        tdEmojiMap.put("[teddy_5]", R.mipmap.png_emoji_teddy_5);
        tdEmojiMap.put("[teddy_6]", R.mipmap.png_emoji_teddy_6);
        tdEmojiMap.put("[teddy_7]", R.mipmap.png_emoji_teddy_7);
        tdEmojiMap.put("[teddy_8]", R.mipmap.png_emoji_teddy_8);
        tdEmojiMap.put("[teddy_9]", R.mipmap.png_emoji_teddy_9);
        // Two-digit suffixes are fine: the pattern keeps consuming word characters up to the
        // closing bracket, so "[teddy_10]" resolves to its own image rather than to that of
        // teddy_1.
        tdEmojiMap.put("[teddy_10]", R.mipmap.png_emoji_teddy_10);
        tdEmojiMap.put("[teddy_11]", R.mipmap.png_emoji_teddy_11);
        tdEmojiMap.put("[teddy_12]", R.mipmap.png_emoji_teddy_12);

        // Filing both maps under the EmojiKeys names links them to the mapName argument of
        // EmojiFragment2 and the type argument of EmojiSpanHelper. The order of these two puts
        // does not matter, because the TreeMap sorts by name.
        maps.put(EmojiKeys.CIRCLE_EMOJI_KEY, circleEmojiMap);
        maps.put(EmojiKeys.TD_EMOJI_KEY, tdEmojiMap);
    }

    /**
     * 获取tdEmoji表情集合
     * @return Map<String, Integer>
     */
    public static Map<String, Integer> getTdEmojiMap() {
        // Returns the stored map itself, not a copy, so changes made through it reach every later
        // panel and span lookup.
        return maps.get(EmojiKeys.TD_EMOJI_KEY);
    }

}

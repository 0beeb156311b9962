/*
 * Sort order for contacts by their sort letter.
 */
package pinyin;

import com.zalvolio.sitech.model.bean.IMUserBean;

import java.util.Comparator;

/**
 * Orders contacts by their sort letter, with "#" (no letter) last.
 */
public class PinyinComparator implements Comparator<IMUserBean> {

    @Override
    public int compare(IMUserBean o1, IMUserBean o2) {
        // Null counts as "#", so it sorts last.
        String l1 = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
        String l2 = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
        if (l1.equals(l2)) {
            return 0;
        }
        // Needed because '#' has a lower char code than letters, so compareTo alone would put it
        // first.
        if ("#".equals(l1)) {
            return 1;
        }
        if ("#".equals(l2)) {
            return -1;
        }
        return l1.compareTo(l2);
    }
}

package listener;

/**
 * Implemented by the pages of a tab layout: a reselected tab, or a new type chosen in the tabs.
 */
public interface TopicTabListener {

    void onTabReselected();

    void onTypeChanged(String type);
}

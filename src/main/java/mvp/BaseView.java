/*
 * Lets callers show or hide a loading state and show a message.
 */
package mvp;

public interface BaseView {

    void setLoadingVisible(boolean visible);

    void showToast5(String message);
}

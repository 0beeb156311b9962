package login;

/**
 * Told when the login flow (or the launch logic) has finished. Only onLoginSuccess is called by
 * LoginCheckManager and LaunchPresenter; the other two have empty defaults.
 */
public interface ILoginView {

    void onLoginSuccess();

    default void onLoginError() {
    }

    default void onLoginCancel() {
    }
}
